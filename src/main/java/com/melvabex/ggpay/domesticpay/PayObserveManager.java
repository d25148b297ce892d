package com.melvabex.ggpay.domesticpay;

import android.os.Bundle;

import java.util.Observable;

/**
 * Carries a payment channel's result to the waiting PayActivity.
 */
public class PayObserveManager extends Observable {

    private static final PayObserveManager INSTANCE = new PayObserveManager();

    public static PayObserveManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param code 0 paid, any other code a failure
     */
    public void notifyPayResult(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("payPayResultCode", code);
        setChanged();
        notifyObservers(bundle);
    }
}
