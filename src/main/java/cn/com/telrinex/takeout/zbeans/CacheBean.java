/*
 * One cache row as three strings; time is text, so comparing ages needs parsing it to a long
 * first.
 */
package cn.com.telrinex.takeout.zbeans;

/**
 * 缓存表 cache 的一行：key、context、time（毫秒）
 */
public class CacheBean {

	/**
	 * Empty constructor for filling a row through the setters.
	 */
	public CacheBean() {
	}

	public CacheBean(String key, String context, String time) {
		this.key = key;
		this.context = context;
		this.time = time;
	}

	private String key;
	private String context;
	private String time;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
