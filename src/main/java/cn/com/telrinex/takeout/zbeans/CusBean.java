/*
 * Serializable record for one saved order, built either empty and filled by setters or in one call
 * with every column; it holds values only and checks none of them.
 */
package cn.com.telrinex.takeout.zbeans;

import java.io.Serializable;

/**
 * 我的外卖单，表 custab 的一行
 */
public class CusBean implements Serializable {

	/**
	 * Fixed version id, so serialized copies stay readable while it is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public CusBean() {
	}

	/**
	 * Arguments come in the same order as the fields below; all are stored as given, so null
	 * strings stay null.
	 */
	public CusBean(int id, String name, String address, String phone, String dx, String dy,
			String context, String outprice, String other1, String other2, String other3,
			String other4) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.phone = phone;
		this.dx = dx;
		this.dy = dy;
		this.context = context;
		this.outprice = outprice;
		this.other1 = other1;
		this.other2 = other2;
		this.other3 = other3;
		this.other4 = other4;
	}

	private int id;
	private String name;
	private String address;
	private String phone;
	private String dx;
	private String dy;
	private String context;
	/**
	 * Every column except id is a String, so numeric ones must be parsed before use;
	 * BaseUtil.reNumber returns 0 when a text has no number.
	 */
	private String outprice;
	private String other1;
	private String other2;
	private String other3;
	private String other4;

	public int getId() {
		return id;
	}

	/**
	 * A plain int with no check, so 0 is also what a row whose id was never set returns.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDx() {
		return dx;
	}

	public void setDx(String dx) {
		this.dx = dx;
	}

	public String getDy() {
		return dy;
	}

	public void setDy(String dy) {
		this.dy = dy;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getOutprice() {
		return outprice;
	}

	public void setOutprice(String outprice) {
		this.outprice = outprice;
	}

	public String getOther1() {
		return other1;
	}

	public void setOther1(String other1) {
		this.other1 = other1;
	}

	public String getOther2() {
		return other2;
	}

	public void setOther2(String other2) {
		this.other2 = other2;
	}

	public String getOther3() {
		return other3;
	}

	public void setOther3(String other3) {
		this.other3 = other3;
	}

	public String getOther4() {
		return other4;
	}

	public void setOther4(String other4) {
		this.other4 = other4;
	}

}
