package com.zendedor.tweb.bean;

/**
 * Reply of relevance (binding the phone to the WeChat account): the app token.
 */
public class RelevanceBean extends BaseBean<RelevanceBean.Data> {
    public static class Data {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
