/*
 * A process-wide holder of one private preferences file. Reads return strings with a caller
 * default; writes and clear use commit, which writes synchronously.
 */
package com.zaltador.oauth.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The module's own preferences file (account token, session id, user id, nick name and so on).
 * It is not the takeout app's cookie file, so clear() leaves that one alone.
 */
public class SharePrefHelper {
	private static final String PREF_NAME = "com.zaltador.oauth.account";
	private static SharePrefHelper helper = null;
	private final Context appCtx;
	private final SharedPreferences pref;

	private SharePrefHelper(Context appCtx) {
		this.appCtx = appCtx;
		pref = appCtx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharePrefHelper getInstance(Context ctx) {
		// Keyed on the application Context, so no Activity is kept. A different application
		// Context makes a new helper.
		Context appCtx = ctx.getApplicationContext();
		if (helper == null || helper.appCtx != appCtx) {
			helper = new SharePrefHelper(appCtx);
		}
		return helper;
	}

	public String readData(String key, String defValue) {
		return pref.getString(key, defValue);
	}

	/**
	 * A null value removes the key.
	 */
	public void writeData(String key, String value) {
		pref.edit().putString(key, value).commit();
	}

	public void clear() {
		pref.edit().clear().commit();
	}
}
