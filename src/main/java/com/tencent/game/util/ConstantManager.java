/*
 * Eager singleton whose getBaseUrl returns App's current base URL, so it reflects any earlier
 * setBaseUrl call.
 */
package com.tencent.game.util;

import android.content.Context;

import com.tencent.game.App;

public class ConstantManager {
    private static final ConstantManager instance = new ConstantManager();

    public static ConstantManager getInstance() {
        return instance;
    }

    public String getBaseUrl(Context context) {
        return App.getBaseUrl();
    }
}
