package com.ixtatec.assistant.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixtatec.assistant.PrefsUtils;
import com.ixtatec.assistant.sdk.bean.DialogConfigBean;
import com.ixtatec.assistant.sdk.biz.other.NoAdDialogActivity;
import com.ixtatec.assistant.thelastdayonearth.cn.wxapi.WXPayEntryActivity;
import com.melvabex.ggpay.domesticpay.PayActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import payapps.PaymentApps;
import server.BoxServer;

/**
 * The app under Robolectric against the box server stand-in, started for each test class on a free
 * port of this machine and named by the box.host setting before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BoxTestCase {

    protected static BoxServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new BoxServer(0, "stubs/server/catalogue.json");
        System.setProperty("box.host", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
        System.clearProperty("box.host");
    }

    @Before
    public void nothingPaid() {
        PaymentApps.paid = false;
    }

    /**
     * Runs the main looper, as the host would, until the work of background threads is done.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The pay dialog of an ad page, once the config that BoxApplication loads at start is in (the
     * catalogue's page 7 shows it; other pages may have no dialog).
     */
    protected static NoAdDialogActivity pageDialog(int pageId) throws InterruptedException {
        waitFor(() -> PrefsUtils.getPayDialogBean(7) != null);
        return Robolectric.buildActivity(NoAdDialogActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NoAdDialogActivity.class).putExtra("PARAMS_START_PAY_DIALOG_TYPE", 1).putExtra("pageId", pageId))
                .setup().get();
    }

    /**
     * The pay dialog for goods, as the goods list opens it.
     */
    protected static NoAdDialogActivity goodsDialog(String goodsId) {
        DialogConfigBean.DialogListBean goods = new DialogConfigBean.DialogListBean(-1, "No ads", "For good", 18.0,
                "No ads", "For good", goodsId, "¥18.00");
        return Robolectric.buildActivity(NoAdDialogActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NoAdDialogActivity.class).putExtra("PARAMS_NO_AD_SERVICE", goods)).setup().get();
    }

    /**
     * Runs the PayActivity that the dialog started for its result, as the host would: with the
     * WeChat answer when the channel is WeChat.
     */
    protected static PayActivity runPay(Activity dialog) throws InterruptedException {
        ShadowActivity shadowDialog = shadowOf(dialog);
        waitFor(() -> shadowDialog.peekNextStartedActivityForResult() != null);
        Intent request = shadowDialog.getNextStartedActivityForResult().intent;
        shadowDialog.getNextStartedActivity(); // the same start: the host lists it with all starts too
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, request).setup().get();
        waitFor(() -> pay.isFinishing() || shadowOf(pay).peekNextStartedActivity() != null);
        Intent wechatAnswer = shadowOf(pay).getNextStartedActivity();
        if (wechatAnswer != null) {
            Robolectric.buildActivity(WXPayEntryActivity.class, wechatAnswer).setup();
        }
        waitFor(pay::isFinishing);
        return pay;
    }

    /**
     * Hands the finished PayActivity's result back to the dialog that started it.
     */
    protected static void deliver(Activity dialog, PayActivity pay) {
        shadowOf(dialog).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    protected static int payResultCode(PayActivity pay) {
        return shadowOf(pay).getResultIntent().getIntExtra("payPayResultCode", 1);
    }
}
