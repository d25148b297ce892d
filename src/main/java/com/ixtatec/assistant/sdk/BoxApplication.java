/*
 * Sets up process-wide state at startup. It keeps the application context for the static helpers,
 * reads the channel string, and builds this app's and the device's info as JSON. Last, it starts
 * loading the pay dialog config.
 */
package com.ixtatec.assistant.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.sdk.biz.other.loader.DialogMsgConfigloader;

import org.json.JSONObject;

public class BoxApplication extends Application {

    public static JSONObject callInfo;
    public static JSONObject deviceInfo;
    public static String channel;
    private static Context context;

    /**
     * The application context, for the static helpers.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must be set before anything calls getContext, since PrefsUtils, PackageUtils and
        // ToastUtils all read it.
        context = getApplicationContext();
        channel = getString(R.string.channel);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            callInfo = new JSONObject().put("pkgName", getPackageName())
                    .put("versionCode", packageInfo.versionCode).put("versionName", packageInfo.versionName);
            deviceInfo = new JSONObject().put("model", Build.MODEL).put("sdkInt", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            Logger.d("<BoxApplication> %s", e.getMessage());
        }
        // the pay dialogs read their config from what this saves
        new DialogMsgConfigloader(this).startLoading();
    }
}
