/*
 * Holds process-wide state: the Application instance, set once onCreate runs, and a base URL that
 * starts at the build's DOMAIN constant and can be replaced at runtime through setBaseUrl.
 */
package com.tencent.game;

import android.app.Application;

public class App extends Application {
    private static App instance;
    private static String baseUrl = BuildConfig.DOMAIN;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }
}
