/*
 * Builds the module's folder from the external storage root and App's folder names, freshly on
 * every call.
 */
package com.zaltador.oauth.util;

import android.os.Environment;

import com.zaltador.oauth.App;

public class SDCardFileUtil {
	/**
	 * The module's folder on the external storage, ending with "/".
	 */
	public static String getAppSdCardPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/" + App.CompFilePath + App.AppFilePath;
	}
}
