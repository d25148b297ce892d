/*
 * Checks a pending order again on a background thread by posting its id to the verify path. On rc
 * 0, it clears the pending order and shows a success toast on the main thread.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.widgets.ToastUtils;
import com.melvabex.ggpay.bean.VerifyOrderBean;

import org.json.JSONObject;

public class OrderResultHandler {

    /**
     * Verifies a pending order again, off the main thread. A paid order counts as a successful
     * payment; an unpaid one stays pending.
     */
    public static void checkOrder(final Context context, final String orderId) {
        new Thread() {
            @Override
            public void run() {
                // JSONObject.quote escapes the id into a JSON string literal, so an id that holds
                // quotes or backslashes still gives valid JSON.
                String result = HttpUtils.request("/box/charge/verify", "{\"orderId\":" + JSONObject.quote(orderId) + "}");
                VerifyOrderBean verifyOrderBean = JsonParser.parse(result, VerifyOrderBean.class);
                // A failed request or unparsable answer gives null here, and nothing happens.
                if (verifyOrderBean != null && verifyOrderBean.getRc() == 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            PaySuccessHandler.onPaySuccess(context);
                            ToastUtils.show(R.string.pay_str_success);
                        }
                    });
                }
            }
        }.start();
    }
}
