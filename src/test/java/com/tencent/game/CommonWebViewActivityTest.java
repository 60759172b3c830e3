/*
 * Robolectric tests that start CommonWebViewActivity with chosen Intent extras and check, through
 * shadows, what its WebView loads, which dialogs, toasts and started activities follow, and how
 * settings and window flags end up. Each test gets its own local HTTP API server on a free port,
 * and passing its address as EXTRA_BASE_URL points game-URL requests at it. Helpers from Start
 * wait on the main looper and the loading dialog, and they find the WebView and the browser button
 * by their position in the layout.
 */
package com.tencent.game;

import static com.tencent.game.Start.browserButton;
import static com.tencent.game.Start.idle;
import static com.tencent.game.Start.idleUntil;
import static com.tencent.game.Start.webView;
import static com.tencent.game.common.activity.CommonWebViewActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import apiserver.ApiServer;
import com.sun.net.httpserver.HttpServer;
import com.tencent.game.common.activity.CommonWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.Permission;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommonWebViewActivityTest.ShadowFileChooserParams.class)
public class CommonWebViewActivityTest {
    /**
     * Page URL that the tests only compare against what the WebView shadow records.
     */
    private static final String PAGE = "https://game.example/play";
    private HttpServer server;
    /**
     * Base address of this test's server, including the port it was given.
     */
    private String api;

