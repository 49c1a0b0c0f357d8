/*
 * Mutable holder for an update check result; update starts false, so an unfilled bean offers no
 * update.
 */
package cn.com.telrinex.takeout.zupdate;

import java.util.ArrayList;

/**
 * The answer to an update check: the running version, the newest one, its size, download address
 * and notes, and whether an update is offered.
 */
public class UpdateBean {
	// 当前版本
	private String pver;
	// 最新版本
	private String ver;
	// 文件大小, 如 "123KB"
	private String size;
	private String url;
	private boolean update;
	// 更新说明
	private ArrayList<String> info;

	public String getPver() {
		return pver;
	}

	public void setPver(String pver) {
		this.pver = pver;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public ArrayList<String> getInfo() {
		return info;
	}

	/**
	 * Stores the list itself, and getInfo returns that same list, so changes by either side are
	 * shared.
	 */
	public void setInfo(ArrayList<String> info) {
		this.info = info;
	}
}
