/*
 * Holds an area's id and name; getters only, no logic.
 */
package cn.com.telrinex.takeout.zbean;

/**
 * 地区（区县），get_area 的 arealist 条目
 */
public class AreaBean {

	private int id;
	private String areaname;

	public int getId() {
		return id;
	}

	public String getAreaname() {
		return areaname;
	}

}
