package cn.zaltador.api.qweibo.apis;

import android.content.Context;
import android.graphics.Bitmap;

import cn.zaltador.api.qweibo.beans.OAuth;
import cn.zaltador.api.standin.SnsStandIn;

import org.json.JSONObject;

/** Stand-in (not the vendor's code): posts to Tencent weibo, kept by SnsStandIn; answers "OK". */
public class T_API {

	public String add(Context context, OAuth oauth, String content) throws Exception {
		return post(context, oauth, content, null);
	}

	public String addWithPic(Context context, OAuth oauth, String content, Bitmap pic) throws Exception {
		return post(context, oauth, content, pic);
	}

	/**
	 * Keeps the post through SnsStandIn and returns a fixed "OK" instead of the service's reply.
	 */
	private String post(Context context, OAuth oauth, String content, Bitmap pic) throws Exception {
		if (SnsStandIn.uidOf(context, oauth.getOauth_token()) == null)
			throw new Exception("invalid oauth_token");
		SnsStandIn.keep(context, "qweibo.statuses", new JSONObject().put("text", content).put("pic", pic != null));
		return "OK";
	}
}
