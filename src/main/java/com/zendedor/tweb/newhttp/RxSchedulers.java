package com.zendedor.tweb.newhttp;

import com.zendedor.tweb.bean.BaseBean;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs the request on the io scheduler and delivers the result on the main thread.
 */
public class RxSchedulers {

    public static <T> ObservableTransformer<BaseBean<T>, BaseBean<T>> io_main() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** The same for responses that are not wrapped in BaseBean. */
    public static <T> ObservableTransformer<T, T> io_mains() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
