/*
 * Looks up the versionName of the running package through the package manager; if the package
 * cannot be found, the error is logged and an empty string is returned.
 */
package com.dortenia.vr.videoplayer.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class Version {
    private static final String TAG = "Version";

    /**
     * The manifest's versionName, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra package data, since only versionName is read.
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionName failed", e);
            return "";
        }
    }
}
