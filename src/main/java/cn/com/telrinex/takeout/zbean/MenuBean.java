/*
 * Serializable dish record: only id, count and select have setters, the rest are read-only here.
 */
package cn.com.telrinex.takeout.zbean;

import java.io.Serializable;

/**
 * 菜品。count 和 select 是点菜时的状态，随订单历史一起保存。
 */
public class MenuBean implements Serializable {

	/**
	 * Fixed version id; changing it makes earlier serialized dishes unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int sid;
	private String menuname;
	private String menuprice;
	private String menuphoto;
	private int count;
	private boolean select;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSid() {
		return sid;
	}

	public String getMenuname() {
		return menuname;
	}

	public String getMenuprice() {
		return menuprice;
	}

	public String getMenuphoto() {
		return menuphoto;
	}

	public int getCount() {
		return count;
	}

	/**
	 * No bound is checked, so zero or negative counts are stored as given.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
