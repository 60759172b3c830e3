/*
 * Shared test helpers plus a runner method. idleUntil and idle pump Robolectric's main looper
 * while background requests finish, and webView and browserButton find views by child position.
 * start launches the local API server, builds the activity's Intent from system properties, stores
 * a cookie, waits for loading to end and prints what the screen shows.
 */
package com.tencent.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import apiserver.ApiServer;
import com.sun.net.httpserver.HttpServer;
import com.tencent.game.common.activity.CommonWebViewActivity;
import com.tencent.game.common.view.WebViewWithProgressBarView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start command's launcher, no test of the suite: the stand-in API server on -Dport (8085), then the screen
 * with each -Dextra.NAME=VALUE as an Intent extra ("true"/"false" as booleans), -Dcookie as the stored login
 * cookie; prints what the screen then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** Idles the main looper until done, 10 s at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10000 ms; on timeout the method simply returns and the caller's
        // assertions report the failure.
        long deadline = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // The 20 ms sleep gives background threads time to post results, which the next idle
            // runs; a 300 ms response takes about 15 rounds.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper until no loading dialog shows. */
    public static void idle() throws InterruptedException {
        idleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Done when the latest dialog is not a showing ProgressDialog, which matches
            // RequestObserver: it shows one while a request runs and dismisses it on result or
            // error.
            return !(dialog instanceof ProgressDialog && dialog.isShowing());
        });
    }

    public static WebViewWithProgressBarView webView(CommonWebViewActivity activity) {
        // Relies on the WebViewWithProgressBarView being the first child of R.id.layout.
        return (WebViewWithProgressBarView) ((ViewGroup) activity.findViewById(R.id.layout)).getChildAt(0);
    }

    public static View browserButton(Activity activity) {
        // Index 1 is the browser button because LBTitleHeadView adds its title first.
        return ((ViewGroup) activity.findViewById(R.id.lb_head_view)).getChildAt(1);
    }

    @Test
    public void start() throws Exception {
        HttpServer server = ApiServer.start(Integer.getInteger("port", 8085));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class);
        for (String name : System.getProperties().stringPropertyNames()) {
            String value = System.getProperty(name);
            // Only properties with the "extra." prefix become extras; substring(6) strips those
            // six characters, so extra.NAME becomes the key NAME.
            if (!name.startsWith("extra.")) continue;
            // Only the exact lowercase strings become booleans, so "TRUE" stays a string.
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(name.substring(6), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(name.substring(6), value);
            }
        }
        // Mode 0 is MODE_PRIVATE; when no -Dcookie is given, an empty cookie is stored.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit()
                .putString("cookie", System.getProperty("cookie", "")).commit();
        CommonWebViewActivity activity = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        idle();
        ShadowWebView web = shadowOf(webView(activity).getWebView());
        System.out.println("url: " + web.getLastLoadedUrl());
        if (web.getLastLoadData() != null) System.out.println("html: " + web.getLastLoadData().data);
        if (web.getLastLoadDataWithBaseURL() != null) {
            System.out.println("html at " + web.getLastLoadDataWithBaseURL().baseUrl + ": "
                    + web.getLastLoadDataWithBaseURL().data);
        }
        System.out.println("browser button: " + (browserButton(activity).isShown() ? "shown" : "hidden"));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + (dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage() : null));
        server.stop(0);
    }
}
