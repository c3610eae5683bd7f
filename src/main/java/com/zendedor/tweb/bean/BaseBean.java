package com.zendedor.tweb.bean;

/**
 * The API server's reply shape: code (200 is success), msg and the payload data.
 */
public class BaseBean<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
