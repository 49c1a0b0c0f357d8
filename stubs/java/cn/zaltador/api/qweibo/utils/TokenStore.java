package cn.zaltador.api.qweibo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zaltador.api.qweibo.beans.OAuth;

/** Stand-in (not the vendor's code): keeps the Tencent weibo credentials in SharedPreferences. */
public class TokenStore {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("qweibo_token", Context.MODE_PRIVATE);
	}

	public static void store(Context context, OAuth oauth) {
		prefs(context).edit().putString("token", oauth.getOauth_token())
				.putString("secret", oauth.getOauth_token_secret())
				.putString("verifier", oauth.getOauth_verifier())
				.putString("consumer_key", oauth.getOauth_consumer_key()).commit();
	}

	/** [token, secret, verifier, consumer_key], nulls when none is kept. */
	public static String[] fetch(Context context) {
		SharedPreferences p = prefs(context);
		return new String[] { p.getString("token", null), p.getString("secret", null),
				p.getString("verifier", null), p.getString("consumer_key", null) };
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}
}
