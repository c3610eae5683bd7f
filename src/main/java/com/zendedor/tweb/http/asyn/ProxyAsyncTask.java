/*
 * Runs a caller-supplied IdoInBackground on a worker thread and reports its HttpCallResult through
 * an IHttpCallBack. The optional first execute argument becomes the type string given to the
 * request. onPostExecute classifies the result much like CommonAsyncTask, but it always converts
 * success text with the model class and handles a conversion error differently.
 */
package com.zendedor.tweb.http.asyn;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendedor.tweb.http.IHttpCallBack;
import com.zendedor.tweb.http.Processor.HttpCallResult;
import com.zendedor.tweb.utils.GsonUtil;

public class ProxyAsyncTask extends AsyncTask<String, Void, HttpCallResult> {

    private IdoInBackground idoInBackground;
    private Class modelClazz;

    private String requestType;

    private IHttpCallBack iCallBack;

    /**
     * Starts empty and stays empty when the task is executed without arguments, as
     * HttpUrlConnectProcessor does, so the request then receives "".
     */
    private String type = "";

    public ProxyAsyncTask(IdoInBackground idoInBackground, IHttpCallBack iHttpCallBack, Class clazz, String requestType) {

        this.idoInBackground = idoInBackground;
        this.iCallBack = iHttpCallBack;
        this.modelClazz = clazz;
        this.requestType = requestType;

    }

    @Override
    protected HttpCallResult doInBackground(String... params) {
        if (params != null && params.length > 0) {
            type = params[0];
        }
        return idoInBackground.HttpCallResult(type);

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(HttpCallResult s) {
        super.onPostExecute(s);
        if (s == null || null == iCallBack) {
            return;
        }
        if (s.getState() == 200) {
            try {
                if (!TextUtils.isEmpty(s.getResult())) {
                    // Unlike CommonAsyncTask, there is no raw-string path for a null modelClazz;
                    // success text always goes through GsonUtil.
                    iCallBack.onSuccess(s.getCallType(), GsonUtil.getInstance().toModel(s.getResult(), modelClazz));
                } else {
                    iCallBack.onFailed(s.getCallType(), s.getResult());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed conversion of a 200 body, or an Exception thrown by the caller's first
                // onSuccess, leads to onSuccess again with the raw text rather than onFailed.
                iCallBack.onSuccess(s.getCallType(), s.getResult());
            }
        } else {
            try {
                if (!TextUtils.isEmpty(s.getResult())) {
                    iCallBack.onFailed(s.getCallType(), GsonUtil.getInstance().toModel(s.getResult(), modelClazz));
                } else {
                    iCallBack.onFailed(s.getCallType(), s.getResult());
                }
            } catch (Exception e) {
                iCallBack.onFailed(s.getCallType(), s.getResult());
            }
        }

    }
}
