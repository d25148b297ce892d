package com.ixtatec.assistant;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.bean.DialogConfigBean;

import java.util.List;

public class PrefsUtils {

    private static SharedPreferences prefs() {
        return BoxApplication.getContext().getSharedPreferences("assistant", Context.MODE_PRIVATE);
    }

    /**
     * Keeps the dialog config that DialogMsgConfigloader loaded: the dialogs by page id and the
     * pay switches.
     */
    public static void saveDialogConfig(String json) {
        prefs().edit().putString("dialog_config", json).apply();
    }

    private static DialogConfigBean dialogConfig() {
        DialogConfigBean config = JsonParser.parse(prefs().getString("dialog_config", null), DialogConfigBean.class);
        return config != null ? config : new DialogConfigBean();
    }

    public static boolean isWechatInAppPay() {
        return dialogConfig().isWechatInAppPay();
    }

    public static boolean isAlipayInAppPay() {
        return dialogConfig().isAlipayInAppPay();
    }

    public static boolean isQqPayEnabled() {
        return dialogConfig().isQqPayEnabled();
    }

    /**
     * @return the pay dialog of that ad page, or null when the config has none for it
     */
    public static DialogConfigBean.DialogListBean getPayDialogBean(int pageId) {
        List<DialogConfigBean.DialogListBean> dialogs = dialogConfig().getDialogList();
        if (dialogs != null) {
            for (DialogConfigBean.DialogListBean dialog : dialogs) {
                if (dialog.getPageId() == pageId) {
                    return dialog;
                }
            }
        }
        return null;
    }

    public static String getOpenId() {
        return prefs().getString("open_id", null);
    }

    public static void savePendingOrderId(String orderId) {
        prefs().edit().putString("pending_order_id", orderId).apply();
    }

    public static void recordSyncTime(String pkg) {
        prefs().edit().putLong("sync_time_" + pkg, System.currentTimeMillis()).apply();
    }

    public static long getSyncTime(String pkg) {
        return prefs().getLong("sync_time_" + pkg, 0);
    }

    /**
     * @return the time the game last exited, as the box records it; 0 when it never did
     */
    public static long getLastExitGameTime() {
        return prefs().getLong("last_exit_game_time", 0);
    }
}
