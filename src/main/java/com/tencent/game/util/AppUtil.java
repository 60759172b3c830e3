/*
 * Shows a short toast through the App instance, which exists only after App.onCreate has run.
 */
package com.tencent.game.util;

import android.widget.Toast;

import com.tencent.game.App;

public class AppUtil {
    public static void showShortToast(String msg) {
        Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
