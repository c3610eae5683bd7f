/*
 * Custom request run on ProxyAsyncTask's worker thread; its returned result decides which callback
 * fires.
 */
package com.zendedor.tweb.http.asyn;

import com.zendedor.tweb.http.Processor.HttpCallResult;

public interface IdoInBackground {

     HttpCallResult HttpCallResult(String type);

}
