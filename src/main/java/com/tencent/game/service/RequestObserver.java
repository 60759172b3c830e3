/*
 * Runs an RxJava request on the io scheduler and delivers its value or error on the main thread,
 * showing a ProgressDialog while it runs.
 */
package com.tencent.game.service;

import android.app.Activity;
import android.app.ProgressDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RequestObserver {
    public interface onNext<T> {
        void onNext(T t);
    }

    public interface onError {
        void onError(Throwable e);
    }

    /**
     * 请求期间显示加载框，结果回到主线程
     */
    public static <T> void buildRequest(Observable<T> observable, onNext<T> next, onError error,
                                        Activity activity, String message) {
        // The dialog is shown before subscribing, so this must be called on the main thread. Both
        // the value path and the error path dismiss it before calling back, and the test helper
        // idle waits for it to close.
        ProgressDialog dialog = ProgressDialog.show(activity, null, message);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    dialog.dismiss();
                    next.onNext(t);
                }, e -> {
                    dialog.dismiss();
                    error.onError(e);
                });
    }
}
