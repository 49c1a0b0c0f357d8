package cn.zaltador.api.renr;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in (not the vendor's code): keeps the Renren session in SharedPreferences. */
public class AccessTokenManager {

	private final SharedPreferences mPrefs;

	public AccessTokenManager(Context context) {
		mPrefs = context.getSharedPreferences("renren_session", Context.MODE_PRIVATE);
	}

	void store(String token) {
		mPrefs.edit().putString("access_token", token).commit();
	}

	String getToken() {
		return mPrefs.getString("access_token", null);
	}

	public void clearPersistSession() {
		mPrefs.edit().clear().commit();
	}
}
