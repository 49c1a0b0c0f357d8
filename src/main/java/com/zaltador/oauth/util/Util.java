/*
 * Looks up resource ids at run time by loading the nested class "<package>.R$<type>" and reading a
 * static int field.
 */
package com.zaltador.oauth.util;

import android.content.Context;

/**
 * Resource ids by name, read from the app's R class, so the module needs no R constants.
 */
public class Util {
	/**
	 * The package of R. A null Context (a subclass field not yet set) uses the last one seen.
	 */
	private static String packageName = "cn.com.telrinex.takeout.main";

	/**
	 * @return the id of R.type.name, or 0 when there is none
	 */
	public static int getIdByReflection(Context ctx, String type, String name) {
		if (ctx != null) {
			// The static is updated on every non-null call, so all later null-Context calls share
			// it.
			packageName = ctx.getPackageName();
		}
		try {
			// For ("layout", "square_custom_progress_dialog") this reads the static field
			// square_custom_progress_dialog of the class <package>.R$layout.
			return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
