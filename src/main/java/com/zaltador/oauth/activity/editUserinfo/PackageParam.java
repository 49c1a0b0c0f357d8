/*
 * Holds the upload folder path, computed once when the class loads.
 */
package com.zaltador.oauth.activity.editUserinfo;

import com.zaltador.oauth.App;
import com.zaltador.oauth.util.SDCardFileUtil;

public class PackageParam {
	/**
	 * Folder of the face picked for upload (temp.png), ending with "/".
	 */
	static String UploadImgPath = SDCardFileUtil.getAppSdCardPath() + App.UploadPath;
}
