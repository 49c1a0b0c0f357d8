/*
 * Caches one UserDetailInfo in the app's internal files directory through SerializeUtil. Writing
 * and reading both use that directory and the class's simple name, so they refer to the same file.
 * Reading returns null when nothing was saved or loading fails.
 */
package com.zaltador.oauth.activity.userinfo;

import android.content.Context;

public class UserInfoUtil {
	public static void writeUserInfoObject(Context ctx, UserDetailInfo info) {
		String dir = getUerInfoDir(ctx);
		SerializeUtil<UserDetailInfo> util = new SerializeUtil<UserDetailInfo>(dir);	
		util.serializeToFile(info);
	}
	
	public static UserDetailInfo getUserInfoObject(Context ctx) {
		String dir = getUerInfoDir(ctx);
		SerializeUtil<UserDetailInfo> util = new SerializeUtil<UserDetailInfo>(dir);
		String classname = UserDetailInfo.class.getSimpleName();
		return util.decodeSerializeFromFile(classname);
	}
	
	
	private static String getUerInfoDir(Context ctx) {
		return ctx.getFilesDir().getPath();
	}
}
