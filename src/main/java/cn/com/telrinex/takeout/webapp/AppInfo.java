/*
 * Read-only value for one recommended app: it has getters only, so gson fills the fields by
 * reflection and missing keys stay null.
 */
package cn.com.telrinex.takeout.webapp;

import java.io.Serializable;

/**
 * One recommended app, read by gson from the recommendation list: the field names are the JSON
 * keys.
 */
public class AppInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	// 图标地址
	private String pic;
	// 简介
	private String summary;
	// 下载地址
	private String downurl;

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getSummary() {
		return summary;
	}

	public String getDownurl() {
		return downurl;
	}
}
