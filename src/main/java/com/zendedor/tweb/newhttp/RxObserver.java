/*
 * Base RxJava observer for BaseBean responses. A code of 200 passes the inner data to onSuccess;
 * any other code passes the server message to onError(String). Transport and parsing failures
 * arrive in onError(Throwable) and are reduced to a single user-facing message, mapped the same
 * way as in OtherRxObserver. Subclasses implement onSuccess, onError(String) and onDisposable.
 */
package com.zendedor.tweb.newhttp;

import com.zendedor.tweb.DongHeApplication;
import com.zendedor.tweb.bean.BaseBean;
import com.zendedor.tweb.utils.LogUtil;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;

/**
 * 联网请求的参数封装了一层，返回预处理
 *
 * @param <T>
 */
public abstract class RxObserver<T> implements Observer<BaseBean<T>> {

    @Override
    public void onSubscribe(Disposable d) {
        //注册订阅
        onDisposable(d);
    }

    @Override
    public void onNext(BaseBean<T> model) {
        // The catch also covers exceptions thrown by the subclass's onSuccess or onError handlers
        // and reports their message through onError(String).
        try {
            //服务器返回来的状态码（成功）
            if (model.getCode() == 200) {
                //成功
                if (model.getData() == null) {
                    // Both branches call onSuccess with the data, so with code 200 a null data
                    // field reaches the subclass as null.
                    onSuccess(model.getData());
                } else {
                    onSuccess(model.getData());
                }

            } else {
                //失败
                String msg;
                // Falls back to a fixed failure text when the server sends no message; for
                // example, code 500 with a null msg gives the default text.
                if (model.getMsg() != null) {
                    msg = model.getMsg();
                } else {
                    msg = "请求失败";
                }
                LogUtil.e(msg);
                onError(msg);

            }
        } catch (Exception e) {
            //错误异常
            onError(e.getMessage());
            LogUtil.e(e.getMessage());
        }
    }


    @Override
    public void onError(Throwable e) {
        String msg = "";
        String errMsg = e.getMessage();
        LogUtil.e(e.getClass() + "　Message:" + errMsg);

        // Connectivity is tested before the exception type, so any failure while offline maps to
        // the no-network message.
        if (!NetWorkUtil.isNetAvailable(DongHeApplication.getInstance())) {
            //无网络
            msg = "网络不可用,请检查你的网络";
        } else if (e instanceof SocketTimeoutException) {
            //请求超时
            msg = "请求超时,请稍后再试";
        } else if (e instanceof ConnectException) {
            //连接异常
            msg = "连接异常,请稍后再试";
        } else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            if (httpException.code() == 401) {
                //登录失效
                msg = "登录失效，请重新登录!";
            } else if (httpException.code() == 102) {
                // HTTP 102 shows the response's reason phrase. Any status other than 401 or 102
                // falls to the server-busy text.
                msg = httpException.message();
            } else {
                //其他原因
                msg = "服务器繁忙,请稍后再试";
            }
        } else if (e instanceof JsonSyntaxException) {
            msg = "数据解析错误";
        } else {
            //其他原因
            msg = "网络访问错误,请稍后再试";
        }

        //错误异常
        onError(msg);
    }

    //完成监听
    @Override
    public void onComplete() {

    }


    /**
     * 处理服务器返回的数据
     *
     * @param data
     */
    public abstract void onSuccess(T data);

    public void onSuccess(T data, String msg) {
    }

    public void onError(int codeState, String msg) {
    }


    //出现异常的情况
    public abstract void onError(String errorMsg);

    //注册订阅
    public abstract void onDisposable(Disposable d);

}
