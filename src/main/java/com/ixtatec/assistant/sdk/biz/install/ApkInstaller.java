/*
 * Starts the system installer on an apk file, using an ACTION_VIEW intent with the package-archive
 * MIME type.
 */
package com.ixtatec.assistant.sdk.biz.install;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixtatec.assistant.Logger;

import java.io.File;

public class ApkInstaller {

    /**
     * Hands the apk to the system installer.
     */
    public static void install(Activity activity, String apkPath, String pkg) {
        Logger.d("<install> %s from %s", pkg, apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // Opens the installer in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
