package com.ixtatec.assistant;

import android.app.Activity;

import com.melvabex.ggpay.domesticpay.PayObserveManager;

import org.json.JSONException;
import org.json.JSONObject;

import payapps.PaymentApps;

public class PaymentLauncher {

    /**
     * Hands the order to the channel's app. Alipay and QQ answer in place and their result code
     * goes to PayObserveManager; WeChat answers through the app's wxapi.WXPayEntryActivity.
     *
     * @param paymentJson the server's order: the create_order answer, or payOrderInfo
     * @param callback    unused: every channel answers through PayObserveManager
     */
    public static void pay(Activity activity, String channel, String paymentJson, Object callback) throws JSONException {
        String orderId = new JSONObject(paymentJson).optString("orderId");
        PayConfig.setOrderId(orderId);
        switch (channel) {
            case "wechat":
                PaymentApps.wechatPay(activity, orderId);
                break;
            case "alipay":
            case "qq":
                PayObserveManager.getInstance().notifyPayResult(PaymentApps.pay(channel, orderId));
                break;
            default:
                throw new IllegalArgumentException("unknown pay channel " + channel);
        }
    }
}
