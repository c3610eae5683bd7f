package com.zendedor.tweb.bean;

/**
 * Data of oneClickLogin: the app token and the phone number.
 */
public class OneClickLoginBean {
    private String token;
    private String number;

    public String getToken() {
        return token;
    }

    public String getNumber() {
        return number;
    }
}
