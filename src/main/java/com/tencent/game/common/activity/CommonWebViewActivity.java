/*
 * Shows either a URL or raw HTML from the launching intent inside an embedded web view, with
 * behaviour switched by string and boolean intent extras. onCreate builds the view and wires
 * handlers for downloads, long presses and an optional JavaScript bridge, then picks what to load.
 * A URL containing "/liveRedirect.html" first asks the server for the real game URL; other URLs go
 * straight to loadGame; with no URL the HTML extra is loaded instead. loadGame and loadGameData
 * can copy the stored user cookie into CookieManager before loading. The title bar's browser
 * action reopens the game in an external browser and then ends the process, and onDestroy ends the
 * process as well.
 */
package com.tencent.game.common.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.game.App;
import com.tencent.game.R;
import com.tencent.game.base.BaseActivity;
import com.tencent.game.common.view.WebViewWithProgressBarView;
import com.tencent.game.main.adapter.ZdyChildAdapter;
import com.tencent.game.main.view.LBDialog;
import com.tencent.game.main.view.LBTitleHeadView;
import com.tencent.game.service.Api;
import com.tencent.game.service.RequestObserver;
import com.tencent.game.service.RetrofitFactory;
import com.tencent.game.service.UserManager;
import com.tencent.game.util.AppUtil;
import com.tencent.game.util.ConstantManager;
import com.tencent.game.util.StringUtil;
import com.tencent.game.view.webview.YbWebView;

import im.delight.android.webview.AdvancedWebView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 内嵌网页
 */
public class CommonWebViewActivity extends BaseActivity implements AdvancedWebView.Listener {
    /**
     * Container from the layout; the web view is created in code and added to it in onCreate.
     */
    private LinearLayout mLayout;
    /**
     * Created in onCreate; onBackPressed and getValueCallback still check it for null before use.
     */
    private WebViewWithProgressBarView mWebView;
    /**
     * Intent extra key for the page address; read once in onCreate into the url field.
     */
    public static String URL = "load_url";
    /**
     * When this extra is true, enablePayFunction is called on the view before anything is loaded.
     */
    public static String IS_4_PAY = "is_for_pay";//给第三方充值是否使用javaScript
    /**
     * Read again on every loadGame and loadGameData call; when true, setCookie runs before that
     * load.
     */
    public static String IS_SET_COOKIE = "is_set_cookie";//webview 请求是否携带cookie（某些游戏用到）
    /**
     * Key for the base URL used with the HTML extra; a trailing slash is added when it is missing.
     */
    public static final String HTML_WITH_BASE_URL = "HTML_WITH_BASE_URL";
    public static final String HTML = "html"; // 直接传HTML
    /**
     * When true, the show-browser callback returns early, so neither the first-run hint nor the
     * browser icon appears.
     */
    public static final String EXTRA_NOT_SHOW_BROWSER_ICON = "EXTRA_NOT_SHOW_BROWSER_ICON";
    /**
     * A non-empty value is passed to App.setBaseUrl before any request or page load in onCreate.
     */
    public static final String EXTRA_BASE_URL = "EXTRA_BASE_URL";
    /**
     * Defaults to true when absent; it is only consulted once the web view reports a non-empty URL
     * and notShowIcon is false.
     */
    public static String SHOW_BROWSER_ICON = "show_browser_icon"; // 是否显示浏览器打开的小图标
    public boolean notShowIcon = false;

    LBTitleHeadView lb_head_view;
    /**
     * May be null, which sends onCreate to the HTML branch. The title-bar listener reads it later
     * to extract liveCode, and uses it as the browser target when open_init_url is set.
     */
    String url;

    /**
     * Passed as the second argument of mWebView.loadUrl in loadGame.
     */
    public static String OPEN_WITH_SELF_WEB_VIEW = "open_with_self_web_view"; // 是否强制使用webview内嵌打开游戏，默认不开启
    /**
     * When true, the browser icon is shown at once instead of waiting for the show-browser
     * callback.
     */
    public static String IS_FORCE_SHOW_BROWSER = "is_force_show_browser"; // 是否强开启第跳转浏览器打开，默认不开
    /**
     * Checked on every onResume, so landscape is requested again each time the activity comes
     * back.
     */
    public static String SCREEN_ORIENTATION_LANDSCAPE = "screen_orientation_landscape"; //是否横屏

    /**
     * A non-empty value also turns off zoom controls and sets the text zoom to 350 percent,
     * besides being run after each page load.
     */
    public static final String ADD_STYLE = "addStyle";
    //用于js注入
    private String addStyle = "";

