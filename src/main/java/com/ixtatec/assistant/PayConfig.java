package com.ixtatec.assistant;

public class PayConfig {

    /**
     * The box server. The setting box.host points it elsewhere; by default it is the stand-in on
     * this machine.
     */
    private static final String DEFAULT_HOST = "http://127.0.0.1:8090";

    public static String orderId;

    public static void setOrderId(String orderId) {
        PayConfig.orderId = orderId;
    }

    /**
     * @param debug the same host serves debug and release builds here
     */
    public static String getHost(boolean debug) {
        return System.getProperty("box.host", DEFAULT_HOST);
    }
}
