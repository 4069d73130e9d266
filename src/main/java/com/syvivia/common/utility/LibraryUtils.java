/*
 * Reads this app's version name and version code from the package manager.
 */
package com.syvivia.common.utility;

import android.content.Context;
import android.content.pm.PackageManager;

public class LibraryUtils {
    public static String appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string if the app's own package cannot be found.
            return "";
        }
    }

    public static int appVersionNumber(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Zero in the same not-found case.
            return 0;
        }
    }
}