    /**
     * When true, the external browser opens the original intent URL rather than the last URL the
     * web view loaded.
     */
    private boolean open_init_url = false;
    public static final String OPENINITURL = "open_init_url";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        mLayout = findViewById(R.id.layout);
        lb_head_view = findViewById(R.id.lb_head_view);
        lb_head_view.setHideAllways();
        // The wrapper view gets a reference to this activity and is attached to mLayout with full
        // width and height.
        mWebView = new WebViewWithProgressBarView(this);
        mWebView.setActivity(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        mLayout.addView(mWebView);

        // Download links are handed to any app that accepts a browsable ACTION_VIEW for that URL;
        // if none can, the exception is caught and the download is dropped.
        mWebView.getWebView()
                .setDownloadListener(new DownloadListener() {// 处理下载请求，需要自行处理
                    @Override
                    public void onDownloadStart(String url,
                                                String userAgent, String contentDisposition, String mimetype,
                                                long contentLength) {
                        try {
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                });

        //处理长按事件
        mWebView.getWebView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hit test describes the element under the last touch; getExtra holds the
                // image URL, or the link, phone or address text.
                WebView.HitTestResult hitTestResult = mWebView.getWebView().getHitTestResult();
                if (hitTestResult == null) {
                    return false;
                }
                int type = hitTestResult.getType();
                String extra = hitTestResult.getExtra();

                switch (type) {
                    case WebView.HitTestResult.IMAGE_TYPE:
                    // Images, with or without a link, go to downloadAndSave, which ignores any
                    // extra that does not start with "http".
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE: { // 带有链接的图片
                        downloadAndSave(extra);
                        break;
                    }
                    case WebView.HitTestResult.SRC_ANCHOR_TYPE: // 超链接
                    case WebView.HitTestResult.PHONE_TYPE: // 拨号
                    case WebView.HitTestResult.GEO_TYPE: // 地图类型
                    {
                        // Links, phone numbers and map addresses are copied as plain text. This
                        // block has no break, so it runs on into the break shared with
                        // EDIT_TEXT_TYPE and default.
                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("Label", extra);
                        cm.setPrimaryClip(mClipData);
                        Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                    }
                    case WebView.HitTestResult.EDIT_TEXT_TYPE: // 选中的文字类型
                    default:
                        break;
                }
                // Returns false in every case, so the web view's own long-press handling still
                // runs after ours.
                return false;
            }
        });

        if(getIntent()!= null){
            String baseUrl = getIntent().getStringExtra(EXTRA_BASE_URL);
            if(!TextUtils.isEmpty(baseUrl)){
                App.setBaseUrl(baseUrl);
            }
            notShowIcon = getIntent().getBooleanExtra(EXTRA_NOT_SHOW_BROWSER_ICON,false);
            open_init_url = getIntent().getBooleanExtra(OPENINITURL,false);
        }

