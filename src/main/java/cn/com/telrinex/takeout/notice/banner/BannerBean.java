/*
 * Mutable holder filled through setters; every field is null until set, and nothing here checks
 * the type against the allowed values.
 */
package cn.com.telrinex.takeout.notice.banner;

/**
 * One text banner: its type (BannerManager.TYPE_AD or TYPE_UPDATE), its text and the address it
 * opens.
 */
public class BannerBean {
	private String type;
	private String content;
	private String url;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
