/*
 * Sends one HTTP request built from a JSON string and packs the status code and response text into
 * an HttpCallResult. HttpURLConnontionRequest takes the "uri" field as the path. It turns the
 * other fields into a query string for GET or a JSON body for POST, and attaches the stored token
 * and cookies. It then reads the reply and saves any Set-Cookie headers through putCookie. Cookies
 * pass between calls through the process-wide default CookieManager, and a per-instance failure
 * counter marks repeated unknown-host errors.
 */
package com.zendedor.tweb.http.net;

import android.text.TextUtils;

import com.zendedor.tweb.http.Processor.HttpCallResult;
import com.zendedor.tweb.http.Processor.HttpUrlConnectProcessor;
import com.zendedor.tweb.info.UserInfoManager;
import com.zendedor.tweb.utils.LogUtil;
import com.zendedor.tweb.utils.ToolUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class CallHttpRequest {
    /**
     * Counts failures since the last 200 reply; it lives on the instance, so each HttpApi object
     * keeps its own count, and only the unknown-host branch reads it.
     */
    private int errorCount = 0;

    /**
     * Returns a result in every case, because failures are caught and turned into a state code and
     * a message rather than thrown. requestData must be a JSON object string whose "uri" value is
     * appended to requestUrl, so requestUrl needs a trailing slash as HTTP_SERVICE_URL has.
     * rquestModel is compared case-sensitively with "GET" and "POST".
     */
    public HttpCallResult HttpURLConnontionRequest(String requestUrl, String requestData, String rquestModel, String callType, boolean isAddID) {
        HttpCallResult callResult = new HttpCallResult();
        try {
            // Runs before every request and replaces the process-wide default socket factory that
            // later HTTPS connections use.
            trustAllHttpsCertificates();
            JSONObject jo = new JSONObject(requestData);
            String calltype = jo.optString("uri");
            callResult.setCallType(calltype);
            // The path field is removed so it is sent neither as a parameter nor in the body.
            jo.remove("uri");
            String url;
            String dat;
            if (rquestModel.equals("GET")) {
                String region;
                // Each field becomes a URL-encoded query parameter, e.g. uri "list" with
                // {"page":1,"size":20} gives "list?page=1&size=20" and {"q":"a b"} gives "list?q=a+b".
                StringBuilder query = new StringBuilder();
                for (Iterator<String> keys = jo.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                            .append('=').append(URLEncoder.encode(jo.optString(key), "UTF-8"));
                }
                region = calltype + '?' + query;
                url = requestUrl + region;
                // For GET the logged request data is the path plus query, since there is no body.
                dat = region;
            } else {
                // Any method other than GET puts the path alone in the URL; the JSON of the
                // remaining fields is written only when the method is POST.
                url = requestUrl + calltype;
                dat = jo.toString();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            // Output has to be enabled before connect for POST to get a body stream; other methods
            // send no body.
            connection.setDoOutput(rquestModel.equals("POST"));
            connection.setRequestMethod(rquestModel);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("authorization", UserInfoManager.getInstance().getToken());
            // Every cookie held by the default CookieManager goes out in one Cookie header, joined
            // with semicolons.
            String mycookie = getCookie(url);
            connection.setRequestProperty("Cookie", mycookie);
            connection.setRequestProperty("apiversion", "");
            connection.setReadTimeout(HttpUrlConnectProcessor.REQUEST_HTTP_TIMEOUT);
            connection.setConnectTimeout(HttpUrlConnectProcessor.REQUEST_HTTP_TIMEOUT);
            connection.connect();
            if (rquestModel.equals("POST")) {
                OutputStream out = connection.getOutputStream();
                // getBytes uses the platform default charset for the JSON body.
                out.write(dat.getBytes());
                out.flush();
                out.close();
            }

            // The state is taken from the status code before the body is read, so callers see the
            // real code even for error replies.
            int responseCode = connection.getResponseCode();
            LogUtil.i("responseCode = " + responseCode + " requestUrl " + url + "  requestData  =  " + dat);
            callResult.setState(responseCode);
            // Only exactly 200 counts as success; other 2xx codes fall to the error branch. A
            // success clears the failure counter.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                errorCount = 0;
                InputStreamReader in = new InputStreamReader(connection.getInputStream());
                BufferedReader buffer = new BufferedReader(in);
                String inputLine = null;
                StringBuffer resultBuffer = new StringBuffer();
                // readLine drops line breaks, so a multi-line body is joined into one line.
                while ((inputLine = buffer.readLine()) != null) {
                    resultBuffer.append(inputLine);
                }
                callResult.setResult(resultBuffer.toString());
            } else {
                // On error the message comes from a custom Exception header, URL-decoded as UTF-8,
                // so "a%20b" becomes "a b"; without that header a fixed network-fault message is
                // used.
                String exception = connection.getHeaderField("Exception");
                if (!TextUtils.isEmpty(exception)) {
                    callResult.setResult(URLDecoder.decode(exception, "utf-8"));
                } else {
                    callResult.setResult("网络故障，请检查");
                }
            }
            LogUtil.i("HttpCallResult = " + callResult.getResult() + "  ");
            connection.disconnect();
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            // 保存响应头中的 cookie
            putCookie(url, headerFields);

        } catch (SocketTimeoutException e) {
            // A timeout leaves the state as it was and only sets the message and raises the
            // counter.
            errorCount++;
            callResult.setResult("请求超时，请稍候再试");
            e.printStackTrace();
        } catch (UnknownHostException e) {
            errorCount++;
            callResult.setState(-1);
            // The counter includes every failure type since the last success, so timeout, timeout,
            // another error and then an unknown host give errorCount 4 and state -2 instead of -1.
            if (errorCount >3){
                callResult.setState(-2);
            }
            callResult.setResult("网络故障，请检查");
            e.printStackTrace();
        } catch (Exception e) {
            errorCount++;
            callResult.setState(-1);
            callResult.setResult("网络故障，请检查");
            e.printStackTrace();
        }
        return callResult;
    }

    /**
     * Four-argument form: the fourth argument becomes callType and the last flag is false.
     */
    public HttpCallResult HttpURLConnontionRequest(String serverUrl, String param, String requestModel, String cipher) {
        return HttpURLConnontionRequest(serverUrl, param, requestModel, cipher, false);
    }

    /**
     * 将请求地址的cookie信息，保存到 CookieHandler 的默认实现(CookieManager)内部的 CookieStore 中。
     *
     * @param url      请求地址
     * @param cookiMap 请求地址起响应头信息
     * @throws Exception
     */
    public void putCookie(String url, Map<String, List<String>> cookiMap) throws Exception {
        // Relies on a CookieManager having been installed as the default cookie handler.
        CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
        URI uri = new URI(url);
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        List<String> cookies = new ArrayList<String>();
        // Only Set-Cookie values are passed on; when the reply has none, an empty list is stored,
        // which adds nothing to the store.
        if (cookiMap.get("Set-Cookie") != null) {
            cookies.addAll(cookiMap.get("Set-Cookie"));
        }
        headers.put("Set-Cookie", cookies);
        //CookieManager内部有CookieStore， 将cookie信息保存到 CookieStore中,
        cookieManager.put(uri, headers);
    }

    /**
     * 获取 CookieStore 中保存的全部 cookie
     *
     * @param url 请求地址
     * @return
     * @throws URISyntaxException
     */
    private String getCookie(String url) throws URISyntaxException {
        // CookieManager.getDefault is the inherited CookieHandler.getDefault, so this reads the
        // same store that putCookie writes.
        CookieManager cookieManager = (CookieManager) CookieManager.getDefault();
        CookieStore cookieStore = cookieManager.getCookieStore();

        //cookie的格式 key = value；key1 = value1; key2 = value2..
        StringBuilder builder = new StringBuilder();
        // Every stored cookie is used, whatever its domain or path.
        List<HttpCookie> cookies = cookieStore.getCookies();
        for (HttpCookie cookie : cookies) {
            //cookie的格式 key = value
            builder.append(cookie);
            //添加分号，表示分割不同的cookie
            builder.append(";");
        }

        String rel = null;
        // Trims the trailing semicolon, so two cookies give "a=1;b=2;" and then "a=1;b=2"; an
        // empty store gives an empty string.
        if (!TextUtils.isEmpty(builder.toString()) && builder.length() > 0) {
            rel = builder.substring(0, builder.length() - 1);
        } else {
            rel = builder.toString();
        }
        return rel;
    }


    /**
     * Builds a TLS context with the default key and trust managers and installs its factory,
     * wrapped in Tls12SocketFactory, as the default for later HTTPS connections; any failure is
     * printed and the previous factory stays.
     */
    private static void trustAllHttpsCertificates() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts an optional sign followed by any number of digits with no length limit, so "-12" and
     * "+7" match and "1.5" does not; because digits are optional, a lone sign also matches.
     */
    public static boolean isInteger(String numstr) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(numstr).matches();
    }

    /**
     * Returns the "uri" field, or an empty string when that field is absent or param is not a JSON
     * object.
     */
    private String getType(String param) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(param);
            String calltype = jo.optString("uri");
            return calltype;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns a two-element array: url with "1" and the ToolUtil.getHttpIv value appended, then
     * that same value, so both entries use one call's result.
     */
    public static String[] getIvUrl(String url) {
        String httpIv = ToolUtil.getHttpIv();
        return new String[]{url + "1" + httpIv, httpIv};
    }

}
