package cn.zaltador.api.renr.photos;

import android.graphics.Bitmap;

/** Stand-in (not the vendor's code): a photo to upload to an album. */
public class PhotoUploadRequestParam {

	private long aid;
	private Bitmap sharePic;
	private String title;
	private String caption;

	public long getAid() {
		return aid;
	}

	public void setAid(long aid) {
		this.aid = aid;
	}

	public Bitmap getSharePic() {
		return sharePic;
	}

	public void setSharePic(Bitmap sharePic) {
		this.sharePic = sharePic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
}
