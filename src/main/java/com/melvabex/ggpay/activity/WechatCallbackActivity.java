package com.melvabex.ggpay.activity;

import android.app.Activity;
import android.os.Bundle;

import com.melvabex.ggpay.domesticpay.PayObserveManager;

/**
 * WeChat starts this with its answer: the result code ("errCode", 0 paid) goes to the waiting
 * PayActivity.
 */
public class WechatCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayObserveManager.getInstance().notifyPayResult(getIntent().getIntExtra("errCode", -1));
        finish();
    }
}
