/*
 * Checks WeChat pay from page 7's dialog when it goes through a separate pay app, which each test
 * installs or leaves out through the shadow package manager. With no pay app, or with one below
 * versionCode 2, the dialog starts the package installer on the bundled APK and toasts install or
 * upgrade. With versionCode 2 it starts the pay app's PayActivity for a result.
 */
package com.ixtatec.assistant.sdk.biz.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ixtatec.assistant.sdk.BoxTestCase;
import com.ixtatec.assistant.sdk.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat through the pay app, when WeChat is not paid in this app: the bundled pay app's stand-in
 * has versionCode 2.
 */
public class PayAppTest extends BoxTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    private void installPayApp(int versionCode) {
        PackageInfo payApp = new PackageInfo();
        payApp.packageName = "yyhd.com.iplayalipay";
        payApp.versionCode = versionCode;
        // Only registers the package with Robolectric's package manager, and none of the pay app's
        // code runs.
        shadowOf(app.getPackageManager()).installPackage(payApp);
    }

    private static NoAdDialogActivity payWithWechat() throws InterruptedException {
        NoAdDialogActivity dialog = pageDialog(7);
        dialog.findViewById(R.id.txtId_wechat_pay).performClick();
        return dialog;
    }

    private void assertTheInstallerGetsTheBundledApkWith(int toast, NoAdDialogActivity dialog) throws Exception {
        ShadowActivity shadowDialog = shadowOf(dialog);
        waitFor(() -> shadowDialog.peekNextStartedActivity() != null);
        Intent installer = shadowDialog.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // Reads the APK that the installer intent points at and checks it is the bundled one,
        // versionCode 2.
        assertEquals(2, app.getPackageManager().getPackageArchiveInfo(installer.getData().getPath(), 0).versionCode);
        // Polls until the latest toast equals the given string resource, install or upgrade
        // according to the case.
        waitFor(() -> app.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anOlderPayAppIsUpgradedFromTheBundledApk() throws Exception {
        installPayApp(1);
        assertTheInstallerGetsTheBundledApkWith(R.string.pay_str_upgrade_gg_pay, payWithWechat());
    }

    @Test
    public void aCurrentPayAppTakesThePayment() throws Exception {
        installPayApp(2);
        ShadowActivity shadowDialog = shadowOf(payWithWechat());
        waitFor(() -> shadowDialog.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult payment = shadowDialog.getNextStartedActivityForResult();
        // The payment is started for a result with request code 1000, on the pay app's PayActivity
        // named by that package and class.
        assertEquals(1000, payment.requestCode);
        assertEquals(new ComponentName("yyhd.com.iplayalipay", "com.melvabex.ggpay.domesticpay.PayActivity"), payment.intent.getComponent());
    }

    @Test
    public void aMissingPayAppIsInstalledFromTheBundledApk() throws Exception {
        // Without installPayApp the package is absent, so the install text is expected and not the
        // upgrade one.
        assertTheInstallerGetsTheBundledApkWith(R.string.pay_str_install_gg_pay, payWithWechat());
    }
}
