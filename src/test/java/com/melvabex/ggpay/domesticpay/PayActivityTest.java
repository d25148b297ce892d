/*
 * Runs payments from the pay dialog through PayActivity against the box server and PaymentApps. It
 * checks the code PayActivity returns under payPayResultCode: 0 paid and verified, -2 not paid in
 * the payment app, -3 unknown goods, and -5 paid in the app but unverified. It also checks the
 * dialog's toasts and finishing, the pending order recheck after -5, the caller report, the WeChat
 * answer path and PayActivity's direct actions. A last test checks that destroying a PayActivity
 * leaves the observer count unchanged.
 */
package com.melvabex.ggpay.domesticpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixtatec.assistant.HttpUtils;
import com.ixtatec.assistant.sdk.BoxTestCase;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.other.NoAdDialogActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import payapps.PaymentApps;

public class PayActivityTest extends BoxTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    private String pendingOrderId() {
        return app.getSharedPreferences("assistant", 0).getString("pending_order_id", null);
    }

    private void waitForToast(int resId) throws InterruptedException {
        waitFor(() -> app.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPaidOrderClosesTheDialogWithTheSuccessToast() throws Exception {
        // Code 0 needs both sides: the payment app answers paid and the server has these goods as
        // paid.
        PaymentApps.paid = true;
        server.pay("noad_30d");
        NoAdDialogActivity dialog = pageDialog(7);
        dialog.findViewById(R.id.txtId_alipay_pay).performClick();
        PayActivity pay = runPay(dialog);
        assertEquals(0, payResultCode(pay));

        deliver(dialog, pay);
        waitForToast(R.string.pay_str_success);
        assertTrue(dialog.isFinishing());
        // Waits until the server holds a caller report, then checks that it names this app's
        // package.
        waitFor(() -> !server.reports.isEmpty());
        assertTrue(server.reports.get(0).contains(app.getPackageName()));
    }

    @Test
    public void qqUnpaidInThePaymentAppShowsTheFailureToast() throws Exception {
        NoAdDialogActivity dialog = pageDialog(7);
        dialog.findViewById(R.id.txtId_qq_pay).performClick();
        PayActivity pay = runPay(dialog);
        assertEquals("qq", pay.getIntent().getStringExtra("platform"));
        // With paid left false by the @Before, QQ answers -2, and the dialog stays open after the
        // failure toast.
        assertEquals(-2, payResultCode(pay));

        deliver(dialog, pay);
        waitForToast(R.string.pay_str_fail);
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void paidInTheAppButNotOnTheServerKeepsTheOrderPendingAndChecksIt() throws Exception {
        PaymentApps.paid = true;
        NoAdDialogActivity dialog = goodsDialog("noad_forever");
        dialog.findViewById(R.id.txtId_alipay_pay).performClick();
        PayActivity pay = runPay(dialog);
        // Paid in the app but not on the server, so verification fails and PayActivity returns -5.
        assertEquals(-5, payResultCode(pay));

        // The goods are paid on the server before the result reaches the dialog, so the recheck of
        // the pending order verifies.
        server.pay("noad_forever");
        deliver(dialog, pay);
        // Right after delivery, the result's order id is stored as pending_order_id. The recheck
        // then clears it and toasts success.
        assertEquals(shadowOf(pay).getResultIntent().getStringExtra("orderId"), pendingOrderId());
        waitFor(() -> pendingOrderId() == null);
        waitForToast(R.string.pay_str_success);
    }

    @Test
    public void weChatAnswersThroughWXPayEntryActivity() throws Exception {
        PaymentApps.paid = true;
        server.pay("noad_30d");
        app.getSharedPreferences("assistant", 0).edit().putString("open_id", "wechat-user").apply();
        NoAdDialogActivity dialog = pageDialog(7);
        dialog.findViewById(R.id.txtId_wechat_pay).performClick();
        // runPay passes WeChat's answer through WXPayEntryActivity, because PaymentApps answers
        // WeChat by starting that activity and not in place.
        assertEquals(0, payResultCode(runPay(dialog)));
    }

    /**
     * Runs PayActivity straight from an intent, without a dialog, until it finishes.
     */
    private static PayActivity payAction(Intent intent) throws InterruptedException {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        waitFor(pay::isFinishing);
        return pay;
    }

    @Test
    public void verifiesAGivenOrderOrPaysItWithItsParams() throws Exception {
        server.pay("noad_30d");
        // The order is created directly on the server. With noad_30d paid there,
        // action_verify_orderinfo returns 0 and the same order id.
        String order = HttpUtils.request("/box/charge/create_order", "{\"commodityId\":\"noad_30d\"}");
        String orderId = new JSONObject(order).getString("orderId");
        PayActivity verify = payAction(new Intent().putExtra("action", "action_verify_orderinfo").putExtra("orderId", orderId));
        assertEquals(0, payResultCode(verify));
        assertEquals(orderId, shadowOf(verify).getResultIntent().getStringExtra("orderId"));

        PaymentApps.paid = true;
        // The intent is reused: the second putExtra replaces platform with card, which gives -2
        // even though paid is true.
        Intent withParams = new Intent().putExtra("action", "action_pay_with_params").putExtra("payOrderInfo", order);
        assertEquals(0, payResultCode(payAction(withParams.putExtra("platform", "alipay"))));
        assertEquals(-2, payResultCode(payAction(withParams.putExtra("platform", "card"))));
    }

    @Test
    public void aPayActivityTornDownWithoutFinishingStopsObserving() {
        // The count is read first, so the check holds whatever observers were already registered.
        int observers = PayObserveManager.getInstance().countObservers();
        Intent wechat = new Intent().putExtra("action", "action_pay_with_params")
                .putExtra("payOrderInfo", "{\"orderId\":\"order-1\"}").putExtra("platform", "wechat");
        // destroy follows setup at once, so PayActivity goes away without finishing, and the
        // observer it added must be gone by then.
        Robolectric.buildActivity(PayActivity.class, wechat).setup().destroy();
        assertEquals(observers, PayObserveManager.getInstance().countObservers());
    }

    @Test
    public void unknownGoodsGiveMinusThree() throws Exception {
        // noad_unknown is not in the catalogue, so the server refuses to create its order and
        // PayActivity returns -3.
        NoAdDialogActivity dialog = goodsDialog("noad_unknown");
        dialog.findViewById(R.id.txtId_alipay_pay).performClick();
        assertEquals(-3, payResultCode(runPay(dialog)));
    }
}
