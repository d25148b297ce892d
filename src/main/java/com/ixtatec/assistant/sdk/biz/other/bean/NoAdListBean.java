/*
 * Gson target for the no-ads goods answer: an rc code, then a data object that holds the goods
 * list and a free-ads text.
 */
package com.ixtatec.assistant.sdk.biz.other.bean;

import java.util.List;

/**
 * The box server's /box/goods/no_ad_list.
 */
public class NoAdListBean {

    private int rc;
    /**
     * Null when the JSON has no data object, so callers check it before they read the goods.
     */
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Null when the key is absent, like every object field here, because Gson fills only the
         * keys present in the JSON.
         */
        private List<GoodsListBean> goodsList;
        private String freeAdContent;

        public List<GoodsListBean> getGoodsList() {
            return goodsList;
        }

        public String getFreeAdContent() {
            return freeAdContent;
        }

        public static class GoodsListBean {

            private String title;
            private String desc;
            /**
             * The two prices are kept as display text, while price is a number.
             */
            private String originalPrice;
            private String discountPrice;
            /**
             * Stays 0 when the key is missing, since Gson leaves an absent primitive at its
             * default.
             */
            private double price;
            private String activityDesc;
            /**
             * Stays false when the key is missing, for the same reason.
             */
            private boolean hasBuy;
            private String purchasedButtonText;
            private String appTitle;
            private String appContent;
            private String goodsId;

            public String getTitle() {
                return title;
            }

            public String getDesc() {
                return desc;
            }

            public String getOriginalPrice() {
                return originalPrice;
            }

            public String getDiscountPrice() {
                return discountPrice;
            }

            public double getPrice() {
                return price;
            }

            public String getActivityDesc() {
                return activityDesc;
            }

            public boolean isHasBuy() {
                return hasBuy;
            }

            public String getPurchasedButtonText() {
                return purchasedButtonText;
            }

            public String getAppTitle() {
                return appTitle;
            }

            public String getAppContent() {
                return appContent;
            }

            public String getGoodsId() {
                return goodsId;
            }
        }
    }
}
