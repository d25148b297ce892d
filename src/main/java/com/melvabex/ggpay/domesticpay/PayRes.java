package com.melvabex.ggpay.domesticpay;

import com.ixtatec.assistant.sdk.R;

/**
 * The pay module's resources, in the app that holds it.
 */
public final class PayRes {

    public static final class string {
        public static final int creating_order = R.string.creating_order;
        public static final int verifying_order = R.string.verifying_order;
        public static final int cordova_platform_exception = R.string.cordova_platform_exception;
    }
}
