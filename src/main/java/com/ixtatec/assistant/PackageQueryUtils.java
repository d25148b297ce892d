/*
 * Returns the packages that the PackageManager reports as installed; the flags choose which extra
 * info is filled in.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

public class PackageQueryUtils {

    public static List<PackageInfo> getInstalledPackages(Context context, int flags) {
        return context.getPackageManager().getInstalledPackages(flags);
    }
}
