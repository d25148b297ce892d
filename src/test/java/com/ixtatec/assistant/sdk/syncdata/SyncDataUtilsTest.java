/*
 * Tests importing the game's saved data from another assistant app's export provider. Setup
 * installs the game with a data dir of its own and registers the other app with an
 * OutputSyncDataProvider subclass. While that subclass answers a call, it points the installed
 * game at the other app's copy, which holds save.dat, and then points it back. The tests check
 * which package and version the provider supports, that an import copies the bytes and leaves the
 * other app's cache empty, and that a path handed over from outside that cache is not imported.
 */
package com.ixtatec.assistant.sdk.syncdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;

import com.ixtatec.assistant.Constants;
import com.ixtatec.assistant.ZipUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The game and the other assistant app are other programs: they are installed here as the system
 * would, and the other app's provider registered.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDataUtilsTest {

    private static Application app;
    private static File gameData;
    private static File otherAppsGameData;
    private String otherAppAuthority;
    private File otherAppsCache;

    /**
     * Installing under the same package name again replaces the entry, which is how the provider
     * switches the game's data dir and back. versionCode 5 is the version the support checks use.
     */
    private static void installGame(File dataDir) {
        PackageInfo game = new PackageInfo();
        game.packageName = Constants.GAME_PACKAGE_NAME;
        game.versionCode = 5;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.dataDir = dataDir.getPath();
        shadowOf(app.getPackageManager()).installPackage(game);
    }

    /**
     * The other assistant app runs the game in a space of its own: it exports that copy of its data.
     */
    public static class OtherAppsProvider extends OutputSyncDataProvider {
        /** Set by a test: the path that the other app hands over in place of its export. */
        static File handsOver;

        /**
         * The provider works in a context of the other app's package, so the cache dir the test
         * reads from it is that package's.
         */
        @Override
        public void attachInfo(Context context, ProviderInfo info) {
            try {
                super.attachInfo(context.createPackageContext(info.packageName, 0), info);
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package means setup did not install the other app, so the test fails
                // outright.
                throw new AssertionError(e);
            }
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // While answering, the game's data dir is the other app's copy, and finally restores
            // this app's dir even if super.call throws.
            installGame(otherAppsGameData);
            try {
                Bundle answer = super.call(method, arg, extras);
                // Replaces file_path in the answer, so a test can make the other app hand over a
                // path of its choice.
                if (handsOver != null) {
                    answer.putString("file_path", handsOver.getPath());
                }
                return answer;
            } finally {
                installGame(gameData);
            }
        }
    }

    @Before
    public void installTheGameAndAnotherAssistant() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // getDir gives two separate dirs under this app: the game's own data and the other app's
        // copy.
        gameData = app.getDir("game", 0);
        otherAppsGameData = app.getDir("other", 0);
        installGame(gameData);
        // Only the other app's copy holds save.dat, so finding it in the game's dir later shows an
        // import happened.
        new File(otherAppsGameData, "files").mkdirs();
        Files.write(new File(otherAppsGameData, "files/save.dat").toPath(), new byte[]{1, 2, 3});
        // the game exited a while ago, as the box records it
        app.getSharedPreferences("assistant", 0).edit()
                .putLong("last_exit_game_time", System.currentTimeMillis() - 1000).apply();

        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.ixtatec.assistant.other.OutputSyncDataProvider";
        provider.packageName = "com.ixtatec.assistant.other";
        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = provider.packageName;
        otherApp.applicationInfo = new ApplicationInfo();
        otherApp.applicationInfo.packageName = provider.packageName;
        otherApp.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(otherApp);
        // Reset before the provider is built, so a path set by an earlier test is not handed over.
        OtherAppsProvider.handsOver = null;
        // create runs attachInfo with the ProviderInfo above and registers the provider under its
        // authority for content resolver calls.
        otherAppsCache = Robolectric.buildContentProvider(OtherAppsProvider.class).create(provider).get()
                .getContext().getExternalCacheDir();
        otherAppAuthority = provider.authority;
    }

    /**
     * Asks the provider through the content resolver, with action_check as both method and arg,
     * whether it supports the given package and version.
     */
    private boolean supports(String pkg, int versionCode) {
        Bundle args = new Bundle();
        args.putString("pkg_name", pkg);
        args.putInt("version_code", versionCode);
        Bundle answer = app.getContentResolver().call(Uri.parse("content://" + otherAppAuthority), "action_check",
                "action_check", args);
        return answer.getBoolean("support");
    }

    @Test
    public void supportsOnlyTheInstalledGameExitedSinceTheLastExport() {
        assertTrue(supports(Constants.GAME_PACKAGE_NAME, 5));
        assertFalse(supports("com.other.game", 5));
        // A version below the installed 5 is not supported.
        assertFalse(supports(Constants.GAME_PACKAGE_NAME, 4));
        // After an import the check answers false, because the game's last exit, set a second back
        // in setup, is no longer newer than the last export.
        SyncDataUtils.importData(app, otherAppAuthority);
        assertFalse(supports(Constants.GAME_PACKAGE_NAME, 5));
    }

    @Test
    public void importsTheGameDataThatTheOtherAppExports() throws Exception {
        // Exactly one app is found, the other assistant, and its Bundle carries the authority
        // under auth.
        List<Bundle> apps = SyncDataUtils.querySupportedApps(app, Constants.GAME_PACKAGE_NAME, 5);
        assertEquals(1, apps.size());

        SyncDataUtils.importData(app, apps.get(0).getString("auth"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(gameData, "files/save.dat").toPath()));
        // The export is no longer in the other app's cache once it has been imported.
        assertEquals(0, otherAppsCache.listFiles().length);
    }

    @Test
    public void takesNothingFromOutsideTheOtherAppsCache() throws Exception {
        File notAnExport = new File(app.getFilesDir(), "notAnExport");
        // Zips with the game pointed at the other app's copy, so the zip holds save.dat, and then
        // points the game back.
        installGame(otherAppsGameData);
        ZipUtils.zipPackageData(app, notAnExport, Constants.GAME_PACKAGE_NAME);
        installGame(gameData);
        OtherAppsProvider.handsOver = notAnExport;

        SyncDataUtils.importData(app, otherAppAuthority);
        // The handed-over path lies outside the other app's cache, so nothing is imported.
        assertFalse(new File(gameData, "files/save.dat").exists());
        // The zip at that path is left in place.
        assertTrue(new File(notAnExport, "data.zip").exists());
    }
}
