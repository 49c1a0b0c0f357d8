package cn.zaltador.api.renr.share;

/** Stand-in (not the vendor's code): a share to the news feed. */
public class ShareRequestParam {

	private final String type;
	private final String comment;
	private final String url;

	public ShareRequestParam(String type, String comment, String url) {
		this.type = type;
		this.comment = comment;
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public String getComment() {
		return comment;
	}

	public String getUrl() {
		return url;
	}
}