    /** The host's part: without a WebView provider the framework can't parse the chooser's result. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        public static Uri[] parseResult(int resultCode, Intent intent) {
            // The result code is ignored. A null Intent gives null, and any other Intent gives a
            // one-element array holding its data Uri, which is how the picked file reaches the
            // page's callback.
            return intent == null ? null : new Uri[]{intent.getData()};
        }
    }

    @Before
    public void startApi() throws Exception {
        // Port 0 lets the system choose a free port, which the next line reads back.
        server = ApiServer.start(0);
        api = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopApi() {
        server.stop(0);
    }

    private static Intent intent(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class).putExtra(URL, url);
    }

    private static ActivityController<CommonWebViewActivity> controller(Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible before the
        // test inspects it.
        return Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup();
    }

    private static CommonWebViewActivity start(Intent intent) throws InterruptedException {
        CommonWebViewActivity activity = controller(intent).get();
        // Waits out any loading dialog, so loads driven by the API have finished before the
        // assertions run.
        idle();
        return activity;
    }

    private static WebView web(CommonWebViewActivity activity) {
        return webView(activity).getWebView();
    }

    private static String loaded(CommonWebViewActivity activity) {
        // Only loadUrl calls are recorded here; a page given only through loadData leaves this
        // null, as the pg case checks.
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    private static String redirect(String liveCode) {
        // liveCode picks the game; gameType 5 and firstKind 2 come back in the expected API URL as
        // gameType=5 and kind=2.
        return "https://h5.example/liveRedirect.html?liveCode=" + liveCode + "&gameType=5&firstKind=2";
    }

    private static Intent startedBrowser(CommonWebViewActivity activity) throws InterruptedException {
        // If the click path calls System.exit, this manager turns the exit into a
        // SecurityException so the test process keeps running. Every other permission check
        // passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            browserButton(activity).performClick();
            idle();
        } catch (SecurityException exited) {
        } finally {
            // The manager is removed in finally, so later tests run without it.
            System.setSecurityManager(null);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensPageWithLoginCookieOnBaseUrl() throws Exception {
        // commit() writes synchronously, so the cookie is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("cookie", "token=abc;uid=7").commit();
        CommonWebViewActivity activity = start(intent(PAGE).putExtra(IS_SET_COOKIE, true)
                .putExtra(OPEN_WITH_SELF_WEB_VIEW, true).putExtra(EXTRA_BASE_URL, "https://api.example"));
        assertEquals(PAGE, loaded(activity));
        // The stored "token=abc;uid=7" is expected on the EXTRA_BASE_URL host and is read back
        // with "; " separators.
        assertEquals("token=abc; uid=7", CookieManager.getInstance().getCookie("https://api.example"));
        // With OPEN_WITH_SELF_WEB_VIEW set, no hint dialog appears and the browser button stays
        // hidden.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, browserButton(activity).getVisibility());
    }

    @Test
    public void liveRedirectLoadsTheGameUrlFromTheApi() throws Exception {
        Intent intent = intent(redirect("ag")).putExtra(EXTRA_BASE_URL, api).putExtra(OPEN_WITH_SELF_WEB_VIEW, true);
        assertEquals(api + "/game/ag?gameType=5&kind=2", loaded(start(intent)));

        // The same Intent is reused, and putExtra replaces URL, so only the liveCode changes
        // between cases.
        CommonWebViewActivity pg = start(intent.putExtra(URL, redirect("pg")));
        // For pg the response is loaded as HTML through loadData and contains the game URL, while
        // nothing goes through loadUrl.
        assertTrue(shadowOf(web(pg)).getLastLoadData().data.contains(api + "/game/pg?gameType=5&kind=2"));
        assertNull(loaded(pg));

        // An empty liveCode loads nothing and shows the link-error toast.
        assertNull(loaded(start(intent.putExtra(URL, redirect("")))));
        assertEquals("游戏链接错误！", ShadowToast.getTextOfLatestToast());

        // With the server down the request fails, so the activity is expected to load the redirect
        // link itself and show the fetch-failure toast.
        server.stop(0);
        assertEquals(redirect("ag"), loaded(start(intent.putExtra(URL, redirect("ag")))));
        assertEquals("游戏链接获取失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsGivenHtml() throws Exception {
        CommonWebViewActivity activity = start(intent(null).putExtra(HTML, "<p>你好</p>")
                .putExtra(HTML_WITH_BASE_URL, "https://h5.example"));
        // loadDataWithBaseURL is used when HTML_WITH_BASE_URL is given, and the base comes back
        // with a trailing slash added.
        assertEquals("https://h5.example/", shadowOf(web(activity)).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<p>你好</p>", shadowOf(web(activity)).getLastLoadDataWithBaseURL().data);

        // Without a base URL the same HTML goes through plain loadData.
        assertEquals("<p>你好</p>", shadowOf(web(start(intent(null).putExtra(HTML, "<p>你好</p>")))).getLastLoadData().data);
    }

    @Test
    public void offersTheBrowserWithAHintTheFirstTime() throws Exception {
        CommonWebViewActivity activity = start(intent(PAGE));
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        // On a first visit without OPEN_WITH_SELF_WEB_VIEW, a hint dialog mentions the browser
        // option.
        assertTrue(shadowOf(hint).getMessage().toString().contains("浏览器打开"));
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the hint stores web_view_first_in=false in the "data" preferences and shows
        // the button.
        assertFalse(activity.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("web_view_first_in", true));
        assertEquals(View.VISIBLE, browserButton(activity).getVisibility());

        // EXTRA_NOT_SHOW_BROWSER_ICON or SHOW_BROWSER_ICON=false keeps the button hidden, while
        // IS_FORCE_SHOW_BROWSER shows it even in the activity's own WebView.
        assertEquals(View.GONE, browserButton(start(intent(PAGE).putExtra(EXTRA_NOT_SHOW_BROWSER_ICON, true))).getVisibility());
        assertEquals(View.GONE, browserButton(start(intent(PAGE).putExtra(SHOW_BROWSER_ICON, false))).getVisibility());
        assertEquals(View.VISIBLE, browserButton(start(intent(PAGE).putExtra(OPEN_WITH_SELF_WEB_VIEW, true)
                .putExtra(IS_FORCE_SHOW_BROWSER, true))).getVisibility());
    }

    @Test
    public void opensTheGameInTheBrowser() throws Exception {
        CommonWebViewActivity bbin = start(intent(redirect("bbin")).putExtra(EXTRA_BASE_URL, api));
        // For bbin the browser button opens the game URL fetched from the server in an ACTION_VIEW
        // Intent.
        Intent browser = startedBrowser(bbin);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(api + "/game/bbin?gameType=5&kind=2", browser.getDataString());

        CommonWebViewActivity page = start(intent(PAGE));
        // Simulates a later page finishing. The browser then gets that last finished URL, unless
        // OPENINITURL asks for the initial one.
        shadowOf(web(page)).getWebViewClient().onPageFinished(web(page), PAGE + "/next");
        assertEquals(PAGE + "/next", startedBrowser(page).getDataString());
        assertEquals(PAGE, startedBrowser(start(intent(PAGE).putExtra(OPENINITURL, true))).getDataString());
    }

    @Test
    public void longPressSavesImagesAndCopiesLinks() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 RGB PNG served at /p.png gives the save path a real image to download.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        server.createContext("/p.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        CommonWebViewActivity activity = start(intent(PAGE).putExtra(OPEN_WITH_SELF_WEB_VIEW, true));
        assertEquals("图片保存成功", longPressImage(activity, api + "/p.png"));
        // The first recorded insert targets the MediaStore external images URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());

        server.stop(0);
        // Clearing the toasts is needed because longPressImage waits for any toast, and the
        // earlier success toast would end that wait at once.
        ShadowToast.reset();
        assertEquals("保存失败", longPressImage(activity, api + "/p.png"));

        // A long press on a link is expected to copy its URL to the clipboard and confirm with a
        // toast.
        shadowOf(web(activity)).setHitTestResult(shadowOf(web(activity)).createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, PAGE));
        shadowOf(web(activity)).getOnLongClickListener().onLongClick(web(activity));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    private static String longPressImage(CommonWebViewActivity activity, String url) throws InterruptedException {
        // Sets the hit-test result so the long-click listener sees an image at url.
        shadowOf(web(activity)).setHitTestResult(shadowOf(web(activity)).createHitTestResult(
                WebView.HitTestResult.IMAGE_TYPE, url));
        shadowOf(web(activity)).getOnLongClickListener().onLongClick(web(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否保存当前图片？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls for up to 10 s for a toast, since the save result may come after the click
        // returns; if none appears, null is returned.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void downloadsOpenInTheBrowser() throws Exception {
        CommonWebViewActivity activity = start(intent(PAGE).putExtra(OPEN_WITH_SELF_WEB_VIEW, true));
        // A download request, here an .apk link, is expected to open in an external viewer through
        // ACTION_VIEW.
        shadowOf(web(activity)).getDownloadListener().onDownloadStart(PAGE + ".apk", "", "", "", 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(PAGE + ".apk", intent.getDataString());
    }

    @Test
    public void deviceCheckEndsTheScreenOrToastsTheFailure() throws Exception {
        // With the "device" extra set, the page reports its check through securityCheckCallback on
        // the "context" JavaScript interface.
        Intent intent = intent(PAGE).putExtra(OPEN_WITH_SELF_WEB_VIEW, true).putExtra("device", true);
        CommonWebViewActivity passed = start(intent);
        callback(passed, "0", "ok");
        // Status "0" finishes the activity with RESULT_OK, an int status of 0 and the message as
        // extras.
        assertTrue(passed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(passed).getResultCode());
        assertEquals(0, shadowOf(passed).getResultIntent().getIntExtra("status", -1));
        assertEquals("ok", shadowOf(passed).getResultIntent().getStringExtra("message"));

        CommonWebViewActivity failed = start(intent);
        callback(failed, "2", "设备异常");
        // Another status, here "2", keeps the screen open and toasts the message after a failure
        // prefix.
        assertFalse(failed.isFinishing());
        assertEquals("验证失败：设备异常", ShadowToast.getTextOfLatestToast());
    }

    private static void callback(CommonWebViewActivity activity, String status, String message) throws Exception {
        // The registered object is only known as Object here, so its method is found and called by
        // reflection; setAccessible allows the call even if the class is not public.
        Object context = shadowOf(web(activity)).getJavascriptInterface("context");
        java.lang.reflect.Method method = context.getClass().getMethod("securityCheckCallback", String.class, String.class);
        method.setAccessible(true);
        method.invoke(context, status, message);
        // Lets the posted outcome, such as finishing or a toast, run before the test checks it.
        idle();
    }

    @Test
    public void addStyleSetsTheViewAndRunsAfterEveryPage() throws Exception {
        CommonWebViewActivity activity = start(intent(PAGE).putExtra(OPEN_WITH_SELF_WEB_VIEW, true)
                .putExtra(ADD_STYLE, "javascript:style()"));
        WebSettings settings = web(activity).getSettings();
        // ADD_STYLE is expected to give a 350% text zoom, no built-in zoom controls, a
        // narrow-column layout, a wide viewport and one reload.
        assertEquals(350, settings.getTextZoom());
        assertFalse(settings.getBuiltInZoomControls());
        assertEquals(WebSettings.LayoutAlgorithm.NARROW_COLUMNS, settings.getLayoutAlgorithm());
        assertTrue(settings.getUseWideViewPort());
        assertEquals(1, shadowOf(web(activity)).getReloadInvocations());

        shadowOf(web(activity)).getWebViewClient().onPageFinished(web(activity), PAGE + "/next");
        // After a later page finishes, the style script is loaded, but getLastUrl still reports
        // the finished page and not the script.
        assertEquals("javascript:style()", loaded(activity));
        assertEquals(PAGE + "/next", webView(activity).getLastUrl());
    }

    @Test
    public void payPagesMayOpenWindows() throws Exception {
        // IS_4_PAY lets JavaScript open windows automatically; without it the setting stays off.
        assertTrue(web(start(intent(PAGE).putExtra(IS_4_PAY, true))).getSettings().getJavaScriptCanOpenWindowsAutomatically());
        assertFalse(web(start(intent(PAGE))).getSettings().getJavaScriptCanOpenWindowsAutomatically());
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() throws Exception {
        CommonWebViewActivity activity = start(intent(PAGE).putExtra(OPEN_WITH_SELF_WEB_VIEW, true));
        // A one-slot array lets the lambda store the Uris it receives.
        Uri[][] picked = new Uri[1][];
        // Null FileChooserParams are passed, so the client under test must not depend on them.
        shadowOf(web(activity)).getWebChromeClient().onShowFileChooser(web(activity), uris -> picked[0] = uris, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://files/1");
        // A RESULT_OK with the file's Uri should reach the page callback after the shadow
        // parseResult above has parsed it.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }

    @Test
    public void backGoesBackInHistoryElseLeaves() throws Exception {
        CommonWebViewActivity activity = start(intent(PAGE).putExtra(OPEN_WITH_SELF_WEB_VIEW, true));
        // Two history entries make canGoBack true, so back navigates once and the activity does
        // not finish.
        shadowOf(web(activity)).pushEntryToHistory(PAGE);
        shadowOf(web(activity)).pushEntryToHistory(PAGE + "/next");
        activity.onBackPressed();
        assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        CommonWebViewActivity first = start(intent(PAGE).putExtra(OPEN_WITH_SELF_WEB_VIEW, true));
        // With no history, back finishes the activity.
        first.onBackPressed();
        assertTrue(first.isFinishing());
    }

    @Test
    public void landscapeHidesTheHeadAndGoesFullScreen() throws Exception {
        ActivityController<CommonWebViewActivity> controller = controller(intent(PAGE)
                .putExtra(OPEN_WITH_SELF_WEB_VIEW, true).putExtra(SCREEN_ORIENTATION_LANDSCAPE, true));
        CommonWebViewActivity activity = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // In landscape the header is hidden and FLAG_FULLSCREEN is set; switching back to portrait
        // restores both.
        controller.configurationChange(config);
        assertEquals(View.GONE, activity.findViewById(R.id.lb_head_view).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lb_head_view).getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
