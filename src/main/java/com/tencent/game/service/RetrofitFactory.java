/*
 * Builds a new Retrofit service on each call from App's current base URL, so setBaseUrl affects
 * only services created afterwards.
 */
package com.tencent.game.service;

import com.tencent.game.App;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitFactory {
    public static <T> T get(Class<T> service) {
        String baseUrl = App.getBaseUrl();
        // Retrofit rejects a base URL without a trailing slash, so one is added here: a base
        // ending in /api becomes /api/. A null base throws at endsWith.
        if (!baseUrl.endsWith("/")) baseUrl += "/";
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(service);
    }
}
