package cn.zaltador.api.sina.net;

import android.content.Context;
import android.graphics.Bitmap;

import cn.zaltador.api.standin.SnsStandIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Sina weibo client (not the vendor's code): holds the token and answers the
 * REST calls SinaManager makes from SnsStandIn, with no network.
 */
public class Weibo {

	public static String SERVER = "https://api.weibo.example/2/";

	private static Weibo sInstance;
	private AccessToken mAccessToken;

	public static synchronized Weibo getInstance() {
		if (sInstance == null)
			sInstance = new Weibo();
		return sInstance;
	}

	/** The stand-in signs nothing with the app key. */
	public void setupConsumerConfig(String consumerKey, String consumerSecret) {
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(AccessToken token) {
		mAccessToken = token;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && mAccessToken.getToken() != null
				&& System.currentTimeMillis() < mAccessToken.getExpiresAt();
	}

	public String request(Context context, String url, WeiboParameters params, String httpMethod,
			AccessToken token) throws WeiboException {
		return request(context, url, params, null, httpMethod);
	}

	String request(Context context, String url, WeiboParameters params, Bitmap pic, String httpMethod)
			throws WeiboException {
		String uid = SnsStandIn.uidOf(context, params.get("access_token"));
		if (uid == null)
			throw new WeiboException("invalid_access_token", 401);
		String api = url.substring(SERVER.length());
		try {
			if (api.equals("statuses/update.json") || api.equals("statuses/upload.json")) {
				JSONObject status = new JSONObject().put("text", params.get("status")).put("pic", pic != null);
				return status.put("id", SnsStandIn.keep(context, "sina.statuses", status)).toString();
			}
			if (api.equals("users/show.json"))
				return new JSONObject().put("id", uid).put("screen_name", SnsStandIn.nick("sina")).toString();
			if (api.equals("friendships/create.json")) {
				if (!SnsStandIn.follow(context, uid, params.get("uid")))
					throw new WeiboException("already followed", 400);
				return new JSONObject().put("id", params.get("uid")).toString();
			}
			if (api.equals("friendships/show.json")) {
				if (!SnsStandIn.nick("sina").equals(params.get("source_screen_name")))
					throw new WeiboException("user does not exist", 400);
				JSONObject source = new JSONObject().put("following",
						SnsStandIn.follows(context, uid, params.get("target_id")));
				return new JSONObject().put("source", source).toString();
			}
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage(), 500);
		}
		throw new WeiboException("no such api: " + api, 404);
	}
}
