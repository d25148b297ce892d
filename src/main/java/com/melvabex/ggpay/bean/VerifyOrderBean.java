package com.melvabex.ggpay.bean;

/**
 * The box server's /box/charge/verify: rc 0 for a paid order.
 */
public class VerifyOrderBean {

    private int rc;

    public int getRc() {
        return rc;
    }
}
