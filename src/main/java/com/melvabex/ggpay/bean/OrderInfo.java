/*
 * Holds one order's amount, text fields, product id and outside order id. All of these are set
 * once in the constructor, and only platform can be set later.
 */
package com.melvabex.ggpay.bean;

public class OrderInfo {

    private double amount;
    private String body;
    private String productId;
    private String detail;
    private String out_order_id;
    /**
     * Null until setPlatform is called, since the constructor does not set it.
     */
    private String platform;

    public OrderInfo(double amount, String body, String productId, String detail, String outOrderId) {
        this.amount = amount;
        this.body = body;
        this.productId = productId;
        this.detail = detail;
        this.out_order_id = outOrderId;
    }

    public double getAmount() {
        return amount;
    }

    public String getBody() {
        return body;
    }

    public String getProductId() {
        return productId;
    }

    public String getDetail() {
        return detail;
    }

    public String getOut_order_id() {
        return out_order_id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
