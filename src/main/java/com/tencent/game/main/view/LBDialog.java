/*
 * Shows a titled AlertDialog at once from creat, with one confirm button whose click passes the
 * builder's context to the listener. The listener must be non-null, or the click throws.
 */
package com.tencent.game.main.view;

import android.app.AlertDialog;
import android.content.Context;

public class LBDialog {
    public interface OnConfirmListener {
        void onConfirm(Context context);
    }

    public static class BuildMessage {
        private final Context context;

        public BuildMessage(Context context) {
            this.context = context;
        }

        public void creat(String message, String title, OnConfirmListener listener) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("确定", (dialog, which) -> listener.onConfirm(context))
                    .show();
        }
    }
}
