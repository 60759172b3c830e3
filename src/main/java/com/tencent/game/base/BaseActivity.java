/*
 * Base Activity that gives subclasses itself as mContext; the field stays null until onCreate has
 * run.
 */
package com.tencent.game.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class BaseActivity extends Activity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }
}
