/*
 * Starts NoAdDialogActivity with two extras: the pay dialog bean and the simple class name of the
 * calling activity.
 */
package com.ixtatec.assistant.widgets;

import android.app.Activity;
import android.content.Intent;

import com.ixtatec.assistant.sdk.bean.DialogConfigBean;
import com.ixtatec.assistant.sdk.biz.other.NoAdDialogActivity;

public class NoAdDialogLauncher {

    /**
     * Opens the pay dialog for the goods.
     */
    public static void show(Activity activity, DialogConfigBean.DialogListBean dialogBean) {
        Intent intent = new Intent(activity, NoAdDialogActivity.class);
        // This works because DialogListBean is Serializable. The key must match the one
        // NoAdDialogActivity reads.
        intent.putExtra("PARAMS_NO_AD_SERVICE", dialogBean);
        intent.putExtra("PARAMS_FROM_PAGE", activity.getClass().getSimpleName());
        activity.startActivity(intent);
    }
}
