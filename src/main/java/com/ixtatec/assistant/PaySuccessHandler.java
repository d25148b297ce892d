package com.ixtatec.assistant;

import android.content.Context;
import android.content.Intent;

public class PaySuccessHandler {

    /**
     * The order is paid: no order is pending any more, and open pay dialogs close.
     */
    public static void onPaySuccess(Context context) {
        PrefsUtils.savePendingOrderId(null);
        context.sendBroadcast(new Intent("CLOSE_NOAD_DIALOG_ACTION"));
    }
}
