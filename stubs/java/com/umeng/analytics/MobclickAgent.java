package com.umeng.analytics;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Stand-in for the analytics service (not the vendor's code). Events and errors go nowhere. The
 * online parameters come from a plain local properties file, by default
 * stubs/umeng-online.properties (the system property "umeng.online" names another), read again by
 * updateOnlineConfig.
 */
public class MobclickAgent {

	private static Properties params;

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String id, String label) {
	}

	public static void reportError(Context context, String error) {
	}

	/** Reads the local source again. */
	public static synchronized void updateOnlineConfig(Context context) {
		Properties p = new Properties();
		String file = System.getProperty("umeng.online", "stubs/umeng-online.properties");
		try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
			p.load(in);
		} catch (Exception e) {
		}
		params = p;
	}

	/** An unknown key gives "". */
	public static synchronized String getConfigParams(Context context, String key) {
		if (params == null) {
			updateOnlineConfig(context);
		}
		return params.getProperty(key, "");
	}
}
