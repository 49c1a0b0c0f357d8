/*
 * Holds one store of a brand: its area and brand ids link it to other records by number, its text
 * fields carry hours, prices, phone and delivery notes, and two doubles carry the map position.
 * The distance field is only stored; nothing here computes it from the coordinates, so whoever
 * builds the bean must set it, and until then it reads 0.0. toString gives the store name, so list
 * widgets that render by toString show names.
 */
package cn.com.telrinex.takeout.zbean;

import java.io.Serializable;

/**
 * 品牌门店
 */
public class FenBean implements Serializable{

	/**
	 * Fixed at 1; Java serialization checks this value when reading a stored instance back.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id;
	//所属地区Id
	private int aid;
	//所属品牌Id
	private int brandid;
	//名称
	private String busname;
	//品牌介绍
	private String busremark;
	//营业时间
	private String bustime;
	//起送价
	private String busoprice;
	//满减价格
	private String buscondition;
	//减用多少钱
	private String busprice;
	//商家电话
	private String busphone;
	//配送区域
	private String outarea;
	//配送说明
	private String outremark;
	//详细地址
	private String baddress;
	//经度
	private double blngs;
	//纬度
	private double blats;
	
	//图标
	private String buslogo;
	//距离
	private double juli;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getAid() {
		return aid;
	}
	public void setAid(int aid) {
		this.aid = aid;
	}
	public int getBrandid() {
		return brandid;
	}
	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}
	public String getBusname() {
		return busname;
	}
	public void setBusname(String busname) {
		this.busname = busname;
	}
	public String getBusremark() {
		return busremark;
	}
	public void setBusremark(String busremark) {
		this.busremark = busremark;
	}
	public String getBustime() {
		return bustime;
	}
	public void setBustime(String bustime) {
		this.bustime = bustime;
	}
	public String getBusoprice() {
		return busoprice;
	}
	public void setBusoprice(String busoprice) {
		this.busoprice = busoprice;
	}
	public String getBuscondition() {
		return buscondition;
	}
	public void setBuscondition(String buscondition) {
		this.buscondition = buscondition;
	}
	public String getBusprice() {
		return busprice;
	}
	public void setBusprice(String busprice) {
		this.busprice = busprice;
	}
	public String getBusphone() {
		return busphone;
	}
	public void setBusphone(String busphone) {
		this.busphone = busphone;
	}
	public String getOutarea() {
		return outarea;
	}
	public void setOutarea(String outarea) {
		this.outarea = outarea;
	}
	public String getOutremark() {
		return outremark;
	}
	public void setOutremark(String outremark) {
		this.outremark = outremark;
	}
	public String getBaddress() {
		return baddress;
	}
	public void setBaddress(String baddress) {
		this.baddress = baddress;
	}
	/**
	 * Longitude exactly as set; no range check is made, and an unset bean returns 0.0.
	 */
	public double getBlngs() {
		return blngs;
	}
	public void setBlngs(double blngs) {
		this.blngs = blngs;
	}
	/**
	 * Latitude exactly as set, with the same lack of checks; 0.0 when unset.
	 */
	public double getBlats() {
		return blats;
	}
	public void setBlats(double blats) {
		this.blats = blats;
	}
	public String getBuslogo() {
		return buslogo;
	}
	public void setBuslogo(String buslogo) {
		this.buslogo = buslogo;
	}
	/**
	 * Returns whatever setJuli stored, so its unit and starting point depend on the caller that
	 * filled it.
	 */
	public double getJuli() {
		return juli;
	}
	public void setJuli(double juli) {
		this.juli = juli;
	}
	@Override
	public String toString() {
		return busname;
	}	
	
}
