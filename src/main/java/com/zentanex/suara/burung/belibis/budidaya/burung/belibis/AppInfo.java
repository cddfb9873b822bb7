/*
 * Static helper that reads the app's own version name from the package manager.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.content.Context;
import android.content.pm.PackageManager;

final class AppInfo {

	private AppInfo() {
	}

	/**
	 * The versionName of the app's package, or "" when the package manager does not know it.
	 */
	static String getVersion(Context context) {
		try {
			// Flags 0 asks for the basic PackageInfo only; versionName itself is null when the
			// manifest sets none.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
