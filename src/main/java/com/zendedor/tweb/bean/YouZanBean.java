package com.zendedor.tweb.bean;

/**
 * Shop session from loginOrRegister: the cookie to sync and the shop open id.
 */
public class YouZanBean extends BaseBean<YouZanBean.Data> {
    public static class Data {
        private String cookieKey;
        private String cookieValue;
        private String yzOpenId;

        public String getCookieKey() {
            return cookieKey;
        }

        public String getCookieValue() {
            return cookieValue;
        }

        public String getYzOpenId() {
            return yzOpenId;
        }
    }
}