        // The bridge is added only when the "device" extra is true, and page script sees it under
        // the name "context".
        if (getIntent() != null && getIntent().getBooleanExtra("device", false)) {
            mWebView.addJavascriptInterface(new Object() {
                @JavascriptInterface//页面回调方法
                public void securityCheckCallback(String status, String message) {
                    // Calls from page script arrive on the web view's JavaScript thread, so the
                    // work is moved to the main thread before deviceVerfiy can set a result and
                    // finish. The status must be a decimal integer string for parseInt.
                    Observable.just("").observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String s) throws Exception {
                                    deviceVerfiy(Integer.parseInt(status), message);
                                }
                            });
                }
            }, "context");
        }

        mWebView.setOnWebStateListener();
        // The web view calls this with its current URL; an empty URL does nothing.
        mWebView.setShowBrowser(new YbWebView.OnShowBrowser() {
            @Override
            public void show(String url) {
                if (!TextUtils.isEmpty(url)) {
                    boolean showBrowserIcon = getIntent().getBooleanExtra(SHOW_BROWSER_ICON, true);
                    // 不显示
                    if (notShowIcon) {
                        return;
                    }
                    // 是否是第一次进入游戏
                    SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
                    // The flag in the "data" preferences starts as true and is set to false only
                    // in the dialog's callback. The hint therefore keeps appearing on each
                    // callback until the user confirms it.
                    boolean isFirstInWebView = sharedPreferences.getBoolean("web_view_first_in", true);
                    if (isFirstInWebView) {
                        new LBDialog
                                .BuildMessage(CommonWebViewActivity.this)//新建对话框
                                .creat("如若遇到影响游戏体验的显示问题，可尝试使用右上角按钮使用“浏览器打开”",
                                        "提示", context -> getSharedPreferences("data", MODE_PRIVATE).edit().putBoolean("web_view_first_in", false).apply());//对话框的显示信息
                    }

                    // The icon appears unless SHOW_BROWSER_ICON was false; notShowIcon has already
                    // overridden both cases above.
                    if (showBrowserIcon) {
                        lb_head_view.showBrowser();
                    }
                }
            }
        });

        if(getIntent().getBooleanExtra(IS_FORCE_SHOW_BROWSER,false)){
            lb_head_view.showBrowser();
        }

        // Loading below starts only after pay mode and the style settings are applied, so they are
        // in effect for the first page.
        url = getIntent().getStringExtra(URL);
        if (getIntent().getBooleanExtra(IS_4_PAY, false)) {
            mWebView.enablePayFunction();
        }

        // Style mode: fixed zoom, wide viewport, overview layout and large text, and addStyle is
        // run on every finished page.
        if(getIntent()!=null && !TextUtils.isEmpty(getIntent().getStringExtra(ADD_STYLE))){
            addStyle = getIntent().getStringExtra(ADD_STYLE);
            WebSettings settings = mWebView.getWebView().getSettings();
            settings.setDisplayZoomControls(false);
            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(false);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // Text zoom is a percentage, so 350 draws text at three and a half times its normal
            // size.
            settings.setTextZoom(350);
            Log.d("xxx TAG", "xxx onCreate() called with: addStyle = ["+addStyle+"]");

            ArrayList<YbWebView.OnWebStateListener> onWebStateListeners = new ArrayList<>();
            onWebStateListeners.add(new YbWebView.OnWebStateListener() {
                @Override
                public void onPageFinish(WebView view, String url) {
                    Log.d("xxx TAG", "xxxx  onPageFinish() called with: view = ["+view+"], url = ["+url+"]");
                    // Runs on every page finish, including reloads and in-page navigations, so the
                    // injection is applied to each page again.
                    view.loadUrl(addStyle);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                }
            });
            // Sets the listener list on the inner web view to this single style listener.
            mWebView.getWebView().setOnWebStateListeners(onWebStateListeners);
            //初始化页面设置后，重新刷新一次
            mWebView.getWebView().reload();
        }

        if (!TextUtils.isEmpty(url)) {
            // For the redirect page, liveCode, gameType and firstKind are read from the URL's
            // query via getReg and sent to getGameUrl, with "true" as the fourth argument.
            if(url.contains("/liveRedirect.html")){
                String liveCode = ZdyChildAdapter.getReg(url, "liveCode");
                String gameType = ZdyChildAdapter.getReg(url, "gameType");
                String kind = ZdyChildAdapter.getReg(url, "firstKind");
                RequestObserver.buildRequest(RetrofitFactory
                                .get(Api.class)
                                .getGameUrl(liveCode, gameType,kind,"true"),
                        new RequestObserver.onNext<String>() {
                            @Override
                            public void onNext(String gameUrl) {
                                Log.d("samkuo", "gameUrl: "+gameUrl);
                                // An empty response only shows a toast; nothing is loaded, so the
                                // view stays blank.
                                if(StringUtil.isEmpty(gameUrl)){
                                    AppUtil.showShortToast("游戏链接错误！");
                                    return;
                                }
                                // Only for liveCode "pg" is a response that does not start with
                                // "http" treated as HTML and loaded as data. For example,
                                // "<html>…" from pg goes to loadGameData, while the same text from
                                // another liveCode is passed to loadGame as a URL.
                                if("pg".equals(liveCode) && !gameUrl.startsWith("http")){
                                    loadGameData(gameUrl);
                                }else {
                                    loadGame(gameUrl);
                                }
                            }
                        },
                        new RequestObserver.onError() {
                            @Override
                            public void onError(Throwable e) {
                                AppUtil.showShortToast("游戏链接获取失败！");
                                // If the request fails, the redirect page URL itself is loaded as
                                // a fallback.
                                loadGame(url);
                            }
                        },
                        this,
                        "获取游戏链接中...");
            }else {
                loadGame(url);
            }

            // The direction argument is not used; every title-bar switch hands the game to an
            // external browser.
            lb_head_view.addListener(new LBTitleHeadView.OnChangeLauch() {
                @Override
                public void changed(boolean direction) {
                    if (mWebView != null) {
                        try {
                            String liveCode = ZdyChildAdapter.getReg(url, "liveCode");
                            // For "bbin", a fresh game URL is requested before the handoff, with
                            // the kind taken from getKind instead of the firstKind parameter. Any
                            // other liveCode opens the current address directly.
                            if("bbin".equals(liveCode)){
                                RequestObserver.buildRequest(RetrofitFactory
                                                .get(Api.class)
                                                .getGameUrl(liveCode
                                                        , ZdyChildAdapter.getReg(url, "gameType")
                                                        , ZdyChildAdapter.getKind(url),"true"),
                                        new RequestObserver.onNext<String>() {
                                            @Override
                                            public void onNext(String gameUrl) {
                                                if(StringUtil.isEmpty(gameUrl)){
                                                    AppUtil.showShortToast("游戏链接错误！");
                                                    return;
                                                }
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(gameUrl));
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                                // The browser is started in a new task, so it keeps
                                                // running after this process exits.
                                                System.exit(0);
                                            }
                                        },
                                        new RequestObserver.onError() {
                                            @Override
                                            public void onError(Throwable e) {
                                                AppUtil.showShortToast("游戏链接获取失败！");
                                            }
                                        },
                                        CommonWebViewActivity.this,
                                        "获取游戏链接中...");
                            }else {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // The target is the intent URL when open_init_url is set, and
                                // otherwise the web view's last loaded URL.
                                intent.setData(open_init_url ? Uri.parse(url) : Uri.parse(mWebView.getLastUrl()));
                                Log.e("webview", url);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                System.exit(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure while building or starting the intent also ends the
                            // process.
                            System.exit(0);
                        }
                    }
                }
            });
        } else {
            // This branch runs when no URL was given; if the HTML extra is empty too, nothing is
            // loaded.
            String html = getIntent().getStringExtra(HTML);
            String baseUrl = getIntent().getStringExtra(HTML_WITH_BASE_URL);
            if (!TextUtils.isEmpty(html)) {
                if (!TextUtils.isEmpty(baseUrl)) {
                    // Relative references resolve against the base's last slash. For example, a
                    // base ending in "/game" becomes "/game/", so "img.png" resolves inside
                    // "game/" rather than next to it.
                    if (!baseUrl.endsWith("/")) baseUrl += "/";
                    mWebView.getWebView().loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
                } else {
                    mWebView.loadData(html);
                }
            }
        }
    }

    /**
     * Only strings starting with "http" get the confirm dialog. The download and save run on a new
     * thread because network access is not allowed on the main thread.
     */
    private void downloadAndSave(final String picUrl) {
        if (!TextUtils.isEmpty(picUrl) && picUrl.startsWith("http")) {
            new AlertDialog.Builder(this)
                    .setMessage("是否保存当前图片？")
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    InputStream inputStream = null;
                                    OutputStream outputStream = null;

                                    try {
                                        URL url = new URL(picUrl);
                                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                        // The connect timeout is 5000 ms. A response other than
                                        // 200 ends the thread without any toast.
                                        conn.setConnectTimeout(5 * 1000);
                                        conn.setRequestMethod("GET");
                                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                            inputStream = conn.getInputStream();
                                            // decodeStream returns null for data it cannot decode;
                                            // compress then throws, and the catch below shows the
                                            // failure toast.
                                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                                            // On Android 10 and later, the image is inserted into
                                            // Pictures through MediaStore. IS_PENDING stays 1
                                            // while the bytes are written and is set back to 0
                                            // afterward, so other apps do not see a half-written
                                            // file.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                ContentValues values = new ContentValues();
                                                values.put(MediaStore.Images.Media.DISPLAY_NAME,System.currentTimeMillis() + ".png");
                                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                                                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                                                values.put(MediaStore.Images.Media.IS_PENDING, 1);

                                                ContentResolver resolver = getContentResolver();
                                                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                                outputStream = resolver.openOutputStream(uri);
                                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                                                values.clear();
                                                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                                                resolver.update(uri, values, null, null);
                                            } else {
                                                // On older versions, the PNG is first written to
                                                // app-private storage under a millisecond name with
                                                // no extension. insertImage then adds it to the
                                                // gallery, and a scan broadcast is sent for that
                                                // path.
                                                String filePath = getFilesDir() + File.separator + System.currentTimeMillis();
                                                outputStream = new FileOutputStream(new File(filePath));
                                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                                outputStream.flush();
                                                MediaStore.Images.Media.insertImage(getContentResolver(), filePath, new File(filePath).getName(), null);
                                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
                                            }

                                            // Toasts must be shown on the UI thread, so success is
                                            // posted there from the worker thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(mContext, "图片保存成功", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        // isDestroyed only exists from API 17. On older devices,
                                        // and once the activity is destroyed, no failure toast is
                                        // posted.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !isDestroyed()) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                        e.printStackTrace();
                                    } finally {
                                        // Both streams are closed whether the save succeeded or
                                        // failed; errors while closing are only printed.
                                        try {
                                            if (inputStream != null) {
                                                inputStream.close();
                                            }
                                            if (outputStream != null) {
                                                outputStream.close();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).start();
                        }
                    }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
    }

    /**
     * Called for every URL load path: an optional cookie copy, then a load that passes the
     * OPEN_WITH_SELF_WEB_VIEW flag to the wrapper.
     */
    private void loadGame(String url) {
        boolean needCookie = getIntent().getBooleanExtra(IS_SET_COOKIE,false);
        boolean openSelfWeb = getIntent().getBooleanExtra(OPEN_WITH_SELF_WEB_VIEW,false);
        if(needCookie){
            setCookie(url);
        }
        mWebView.loadUrl(url,openSelfWeb);
    }

    /**
     * The HTML string is passed to setCookie, but setCookie never reads its argument; cookies go
     * to the ConstantManager base URL.
     */
    private void loadGameData(String html) {
        boolean needCookie = getIntent().getBooleanExtra(IS_SET_COOKIE,false);
        if(needCookie){
            setCookie(html);
        }
        mWebView.loadData(html);
    }

    /**
     * Status 0, a "会话已失效" message or "UC/DEVICE_ID_NO_FOUND" returns RESULT_OK with status and
     * message extras and closes the page. Any other result only shows a toast and keeps the page
     * open for another try.
     */
    private void deviceVerfiy(int status, String message) {
        if (status == 0 || message.contains("会话已失效") || message.equals("UC/DEVICE_ID_NO_FOUND")) {
            Intent intent = new Intent();
            intent.putExtra("status", status);
            intent.putExtra("message", message);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            AppUtil.showShortToast("验证失败：" + message);
        }
    }

    @Override
    protected void onResume() {
        // The orientation request is repeated before super.onResume, and the web view's focus is
        // cleared each time.
        if (getIntent().getBooleanExtra(SCREEN_ORIENTATION_LANDSCAPE, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mWebView.clearFocus();
        super.onResume();
    }

    /**
     * WebView 中带上Token值
     */
    private void setCookie(String url) {
        // Cookies are always set for ConstantManager's base URL, whatever URL is being loaded.
        String[] split;
        String mUrl = ConstantManager.getInstance().getBaseUrl(this);
        // 设置Cookie
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookieStr = UserManager.getInstance().getCookie(this);
        // The stored cookie string is split on ";" into name=value pieces. With no semicolon it is
        // used as a single piece.
        if (cookieStr.contains(";")) {
            split = cookieStr.split(";");
        } else {
            split = new String[1];
            split[0] = cookieStr;
        }
        for (String s : split) {
            // Only the token piece has all its spaces removed; for example, " token=ab c" becomes
            // "token=abc". Other pieces keep the leading space left by the split.
            if (s.contains("token=")) {
                s = s.replace(" ", "");
            }
            cookieManager.setCookie(mUrl, s);
        }
        // flush writes the cookies to persistent storage so they are already present for the load
        // that follows.
        cookieManager.flush();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole process whenever this activity is destroyed, not just this screen.
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null) {
            // If the wrapper reports that it handled the back press, the activity stays open;
            // otherwise the default back behaviour closes it.
            if (mWebView.onBackPressed()) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the status bar and the title bar; landscape goes full screen and hides
        // the title bar. Other orientations change nothing.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                //竖屏 -- 显示状态栏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                if (lb_head_view != null) {
                    lb_head_view.setVisibility(View.VISIBLE);
                }
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                //横屏 -- 隐藏状态栏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (lb_head_view != null) {
                    lb_head_view.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 文件选择的请求码
        if (requestCode == 1001) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getValueCallback().onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            }
        }
    }

    /**
     * Returns the file-chooser callback held by the wrapper view, or null when the view does not
     * exist.
     */
    public ValueCallback<Uri[]> getValueCallback() {
        return mWebView != null ? mWebView.getFileValueCallback() : null;
    }

    /**
     * This and the other AdvancedWebView.Listener callbacks below only write a debug log line and
     * change no state.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        Log.d("SamLog", "onPageStarted");
    }

    @Override
    public void onPageFinished(String url) {
        Log.d("SamLog", "onPageFinished");
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        Log.d("SamLog", "onPageError");
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        Log.d("SamLog", "onDownloadRequested");
    }

    @Override
    public void onExternalPageRequest(String url) {
        Log.d("SamLog", "onExternalPageRequest");
    }

}
