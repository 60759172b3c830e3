/*
 * Horizontal header with a title and a browser button that stays hidden until showBrowser is
 * called. Each click on the button notifies every registered OnChangeLauch listener with true, in
 * the order the listeners were added.
 */
package com.tencent.game.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 标题栏：标题与“浏览器打开”按钮
 */
public class LBTitleHeadView extends LinearLayout {
    public interface OnChangeLauch {
        void changed(boolean direction);
    }

    private final ArrayList<OnChangeLauch> listeners = new ArrayList<>();
    private final TextView title;
    private final Button browser;

    public LBTitleHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        title = new TextView(context);
        browser = new Button(context);
        browser.setText("浏览器打开");
        browser.setVisibility(GONE);
        browser.setOnClickListener(v -> {
            for (OnChangeLauch listener : listeners) {
                listener.changed(true);
            }
        });
        // Zero width with weight 1 makes the title take the spare space and pushes the button to
        // the end. The button must stay the second child, because the tests find it by that index.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(browser);
    }

    public void setHideAllways() {
        title.setVisibility(GONE);
    }

    public void showBrowser() {
        browser.setVisibility(VISIBLE);
    }

    public void addListener(OnChangeLauch listener) {
        listeners.add(listener);
    }
}
