/*
 * WebView with JavaScript enabled. Its own WebViewClient passes page-finished and load-error
 * events to a list of OnWebStateListener objects, calling them in registration order after the
 * default handling. Setting a different WebViewClient on this view replaces the forwarding client,
 * and then no listener is called.
 */
package com.tencent.game.view.webview;

import android.content.Context;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

public class YbWebView extends WebView {
    public interface OnShowBrowser {
        void show(String url);
    }

    public interface OnWebStateListener {
        void onPageFinish(WebView view, String url);

        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);
    }

    /**
     * Both forwarding callbacks read this list, and listeners are never removed from it.
     */
    private final ArrayList<OnWebStateListener> onWebStateListeners = new ArrayList<>();

    public YbWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                for (OnWebStateListener listener : onWebStateListeners) {
                    listener.onPageFinish(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                for (OnWebStateListener listener : onWebStateListeners) {
                    listener.onReceivedError(view, request, error);
                }
            }
        });
    }

    /**
     * 添加页面状态监听，已有的监听保留
     */
    public void setOnWebStateListeners(ArrayList<OnWebStateListener> listeners) {
        // Passing the same listener twice makes it fire twice for each event.
        onWebStateListeners.addAll(listeners);
    }
}
