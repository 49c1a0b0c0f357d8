package cn.zaltador.api.qzone.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.zaltador.api.qzone.beans.UserInfo;
import cn.zaltador.api.standin.SnsStandIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QZone open API (not the vendor's code): shares, album uploads and user info,
 * kept and answered by SnsStandIn with no network. Callbacks come on the main thread.
 */
public class OpenApi {

	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	public static void addShare(Context c, String token, String openid, Bundle params, Callback cb) {
		keep(c, token, "qzone.shares", params, null, cb);
	}

	public static void uploadPic(Context c, String token, String openid, Bundle params, Bitmap pic, Callback cb) {
		keep(c, token, "qzone.photos", params, pic, cb);
	}

	public static void getUserInfo(Context c, String token, String openid, Callback cb) {
		if (SnsStandIn.uidOf(c, token) == null)
			HANDLER.post(() -> cb.onFail(100016, "access token invalid"));
		else
			HANDLER.post(() -> cb.onSuccess(new UserInfo(SnsStandIn.nick("qzone"))));
	}

	private static void keep(Context c, String token, String list, Bundle params, Bitmap pic, Callback cb) {
		if (SnsStandIn.uidOf(c, token) == null) {
			HANDLER.post(() -> cb.onFail(100016, "access token invalid"));
			return;
		}
		try {
			JSONObject item = new JSONObject().put("pic", pic != null);
			for (String key : params.keySet())
				item.put(key, params.get(key));
			JSONObject answer = new JSONObject().put("ret", 0).put("id", SnsStandIn.keep(c, list, item));
			HANDLER.post(() -> cb.onSuccess(answer));
		} catch (JSONException e) {
			HANDLER.post(() -> cb.onFail(-1, e.getMessage()));
		}
	}
}
