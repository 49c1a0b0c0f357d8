package cn.zaltador.api.sina.net;

import java.util.HashMap;
import java.util.Map;

/** Stand-in (not the vendor's code): the request parameters. */
public class WeiboParameters {

	private final Map<String, String> mValues = new HashMap<String, String>();

	public void add(String key, String value) {
		mValues.put(key, value);
	}

	String get(String key) {
		return mValues.get(key);
	}
}
