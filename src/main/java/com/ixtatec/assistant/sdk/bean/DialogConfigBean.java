/*
 * Gson target for the dialog config JSON: the pay switches and a list of pay dialogs, one per
 * page. PrefsUtils parses it again from the saved string on each read.
 */
package com.ixtatec.assistant.sdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The box server's /box/dialog/config: the pay switches and the pay dialog of each ad page.
 */
public class DialogConfigBean {

    /**
     * DialogMsgConfigloader saves the JSON only when this is 0, so other values leave the saved
     * config unchanged.
     */
    private int rc;
    /**
     * A switch missing from the JSON stays false, because Gson leaves absent primitive fields at
     * their defaults.
     */
    private boolean wechatInAppPay;
    private boolean alipayInAppPay;
    private boolean qqPayEnabled;
    /**
     * Null when the JSON has no list; PrefsUtils.getPayDialogBean checks for that case before it
     * loops.
     */
    private List<DialogListBean> dialogList;

    public int getRc() {
        return rc;
    }

    public boolean isWechatInAppPay() {
        return wechatInAppPay;
    }

    public boolean isAlipayInAppPay() {
        return alipayInAppPay;
    }

    public boolean isQqPayEnabled() {
        return qqPayEnabled;
    }

    public List<DialogListBean> getDialogList() {
        return dialogList;
    }

    /**
     * Serializable so that NoAdDialogLauncher can put it into an Intent as an extra.
     */
    public static class DialogListBean implements Serializable {

        private int pageId;
        private String title;
        private String detail;
        /**
         * Kept as a number, while discountPrice is kept as text.
         */
        private double price;
        private String productName;
        private String productDetail;
        private String goodsId;
        private String discountPrice;

        public DialogListBean(int pageId, String title, String detail, double price, String productName,
                              String productDetail, String goodsId, String discountPrice) {
            this.pageId = pageId;
            this.title = title;
            this.detail = detail;
            this.price = price;
            this.productName = productName;
            this.productDetail = productDetail;
            this.goodsId = goodsId;
            this.discountPrice = discountPrice;
        }

        public int getPageId() {
            return pageId;
        }

        public String getTitle() {
            return title;
        }

        public String getDetail() {
            return detail;
        }

        public double getPrice() {
            return price;
        }

        public String getProductName() {
            return productName;
        }

        public String getProductDetail() {
            return productDetail;
        }

        public String getGoodsId() {
            return goodsId;
        }
    }
}
