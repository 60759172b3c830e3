/*
 * Eagerly created singleton that reads the login cookie stored under "cookie" in the private
 * "data" preferences.
 */
package com.tencent.game.service;

import android.content.Context;

public class UserManager {
    private static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * 登录用户的cookie，未登录为""
     */
    public String getCookie(Context context) {
        return context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("cookie", "");
    }
}
