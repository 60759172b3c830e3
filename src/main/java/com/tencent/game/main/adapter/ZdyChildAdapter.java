/*
 * Reads query parameters out of a URL string; getKind returns the firstKind value, or null when
 * the link has none.
 */
package com.tencent.game.main.adapter;

import android.net.Uri;

public class ZdyChildAdapter {
    /**
     * 链接中参数 name 的值
     */
    public static String getReg(String url, String name) {
        return Uri.parse(url).getQueryParameter(name);
    }

    /**
     * 链接的游戏类别（firstKind）
     */
    public static String getKind(String url) {
        return getReg(url, "firstKind");
    }
}
