package com.zendedor.tweb.http.Processor;

/**
 * Outcome of one request: state is the HTTP status (or -1/-2 on network failure), result the body
 * or error text, callType the request's "uri".
 */
public class HttpCallResult {
    private int state;
    private String result;
    private String callType;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }
}
