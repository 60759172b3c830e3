/*
 * Stacks a horizontal progress bar above a YbWebView and joins them through a WebChromeClient that
 * drives the bar and passes file-chooser requests to the host Activity. The host must later
 * deliver the chooser's result through the callback kept in fileValueCallback. lastUrl is shared
 * state written by loadUrl and, once setOnWebStateListener has been called, by every finished
 * page, so the host can read the page now shown. loadUrl can also hand the URL to an OnShowBrowser
 * when the caller does not want it kept in this view.
 */
package com.tencent.game.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tencent.game.view.webview.YbWebView;

import java.util.ArrayList;

/**
 * 带进度条的 WebView
 */
public class WebViewWithProgressBarView extends LinearLayout {
    private final ProgressBar progressBar;
    private final YbWebView webView;
    private Activity activity;
    private YbWebView.OnShowBrowser showBrowser;
    private ValueCallback<Uri[]> fileValueCallback;
    private String lastUrl;

    public WebViewWithProgressBarView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        webView = new YbWebView(context);
        addView(progressBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Example: 40 shows the bar at 40%, and 100 hides it; a new navigation that
                // reports less than 100 shows it again.
                progressBar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Kept until the host receives the chooser's result; setActivity must have been
                // called first, because the chooser is started from that Activity with request
                // code 1001.
                fileValueCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                activity.startActivityForResult(Intent.createChooser(intent, null), 1001);
                // Returning true tells the WebView the request is handled here, so the stored
                // callback has to be answered later.
                return true;
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public YbWebView getWebView() {
        return webView;
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    /**
     * 记录最后加载完成的页面
     */
    public void setOnWebStateListener() {
        ArrayList<YbWebView.OnWebStateListener> listeners = new ArrayList<>();
        // Each call adds another listener, because YbWebView keeps the ones registered earlier.
        listeners.add(new YbWebView.OnWebStateListener() {
            @Override
            public void onPageFinish(WebView view, String url) {
                lastUrl = url;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        });
        webView.setOnWebStateListeners(listeners);
    }

    public void setShowBrowser(YbWebView.OnShowBrowser showBrowser) {
        this.showBrowser = showBrowser;
    }

    public void loadUrl(String url, boolean openWithSelfWebView) {
        lastUrl = url;
        webView.loadUrl(url);
        // The URL is loaded in this view even when it is also passed on to the browser callback.
        if (!openWithSelfWebView && showBrowser != null) {
            showBrowser.show(url);
        }
    }

    public void loadData(String html) {
        webView.loadData(html, "text/html; charset=UTF-8", null);
    }

    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public ValueCallback<Uri[]> getFileValueCallback() {
        return fileValueCallback;
    }

    public String getLastUrl() {
        return lastUrl;
    }

    /**
     * 第三方充值页面：允许 js 打开窗口
     */
    public void enablePayFunction() {
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }
}
