package com.zendedor.tweb.bean;

/**
 * Reply of relevance (binding the phone to the WeChat account): the app token.
 */
public class RelevanceBean {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
