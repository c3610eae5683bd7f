package com.zendedor.tweb.http.net;

import com.zendedor.tweb.http.Processor.HttpCallResult;
import com.zendedor.tweb.http.ReqMsgUtil;
import com.zendedor.tweb.http.host.URLConfig;

public class HttpApi extends CallHttpRequest {
    /**
     * Posts the aliPayOrder request to the service base URL; the empty fourth argument becomes
     * callType.
     */
    public HttpCallResult aliPay(String orderSn){
        String mBaseUri = URLConfig.HTTP_SERVICE_URL;
        String param = ReqMsgUtil.getInstance().aliPayOrder(orderSn);
        String post = "POST";
        String iv = "";
        return HttpURLConnontionRequest(mBaseUri,param,post,iv);
    }
}
