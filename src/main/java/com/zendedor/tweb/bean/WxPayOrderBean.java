/*
 * Reply wrapper whose data carries seven payment parameters. Only getters exist, so every value
 * comes from the parsed reply.
 */
package com.zendedor.tweb.bean;

/**
 * WeChat pay parameters from wxPayOrder, sent to WeChat as a PayReq.
 */
public class WxPayOrderBean extends BaseBean<WxPayOrderBean.Data> {
    /**
     * Field names must match the reply's JSON keys, since nothing here maps them otherwise. Each
     * is a String, timeStamp included, and is passed on unchanged.
     */
    public static class Data {
        private String appId;
        private String partnerId;
        private String prepayId;
        private String nonceStr;
        private String timeStamp;
        private String packageValue;
        private String sign;

        public String getAppId() {
            return appId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getSign() {
            return sign;
        }
    }
}
