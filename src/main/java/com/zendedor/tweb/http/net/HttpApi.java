/*
 * Payment endpoint built on CallHttpRequest: aliPay POSTs the order request made by ReqMsgUtil to
 * the service base URL, and that request's "uri" field picks the path.
 */
package com.zendedor.tweb.http.net;

import com.zendedor.tweb.http.Processor.HttpCallResult;
import com.zendedor.tweb.http.ReqMsgUtil;
import com.zendedor.tweb.http.host.URLConfig;

public class HttpApi extends CallHttpRequest {
    public HttpCallResult aliPay(String orderSn){
        return HttpURLConnontionRequest(URLConfig.HTTP_SERVICE_URL, ReqMsgUtil.getInstance().aliPayOrder(orderSn), "POST", "");
    }
}
