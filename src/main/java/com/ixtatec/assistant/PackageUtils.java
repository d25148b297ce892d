/*
 * Looks up other packages through the application context's PackageManager: whether one is
 * installed, and where its data directory is.
 */
package com.ixtatec.assistant;

import android.content.pm.PackageManager;

import com.ixtatec.assistant.sdk.BoxApplication;

public class PackageUtils {

    public static boolean isInstalled(String pkg) {
        try {
            // Needs BoxApplication.onCreate to have run first, because getContext returns null
            // before then.
            BoxApplication.getContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getDataDir(String pkg) throws PackageManager.NameNotFoundException {
        return BoxApplication.getContext().getPackageManager().getApplicationInfo(pkg, 0).dataDir;
    }
}
