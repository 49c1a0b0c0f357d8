/*
 * A new Gson is made on each call; the caller casts the returned Object to cls.
 */
package com.zaltador.oauth.util;

import com.google.gson.Gson;

/**
 * JSON to bean by field name (Gson). Bad input gives null.
 */
public class JsonUtil {
	public static Object jsonToBean(String json, Class<?> cls) {
		try {
			return new Gson().fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
