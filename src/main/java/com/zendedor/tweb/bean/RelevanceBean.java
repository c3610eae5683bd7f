package com.zendedor.tweb.bean;

/**
 * Reply of relevance (binding the phone to the WeChat account): the app token. The WeChat login
 * (wxLoginCode) answers in the same shape, with the WeChat open id and the bound phone.
 */
public class RelevanceBean extends BaseBean<RelevanceBean.Data> {
    public static class Data {
        private String token;
        private String openId;
        private String phone;

        public String getToken() {
            return token;
        }

        public String getOpenId() {
            return openId;
        }

        public String getPhone() {
            return phone;
        }
    }
}
