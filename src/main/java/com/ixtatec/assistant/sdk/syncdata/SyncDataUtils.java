/*
 * Moves saved data of the game package between sibling apps through content provider calls. On the
 * importing side, querySupportedApps sends "action_check" to each sibling provider and keeps the
 * ones that answer with support, then importData sends "action_get_data" and unpacks the returned
 * archives into the game's data directory. On the exporting side, checkSupport builds the support
 * answer, and exportData zips the game data into the external cache and returns its path. The two
 * sides share state through PrefsUtils: the export records a sync time per requesting package, and
 * the check offers data only if the game was exited after that time. The Bundle keys "pkg_name",
 * "version_code", "support" and "file_path" are the contract between both sides.
 */
package com.ixtatec.assistant.sdk.syncdata;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtatec.assistant.AssetFileUtils;
import com.ixtatec.assistant.Constants;
import com.ixtatec.assistant.PackageQueryUtils;
import com.ixtatec.assistant.PackageUtils;
import com.ixtatec.assistant.PrefsUtils;
import com.ixtatec.assistant.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Callers must test keys such as "file_path" or "support" rather than expect exceptions, since the
 * I/O and provider calls here catch and print their failures.
 */
public class SyncDataUtils {

    /**
     * 导出数据到文件，比如拷贝到私有外部缓存
     *
     * @param context 当前上下文
     * @param args    当前参数集合
     * @return 结果参数集合
     */
    public static Bundle exportData(Context context, Bundle args) {
        Bundle extras = new Bundle();

        // The millisecond timestamp gives each export its own name. If getExternalCacheDir returns
        // null, the File constructor treats the parent as absent and the name becomes a relative
        // path.
        File exportDataDir = new File(context.getExternalCacheDir(), System.currentTimeMillis() + ".zip");
        // deleteOnExit acts only when the VM shuts down normally; importData also deletes the path
        // once it has unpacked it.
        exportDataDir.deleteOnExit();
        try {
            ZipUtils.zipPackageData(context, exportDataDir, Constants.GAME_PACKAGE_NAME);
            // Success needs a non-empty result that is either a file or a listable directory;
            // otherwise extras stays empty and the caller gets no "file_path".
            if (exportDataDir.exists() && (exportDataDir.length() > 0) && (exportDataDir.isFile() || exportDataDir.listFiles() != null)) {
                String packageName = args.getString("pkg_name");
                if (!TextUtils.isEmpty(packageName)) {
                    // The sync time is stored under the requesting package name, the same key
                    // checkSupport compares against the last game exit time.
                    PrefsUtils.recordSyncTime(packageName);
                }
                extras.putString("file_path", exportDataDir.getAbsolutePath());
            }
        }catch(Exception e){
            // Any zip failure is only printed, and the returned Bundle then lacks "file_path".
            e.printStackTrace();
        }
        return extras;
    }

