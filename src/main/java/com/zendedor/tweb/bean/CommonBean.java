package com.zendedor.tweb.bean;

/**
 * Reply that carries only a result code and a message.
 */
public class CommonBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
