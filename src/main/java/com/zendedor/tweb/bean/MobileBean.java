package com.zendedor.tweb.bean;

/**
 * Reply of the carrier number check: result 0 is success, then mobile holds the number.
 */
public class MobileBean {
    private int result;
    private String errmsg;
    private String mobile;

    public int getResult() {
        return result;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getMobile() {
        return mobile;
    }
}
