package com.ixtatec.assistant.sdk.biz.other.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.HttpUtils;
import com.ixtatec.assistant.JsonParser;
import com.ixtatec.assistant.PrefsUtils;
import com.ixtatec.assistant.sdk.bean.DialogConfigBean;

/**
 * Loads the pay dialogs' config from the box server and keeps it through PrefsUtils. A failed
 * request keeps the config saved before.
 */
public class DialogMsgConfigloader extends AsyncTaskLoader<DialogConfigBean> {

    public DialogMsgConfigloader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public DialogConfigBean loadInBackground() {
        String json = HttpUtils.request("/box/dialog/config", "{}");
        DialogConfigBean config = JsonParser.parse(json, DialogConfigBean.class);
        if (config != null && config.getRc() == 0) {
            PrefsUtils.saveDialogConfig(json);
        }
        return config;
    }
}
