package cn.zaltador.api.standin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in (not a vendor's code) for the remote side of the four networks: their sign-in pages and
 * the accounts, tokens, posts, photos and follows behind their APIs. It keeps that state in the
 * SharedPreferences file "standin_sns"; the client stand-ins in the vendors' packages answer from it.
 * One account per network, with uid {@link #UID} and the screen name {@link #nick(String)}.
 */
public final class SnsStandIn {

	public static final String UID = "2000001";

	private SnsStandIn() {
	}

	private static SharedPreferences store(Context c) {
		return c.getSharedPreferences("standin_sns", Context.MODE_PRIVATE);
	}

	public static String nick(String network) {
		return network + "用户";
	}

	/**
	 * The sign-in page of a network ("sina", "qweibo", "qzone" or "renr"): signs the account in and
	 * answers what the page hands back, under that network's keys; null when the page can't be
	 * reached (no network).
	 */
	public static Bundle signIn(Context c, String network) {
		NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return null;
		String token = network + "-" + UUID.randomUUID();
		store(c).edit().putString("token." + token, UID).commit();
		Bundle values = new Bundle();
		if ("qweibo".equals(network)) {
			values.putString("oauth_token", token);
			values.putString("oauth_token_secrete", UUID.randomUUID().toString());
			values.putString("oauth_verifier", String.valueOf(token.hashCode() & 0xffff));
			values.putString("oauth_consumer_key", "standin");
			values.putString("nickname", URLEncoder.encode(nick(network)));
		} else {
			values.putString("access_token", token);
			values.putString("expires_in", "86400");
			values.putString("qzone".equals(network) ? "openid" : "uid", UID);
		}
		return values;
	}

	/** The uid a token was issued to, or null for a token this side never issued. */
	public static String uidOf(Context c, String token) {
		return store(c).getString("token." + token, null);
	}

	/** Keeps an item (a post, a photo) in a named list and answers its id. */
	public static synchronized int keep(Context c, String list, JSONObject item) {
		JSONArray items = kept(c, list);
		items.put(item);
		store(c).edit().putString("list." + list, items.toString()).commit();
		return items.length();
	}

	public static JSONArray kept(Context c, String list) {
		try {
			return new JSONArray(store(c).getString("list." + list, "[]"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Adds a follow; false when uid already follows target. */
	public static synchronized boolean follow(Context c, String uid, String target) {
		if (follows(c, uid, target))
			return false;
		store(c).edit().putBoolean("follow." + uid + "." + target, true).commit();
		return true;
	}

	public static boolean follows(Context c, String uid, String target) {
		return store(c).getBoolean("follow." + uid + "." + target, false);
	}
}
