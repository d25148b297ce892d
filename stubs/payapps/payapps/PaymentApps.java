package payapps;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the payment apps (WeChat, Alipay, QQ), which can't be had here. Every payment is
 * answered as not paid unless a test's own call sets {@link #paid}. Alipay and QQ answer in place
 * with a result code; WeChat answers as WeChat does, by starting the app's
 * wxapi.WXPayEntryActivity with the code as "errCode".
 */
public class PaymentApps {

    /** Set only by a test: the user pays. */
    public static boolean paid;

    /**
     * @return 0 paid, -2 not paid (the user left the payment)
     */
    public static int pay(String channel, String orderId) {
        return paid ? 0 : -2;
    }

    public static void wechatPay(Activity activity, String orderId) {
        Intent answer = new Intent().setClassName(activity, activity.getPackageName() + ".wxapi.WXPayEntryActivity");
        answer.putExtra("errCode", pay("wechat", orderId));
        activity.startActivity(answer);
    }
}
