package cn.zaltador.api.renr.photos;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in (not the vendor's code): the answer to a photo upload; src is null when it failed. */
public class PhotoUploadResponseBean {

	private String src;

	public PhotoUploadResponseBean(String json) {
		try {
			src = new JSONObject(json).optString("src", null);
		} catch (JSONException e) {
			src = null;
		}
	}

	public String getSrc() {
		return src;
	}
}