    /**
     * 检测是否支持
     *
     * @param context 当前上下文
     * @param args    外部传递过来的参数集合
     * @param auth    目标ContentProvider对应的Authorities
     * @return 检测结果参数集合
     */
    public static Bundle checkSupport(Context context, Bundle args, String auth) {
        Bundle extras = new Bundle();
        // Defaults to unsupported; only the full match below flips it to true.
        extras.putBoolean("support", false);
        final String localPkgName = Constants.GAME_PACKAGE_NAME;
        if (PackageUtils.isInstalled(localPkgName)) {
            final PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                // A missing package leaves packageInfo null, which ends in the unsupported answer.
                packageInfo = packageManager.getPackageInfo(localPkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (packageInfo != null) {

                String pkgName = args.getString("pkg_name");
                int pkgVersionCode = args.getInt("version_code");
                long lastSyncTime = PrefsUtils.getSyncTime(pkgName);

                // All three must hold: same package name, same version code (getInt gives 0 if
                // absent), and a last sync before the last game exit. For example, a sync at 1000
                // and an exit at 2000 gives support, while a sync at 2500 after that exit does
                // not.
                if (TextUtils.equals(packageInfo.packageName, pkgName) &&
                        (pkgVersionCode == packageInfo.versionCode) &&
                        (lastSyncTime < PrefsUtils.getLastExitGameTime())) {
                    extras.putBoolean("support", true);
                    // restore_name carries this app's own label as the name of the data source.
                    extras.putString("restore_name",context.getPackageManager()
                            .getApplicationLabel(context.getApplicationInfo()).toString());
                    extras.putLong("last_exit_game_time", PrefsUtils.getLastExitGameTime());
                    // The authority is echoed back so the importer can hand it to importData.
                    extras.putString("auth", auth);
                }
            }
        }
        return extras;
    }

    /**
     * 采集支持本同步功能的应用数据集合
     */
    public static List<Bundle> querySupportedApps(final Context context, String name, int versionCode) {
        final List<Bundle> extrasList = new ArrayList<Bundle>();
        final String localPkgName = context.getPackageName();
        // GET_PROVIDERS fills packageItem.providers, which the loop reads; without that flag the
        // array stays null.
        final List<PackageInfo> packageInfoList = PackageQueryUtils.getInstalledPackages(context, PackageManager.GET_PROVIDERS);
        final ContentResolver resolver = context.getContentResolver();
        for (final PackageInfo packageItem : packageInfoList) {
            // Only packages under the com.ixtatec.assistant prefix are asked, and this app is
            // skipped so it never lists itself as a source.
            if (packageItem.packageName.startsWith("com.ixtatec.assistant")) {
                if (!TextUtils.equals(packageItem.packageName, localPkgName)) {
                    final ProviderInfo[] providers = packageItem.providers;
                    if (null != providers && 0 != providers.length) {
                        for (ProviderInfo provider : providers) {
                            // A provider qualifies when its authority ends with the simple class
                            // name of OutputSyncDataProvider, so exporting apps must use that
                            // suffix.
                            if (provider.authority.endsWith(OutputSyncDataProvider.class.getSimpleName())) {
                                final String authority = provider.authority;
                                Bundle args = new Bundle();
                                args.putString("pkg_name", name);
                                args.putInt("version_code", versionCode);
                                args.putString("action", "action_check");
                                try {
                                    Uri uri = Uri.parse("content://" + authority);
                                    // args carries the caller's name and version code for the
                                    // exporter to match against its own game package.
                                    Bundle params = resolver.call(uri,
                                            "action_check",
                                            "action_check",
                                            args);

                                    // Only replies with "support" true are kept; a null reply or a
                                    // refusal is dropped.
                                    if (params != null && params.getBoolean("support", false)) {
                                        extrasList.add(params);
                                    }
                                } catch (Exception e) {
                                    // Each provider call is guarded on its own, so one failing
                                    // provider does not stop the scan of the rest.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

            }
        }
        return extrasList;
    }

    /**
     * 从外部通过此方法获取同步的数据直接存入对应应用的工作目录
     */
    public static void importData(Context context, String authority) {
        try {
            Uri uri = Uri.parse("content://" + authority);
            Bundle args = new Bundle();
            args.putString("action", "action_get_data");
            // pkg_name is this app's game package, the key under which the exporter records its
            // sync time.
            args.putString("pkg_name", Constants.GAME_PACKAGE_NAME);
            Bundle extras = context.getContentResolver().call(uri,
                    "action_get_data",
                    "action_get_data",
                    args);

            if (null != extras) {
                String path = extras.getString("file_path");
                // The export must lie in the exporting app's own external cache.
                File exporterCache = context.createPackageContext(
                        context.getPackageManager().resolveContentProvider(authority, 0).packageName, 0).getExternalCacheDir();
                // An empty path or one outside that cache is ignored. If resolveContentProvider
                // returns null, the call chain above throws and the outer catch ends the import.
                if (!TextUtils.isEmpty(path) && AssetFileUtils.isInside(exporterCache, new File(path))) {
                    File syncFile = new File(path);
                    if (syncFile.exists()) {
                        // listFiles returns null unless the path is a directory, so a plain-file
                        // path unpacks nothing and is not deleted.
                        File[] files = syncFile.listFiles();
                        if (files != null) {
                            for (File item : files) {
                                // Only these three archive names are extracted, all into the game
                                // package's data directory; other entries are skipped but still
                                // removed with the directory below.
                                switch (item.getName()) {
                                    case "data.zip":
                                    case "SdcardData.zip":
                                    case "SdcardRoot.zip":
                                        ZipUtils.unzip(PackageUtils.getDataDir(Constants.GAME_PACKAGE_NAME), item.getAbsolutePath());
                                        break;
                                }
                            }
                            // Runs after the loop as long as no exception ended the import first.
                            AssetFileUtils.delete(syncFile);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in the call, the path check or an unzip aborts silently, and data
            // already extracted stays in place.
            e.printStackTrace();
        }
    }

}
