/*
 * Performs one URL-based HTTP call off the main thread and routes the outcome to an IHttpCallBack.
 * doInBackground hands url, body, method and iv to CallHttpRequest. onPostExecute, which AsyncTask
 * runs on the main thread, decides success or failure from the result's state and text, converting
 * the text with GsonUtil when a model class is set.
 */
package com.zendedor.tweb.http.asyn;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendedor.tweb.http.IHttpCallBack;
import com.zendedor.tweb.http.Processor.HttpCallResult;
import com.zendedor.tweb.http.net.CallHttpRequest;
import com.zendedor.tweb.utils.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonAsyncTask extends AsyncTask<Void, Void, HttpCallResult> {

    private String requestUrl;
    private String requestData;
    private Class modelClazz;
    private String requestModel;
    private String iv;

    private IHttpCallBack iCallBack;

    public CommonAsyncTask(String requestUrl, String requestData, String requestModel, IHttpCallBack iHttpCallBack, Class clazz) {

        this.requestUrl = requestUrl;
        this.requestData = requestData;
        this.iCallBack = iHttpCallBack;
        this.requestModel = requestModel;
        this.modelClazz = clazz;

    }

    @Override
    protected HttpCallResult doInBackground(Void... voids) {

        // Exceptions from CallHttpRequest are not caught in this method. A null result makes
        // onPostExecute return without calling back.
        return new CallHttpRequest().HttpURLConnontionRequest(requestUrl, requestData, requestModel, iv);

    }


    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(HttpCallResult s) {
        super.onPostExecute(s);
        if (s == null || null == iCallBack) {
            return;
        }
        // Only state 200 counts as success, and a 200 with empty text is still a failure. For
        // example, state 200 with result "" gives onFailed(type, "").
        if (s.getState() == 200) {
            try {
                if (!TextUtils.isEmpty(s.getResult())) {
                    if (modelClazz == null) {
                        iCallBack.onSuccess(s.getCallType(), s.getResult());
                    } else {
                        iCallBack.onSuccess(s.getCallType(), GsonUtil.getInstance().toModel(s.getResult(), modelClazz));
                    }
                } else {
                    iCallBack.onFailed(s.getCallType(), s.getResult());
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                iCallBack.onFailed(s.getCallType(), s.getResult());
            }
        } else {
            try {
                // Error bodies are converted with the same model class as success bodies. If that
                // conversion throws, the raw text goes to onFailed instead.
                if (!TextUtils.isEmpty(s.getResult())) {
                    iCallBack.onFailed(s.getCallType(), GsonUtil.getInstance().toModel(s.getResult(), modelClazz));
                } else {
                    iCallBack.onFailed(s.getCallType(), s.getResult());
                }
            } catch (Throwable throwable) {
                iCallBack.onFailed(s.getCallType(), s.getResult());
            }
        }


    }

    /**
     * Returns the uri field of a JSON request body, an empty string when that field is absent, or
     * an empty string when the text is not a JSON object.
     */
    private String getType(String param) {
        try {
            JSONObject json = new JSONObject(param);
            return json.optString("uri");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
