/*
 * Holds one brand's display data as a plain serializable bean: the id is an int, while prices,
 * thresholds and hours stay as text, so whoever shows or compares them must convert them first.
 * toString gives only the brand name, so any widget that renders items by toString lists brands by
 * name.
 */
package cn.com.telrinex.takeout.zbean;

import java.io.Serializable;

/**
 * 品牌信息
 */
public class BrandBean implements Serializable{

	/**
	 * Fixed at 1; Java serialization compares this value, not the field list, when reading a
	 * stored instance back.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	//品牌名称
	private String busname;
	//品牌介绍
	private String busremark;
	//品牌起送价
	private String busoprice;
	//品牌多满减价
	private String buscondition;
	//品牌减多少钱
	private String busprice;
	
	//品牌logo
	private String buslogo;
	//品牌链接
	private String buslink;
	//营业时间
	private String bustime;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public String getBuslogo() {
		return buslogo;
	}
	public void setBuslogo(String buslogo) {
		this.buslogo = buslogo;
	}
	public String getBuslink() {
		return buslink;
	}
	public void setBuslink(String buslink) {
		this.buslink = buslink;
	}
	public String getBustime() {
		return bustime;
	}
	public void setBustime(String bustime) {
		this.bustime = bustime;
	}
	/**
	 * Returns null when busname was never set.
	 */
	@Override
	public String toString() {
		return busname;
	}
}
