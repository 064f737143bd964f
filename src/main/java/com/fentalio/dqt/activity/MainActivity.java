/*
 * Hosts the app's web page in one of two containers, picked at creation from the stored
 * "DefaultWebView" value: AgentWeb when it equals "agentWeb", otherwise the layout's LJWebView.
 * The page reaches native features through the WebJsBridge object registered as
 * "androidInterface". Results go back through callJs, callJsWithParams, dispatchNativeMessage and
 * the notify methods, which post to the main thread and branch on which container exists. Load
 * health is watched by a 15 s timeout on a background HandlerThread and an 8 s blank-page probe
 * after each finish; both share the one-shot recovery flags reloadedOnce and cacheClearedOnce.
 * System bar colors come from the splash image and from periodic WebView edge sampling, then pass
 * through debouncing and a 200 ms animation. Calls that need a permission first store their
 * arguments in fields, and onRequestPermissionsResult replays them by request code.
 */
package com.fentalio.dqt.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;

import com.fentalio.dqt.App;
import com.fentalio.widget.FullScreenLinearLayout;
import com.fentalio.widget.LJWebView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebViewClient;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import adapter.PingResultAdapter;
import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.CallRateLimiter;
import app.util.CalendarUtil;
import app.util.CommonUtil;
import app.util.DateUtil;
import app.util.DeviceBrandUtils;
import app.util.DeviceIdUtils;
import app.util.DialogUtil;
import app.util.FileProviderUtil;
import app.util.GeoShimInjector;
import app.util.LocationHelper;
import app.util.NetworkUtils;
import app.util.PdfSaver;
import app.util.PrefsHelper;
import app.util.ShareHelper;
import app.util.StatusBarUtil;
import app.util.WebViewRouteHook;
import callback.CalendarCallback;
import dialog.SignDialog;
import engine.PictureImageEngine;
import model.CustomerInfo;
import model.WifiItem;
import res.AppConfig;
import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringResources;
import res.ViewIds;
import toast.ToastUtil;
import logupload.UploadService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The activity passes itself as the listener for LJWebView file-chooser and page events, the
 * signature dialog, MediaPlayer prepare, complete and error events, and calendar insert results,
 * so those callbacks arrive on the methods below.
 */
public class MainActivity extends AppCompatActivity
        implements LJWebView.FileChooserListener, LJWebView.PageListener, SignDialog.SignatureListener, MediaPlayer.OnCompletionListener
        , MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, CalendarCallback {

    private static final String TAG = "MainActivity";

    /**
     * Set to this activity in onCreate; used for the content resolver in saveBitmapToMediaStore
     * and for the ping list's layout manager.
     */
    private Context appContext;

    /**
     * Filled from CommonUtil.getDeviceModel in onCreate; buildHomeUrl reports a model containing
     * sunmiModelTag as devType "sunmi" and any other model as itself.
     */
    private String deviceModel;
    private final String sunmiModelTag = "T2";
    private final String d2ModelTag = "D2";

    /**
     * Holds the last URL built by buildHomeUrl; the reload button loads it as is, without the
     * requestId suffix that reloadPage adds.
     */
    private String currentUrl;
    private boolean unusedFlag = false;

    /**
     * Cleared when the error layout is tapped; onLoadComplete hides the error layout only while
     * this is false.
     */
    private boolean pageLoadError = false;
    /**
     * Counts the extra 8 s waits checkBlankPage has taken for a page that still looks empty but is
     * loading or still fetching resources; capped at 2 and reset in onPageStart.
     */
    private int blankRetryCount = 0;
    /**
     * Resource-entry count seen at the previous blank check. Starting at -1 makes the first
     * comparison differ from any real count, so the first empty-looking result always waits once
     * more instead of recovering at once.
     */
    private int lastResourceCount = -1;
    /**
     * Shared by the blank-page checker and the load-timeout guard. Nothing in this class sets it
     * or cacheClearedOnce back to false, so each recovery level runs at most once per activity
     * instance, and the guard stops acting once both are true.
     */
    private boolean reloadedOnce = false;
    private boolean cacheClearedOnce = false;
    /**
     * Both runnables are built in initLoadGuard; until then scheduleBlankCheck and
     * resetLoadTimeout see null and do nothing.
     */
    private Runnable blankPageChecker;
    private Runnable loadTimeoutGuard;
    /**
     * Written on the main thread in onPageEnd and resetLoadTimeout and read on the guard thread,
     * hence volatile.
     */
    private volatile boolean pageFinished = false;
    /**
     * Background looper that runs loadTimeoutGuard, so the timeout check does not depend on a busy
     * main thread; quit in onDestroy.
     */
    private HandlerThread guardThread;
    private Handler guardHandler;

    /**
     * Number of 3 s re-checks the timeout guard has posted after its first 15 s check; reset
     * whenever the timeout is re-armed or the page finishes.
     */
    private int guardRetryCount = 0;

    /**
     * Non-null exactly while the connectivity receiver is registered; registerNetworkReceiver uses
     * that to skip a second registration.
     */
    private NetworkChangeReceiver networkReceiver;

    Button reloadButton;

    /**
     * Non-null only when the AgentWeb kernel was chosen. The LJWebView field below is still found
     * from the layout in that case, so the code tests agentWeb first to decide which container to
     * drive.
     */
    protected AgentWeb agentWeb;

    LJWebView webView;

    /** ping 延迟颜色：> 500ms 红色，> 100ms 黄色，其余绿色 */
    private int redColor = Color.parseColor("#ff0000");
    private int yellowColor = Color.parseColor("#f7f231");
    private int greenColor = Color.parseColor("#47e816");

    // 欢迎界面
    RelativeLayout welcomeLayout;
    RelativeLayout errorLayout;
    TextView welcomeText;
    TextView footerText;
    ImageView logoView;
    TextView pingTextView;
    // 闪屏采样得到的状态栏/导航栏颜色
    private int statusBarColor;
    private int navBarColor;
    /**
     * True once splash sampling succeeded; without it showWelcomePanel leaves the bar colors
     * alone.
     */
    private boolean statusBarSampled = false;
    /**
     * Bottom navigation-bar inset in pixels, recorded by onApplyInsets. While it is 0,
     * createBarBackground paints a single color and the separate nav color is not drawn.
     */
    private int navBarHeight = 0;

    /**
     * Set when the page sets the bars itself through setStatusBar, and cleared in onPageStart.
     * While true, sampleWebView, samplingTask and scheduleSampling do not sample, so page-chosen
     * colors survive until the next navigation.
     */
    private boolean samplingSuppressed = false;
    // 上次实际应用的系统栏颜色，用于动画起点和去重
    private int lastStatusColor;
    private int lastNavColor;
    // 是否已初始化过颜色（false则不做动画，直接设置）
    private boolean colorsInitialized = false;

    // 页面采样防抖：同一颜色组合连续采样N次才应用
    private int sampledStatusColor = 0;
    private int sampledNavColor = 0;
    private int sameSampleCount = 0;
    // 上一次应用采样色之前的系统栏颜色
    private int appliedStatusColor = 0;
    private int appliedNavColor = 0;

    /**
     * Kept so a new transition can cancel one still running.
     */
    private ValueAnimator colorAnimator;

    volatile PrefsHelper appSettings = PrefsHelper.getInstance();
    /**
     * Request codes for permission prompts; onRequestPermissionsResult switches on them to replay
     * the stored call once access is granted.
     */
    public static final int REQUEST_CODE_STORAGE = 3001;
    public static final int REQUEST_CODE_CALender_Write = 2001;
    public static final int REQUEST_CODE_CALender_WriteEx = 2002;
    public static final int REQUEST_CODE_CALender_Check = 2003;
    public static final int REQUEST_CODE_CALender_Delete = 2004;
    public static final int REQUEST_CODE_CALender_Add_System = 2005;

    // 权限说明：键为权限名称，值为对应的说明字符串
    public Map<String, String> permissionLabels = new HashMap<>();
    /**
     * Rebuilt from scratch on each scan-results broadcast and sent to the page as a JSON array.
     */
    private final List<WifiItem> wifiScanResults = new ArrayList<>();
    private WifiManager wifiManager;
    private WifiScanReceiver wifiScanReceiver;
    // 是否已注册Wi-Fi扫描广播接收器
    private boolean wifiReceiverRegistered = false;

    /**
     * Lets the first onResume after creation pass without calling the page's appOnResume; later
     * resumes notify the page.
     */
    private boolean skipFirstResume = true;

    /**
     * showWelcomePanel does its work only when this list contains the product tag it checks for.
     */
    private List<String> supportedProducts = Arrays.asList("dqt", "qt8");
    private final String resultFailed = "failed";
    private boolean reservedFlag = false;

    /**
     * Time of the previous back press, used for the two-presses-within-2000 ms exit rule.
     */
    public long lastBackPressTime;

    /**
     * Must run during onCreate, because AndroidX requires registerForActivityResult before the
     * activity reaches STARTED; onCreate calls it last. When the picker is disabled the launcher
     * stays null, and showImageSelector does not touch it in that case.
     */
    private void registerPicker() {
        if (!isPickerEnabled()) {
            return;
        }
        // The photo picker returns one Uri, or null when the user backs out; deliverUri passes
        // either to the pending file callbacks.
        pickerLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> deliverUri(uri));
    }

    /**
     * Builds the AgentWeb container inside fullScreenLayout, so onCreate must have found that
     * layout first; it starts the first load of the home URL.
     */
    private void initAgentWeb(Bundle savedInstanceState) {

        long time = System.currentTimeMillis();
        // The "session_dirty" flag is set to true before each first load and cleared in onPageEnd.
        // Finding it still true at startup means the previous session never finished loading a
        // page, so web storage is wiped before the new load. The check must come before the write,
        // or it would always see true.
        SharedPreferences sp = getSharedPreferences("webview_guard", MODE_PRIVATE);
        if (sp.getBoolean("session_dirty", false)) {
            AppLog.error(TAG, "上次会话未正常完成页面加载，本次启动预防性清除WebView本地数据");
            WebStorage.getInstance().deleteAllData();
        }
        sp.edit().putBoolean("session_dirty", true).apply();
        agentWeb = AgentWeb.with(this) //传入Activity
                .setAgentWebParent(fullScreenLayout, //传入AgentWeb的父控件。
                        new LinearLayout.LayoutParams(-1, -1)//传入AgentWeb的父控件的布局参数。
                )
                .useDefaultIndicator()
                .setWebChromeClient(new com.just.agentweb.WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage message) {
                        if (AppLog.shouldLog() && message.message() != null)
                            AppLog.logConsole(message.message() + "  @" + message.sourceId() + ":" + message.lineNumber());
                        return super.onConsoleMessage(message);
                    }

                    @Override
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                        AppLog.error("onShowFileChooser 1 = ", webView.getOriginalUrl());
                        if (fileChooserParams != null && fileChooserParams.isCaptureEnabled()) {
                            onShowFileChooserForCapture(filePathCallback);
                        } else {
                            onShowFileChooserOnly(filePathCallback);
                        }
                        return true;
                    }
                })
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView webView, String url) {
                        MainActivity.this.onPageEnd();
                        super.onPageFinished(webView, url);
                    }

                    @Override
                    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                        // onPageStart re-arms the 15 s timeout for every navigation, including
                        // reloads issued by the recovery code.
                        MainActivity.this.onPageStart();
                        super.onPageStarted(webView, url, favicon);
                    }
                })
                .setPermissionInterceptor(permissionInterceptor)
                .setMainFrameErrorView(LayoutIds.errorView, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(buildHomeUrl()); //传入Url,开始第一次Url加载。
        // Arms the load timeout for the first load; initLoadGuard has already created the guard
        // handler, because onCreate calls it before this method.
        resetLoadTimeout();

        agentWeb.getWebCreator().getWebView().getSettings().setSaveFormData(false); // 是否保存表单数据

        // The page sees this bridge as window.androidInterface in both container types.
        agentWeb.getJsInterfaceHolder().addJavaObject("androidInterface", new WebJsBridge());
        long timeUsed = System.currentTimeMillis() - time;
        AppLog.debug(TAG, "init agentWeb used time:" + timeUsed);
    }

    /**
     * 释放MediaPlayer资源
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (musicPlaying) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Appends the current millisecond count as requestId so the reload URL differs from the last
     * one; buildHomeUrl already begins a query string with "?", so "&" is the right joiner. It
     * also re-arms the load timeout before loading.
     */
    private void reloadPage() {
        String url = buildHomeUrl() + "&requestId=" + System.currentTimeMillis();
        AppLog.error(TAG, "reloadUrl: " + url);
        resetLoadTimeout();
        if (agentWeb != null) {
            agentWeb.getWebCreator().getWebView().loadUrl(url);
        } else if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Only logs what AgentWeb asks about; returning false does not intercept the request.
     */
    protected PermissionInterceptor permissionInterceptor = new PermissionInterceptor() {
        @Override
        public boolean intercept(String url, String[] permissions, String action) {
            Log.i(TAG, "mUrl:" + url + "  permission:" + JSON.toJSONString(permissions) + " action:" + action);
            return false;
        }
    };

    /**
     * scanRequestCode is the activity-result code for the scan screen, cameraRequestCode the
     * permission-result code that opens the camera, and captureRequestCode the result code whose
     * "result" extra carries a photo path in onActivityResult.
     */
    public final int scanRequestCode = 8001;
    public final int cameraRequestCode = 8003;
    public final int captureRequestCode = 1010;

    RecyclerView pingResultList;
    PingResultAdapter pingAdapter;
    List<String> pingResults;
    Button pingButton;

    /**
     * 初始化Ping按钮与Ping结果列表
     */
    private void initRecyclerView() {
        pingButton = (Button) findViewById(ViewIds.pingButton);
        pingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ping 最长 30 秒，放到子线程执行，结果行回主线程显示
                new Thread(() -> pingHostBlocking("api-pad.demo.example", 10, 30)).start();
            }
        });

        pingResultList = (RecyclerView) findViewById(ViewIds.pingResultList);
        pingResults = new ArrayList<String>();
        // pingResults was just created as an ArrayList, so the cast the adapter needs holds;
        // pingHostBlocking adds lines to the same list and then notifies the adapter.
        pingAdapter = new PingResultAdapter(this, (ArrayList<String>) pingResults);
        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pingResultList.setHasFixedSize(true);
        pingResultList.setLayoutManager(layoutManager);
        pingResultList.setAdapter(pingAdapter);
    }

    // 已应用过的颜色历史（状态栏+导航栏为一组），环形存放4组
    private final int[][] recentColors = new int[4][2];
    /**
     * Slot the next new pair will overwrite; it wraps modulo 4, so the fifth distinct pair
     * replaces the first.
     */
    private int recentColorIndex = 0;
    /**
     * Main-thread handler created in onCreate; sampling, JS callbacks, toasts and the welcome
     * timeout are all posted through it, and several methods check it for null because they can
     * run before onCreate sets it.
     */
    private Handler mainHandler;


    private final Runnable samplingRunnable = () -> runColorSampling();

    /**
     * Records a pair after it is applied. Example: with slots 0–3 filled and recentColorIndex at
     * 3, a new pair goes into slot 3 and the index becomes (3+1)%4 = 0. A pair already present is
     * not stored twice.
     */
    private void addSampledColor(int statusColor, int navColor) {
        // 中间调过滤：亮度在0.3~0.8之间的颜色不记入历史
        if (isMidTone(statusColor) || isMidTone(navColor)) return;
        if (!containsColor(statusColor, navColor)) {
            recentColors[recentColorIndex][0] = statusColor;
            recentColors[recentColorIndex][1] = navColor;
            recentColorIndex = (recentColorIndex + 1) % recentColors.length;
        }
    }

    /** 页面巡检采样 —— 每500ms执行一次 */
    private final Runnable samplingTask = new Runnable() {
        @Override
        public void run() {
            if (!samplingSuppressed) {
                WebView wv = getActiveWebView();
                // A WebView that has not been laid out has zero size, and drawing it into the
                // sample bitmap would give nothing useful, so such ticks are skipped.
                if (wv != null && wv.getWidth() > 0 && wv.getHeight() > 0) {
                    try {
                        int statusColor = dominantColor(wv, true);
                        int navColor = dominantColor(wv, false);
                        applySampledColors(statusColor, navColor);
                    } catch (Exception e) {
                        AppLog.error(TAG, "巡检采样失败: " + e);
                    }
                }
            }
            if (mainHandler != null) mainHandler.postDelayed(this, 500);
        }
    };

    /** 采样兜底：在首次采样后再采样一次 */
    private final Runnable samplingFallback = () -> sampleWebView();

    /**
     * Restores the login ids saved by setLoginInfo into the static CustomerInfo fields before the
     * page loads, then fills the permission labels.
     */
    private void loadCustomerInfo() {
        CustomerInfo.custId = appSettings.getString("custId");
        CustomerInfo.compId = appSettings.getString("compId");
        initPermissionLabels();
    }

    /**
     * Configures the LJWebView, attaches this activity as its file-chooser and page listener, and
     * registers the JS bridge before any URL loads, so the first page can already call
     * androidInterface. The session_dirty check works the same way as in initAgentWeb.
     */
    private void initLJWebView(Bundle savedInstanceState) {

        AppLog.info(TAG, "initLJWebView。。。");
        SharedPreferences sp = getSharedPreferences("webview_guard", MODE_PRIVATE);
        if (sp.getBoolean("session_dirty", false)) {
            AppLog.error(TAG, "上次会话未正常完成页面加载，本次启动预防性清除WebView本地数据");
            WebStorage.getInstance().deleteAllData();
        }
        sp.edit().putBoolean("session_dirty", true).apply();
        webView.setJavaScriptEnabled(true);
        webView.setBuiltInZoomControls(false);
        webView.setSupportZoom(false);
        webView.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setLoadWithOverviewMode(true);
        webView.setUseWideViewPort(true);
        // Multiple windows and automatic JS window opening are enabled together, so page calls
        // that open new windows are passed to the container.
        webView.setSupportMultipleWindows(true);
        webView.setLoadsImagesAutomatically(true);
        webView.setLightTouchEnabled(true);
        webView.setDomStorageEnabled(true);
        webView.setScrollbarFadingEnabled(false);
        // Media can autoplay without a tap; playMusic relies on native playback instead, but page
        // audio is not blocked either.
        webView.setMediaPlaybackRequiresUserGesture(false);

        webView.setOpenFileChooserCallBack(this);
        // 注册页面加载状态监听器
        webView.setPageListener(this);
        // 清除软件层，使用 GPU 渲染
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        AppLog.error(TAG, "Demo手机线容器软层已清除，GPU渲染");

        // 注册 JS 接口
        webView.addJsInterface(new WebJsBridge(), "androidInterface");

        // After re-creation the home page is loaded again only while the welcome panel is still
        // visible; otherwise the WebView is expected to come back through onRestoreInstanceState.
        final String reloadUrl = buildHomeUrl();
        if (savedInstanceState == null) {
            // 首次启动：正常加载初始URL
            AppLog.info(TAG, "LJWebView加载页面。。。");
            webView.loadUrl(reloadUrl);
            resetLoadTimeout();
        } else if (welcomeLayout != null && welcomeLayout.getVisibility() == View.VISIBLE) {
            // Activity重建 + 欢迎页仍在显示 → 重新加载主页
            AppLog.info(TAG, "权限改为否定后触发页面重建，需要重新加载页面------");
            webView.loadUrl(reloadUrl);
            resetLoadTimeout();
        } else {
            // Activity重建 + 欢迎页已关闭 → 不加载
            AppLog.info(TAG, "LJWebView没有加载网页************************");
        }

    }

    /**
     * Two-pass decode. The first pass reads only the size; the second shrinks the image to about
     * 64 px wide. Example: a 1080 px wide splash gives inSampleSize 1080/64 = 16, a power of two,
     * so the decoder keeps it and returns a bitmap about 67 px wide. Returns null on a bad size, a
     * failed decode or any exception, and onCreate then uses the default bar color.
     */
    private int[] sampleSplashColors() {
        try {
            // 第1步：先读尺寸（不解码像素数据）
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), DrawableIds.splash, opts);
            if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;

            // 第2步：按目标宽度计算inSampleSize
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = Math.max(1, opts.outWidth / 64); // 采样到约64px宽
            // RGB_565 needs half the memory of ARGB_8888, and only opaque edge colors are needed.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;

            // 第3步：decode缩小版
            Bitmap scaled = BitmapFactory.decodeResource(getResources(), DrawableIds.splash, opts);
            if (scaled == null || scaled.getHeight() < 1) return null;

            int statusColor = sampleEdgeColor(scaled, true);
            int navColor = sampleEdgeColor(scaled, false);

            // Recycled only after both edge rows have been read.
            scaled.recycle();
            AppLog.info(TAG, "闪屏采样 状态栏=#" + Integer.toHexString(statusColor) + " 导航栏=#" + Integer.toHexString(navColor));
            return new int[]{statusColor, navColor};
        } catch (Exception e) {
            AppLog.error(TAG, "闪屏采样失败: " + e);
            return null;
        }
    }

    /** 对图片首行或末行取样求平均色 */
    private int sampleEdgeColor(Bitmap bitmap, boolean top) {
        int row = top ? 0 : bitmap.getHeight() - 1;
        int step = Math.max(1, bitmap.getWidth() / 32);
        long gSum = 0L;
        long bSum = 0L;
        int count = 0;
        long rSum = 0L;
        for (int x = 0; x < bitmap.getWidth(); x += step) {
            int pixel = bitmap.getPixel(x, row);
            rSum += Color.red(pixel);
            gSum += Color.green(pixel);
            bSum += Color.blue(pixel);
            count++;
        }
        return Color.rgb((int) (rSum / count), (int) (gSum / count), (int) (bSum / count));
    }

    /**
     * Both storage permissions share one label because getStoragePermissionName asks for
     * READ_MEDIA_IMAGES from Android 13 and READ_EXTERNAL_STORAGE before it.
     */
    private void initPermissionLabels() {
        permissionLabels.put(Manifest.permission.ACCESS_FINE_LOCATION, getString(StringResources.permissionLocation));
        permissionLabels.put(Manifest.permission.CAMERA, getString(StringResources.permissionCamera));
        permissionLabels.put(Manifest.permission.READ_EXTERNAL_STORAGE, getString(StringResources.permissionStorage));
        permissionLabels.put(Manifest.permission.READ_MEDIA_IMAGES, getString(StringResources.permissionStorage));
        permissionLabels.put(Manifest.permission.READ_CALENDAR, getString(StringResources.permissionCalendar));
        permissionLabels.put(Manifest.permission.READ_PHONE_STATE, getString(StringResources.permissionPhoneState));
    }

    private void runColorSampling() {
        sampleWebView();
    }

    /**
     * Builds the blank-page checker, which runs on the main thread, and the load-timeout guard,
     * which runs on a new background looper and hops to the main thread for WebView calls.
     * onCreate calls this before either web container is set up, because both setup paths arm the
     * timeout right away.
     */
    private void initLoadGuard() {
        blankPageChecker = new Runnable() {
            @Override
            public void run() {
                WebView wv = getActiveWebView();
                if (wv == null) return;
                // The probe returns a JSON string with the child count of #app-box (-1 when
                // absent), the trimmed body text length, document.readyState, and the number of
                // resource timing entries. evaluateJavascript hands back the result JSON-encoded,
                // so checkBlankPage may receive a quoted string that it decodes twice.
                String js = "(function(){" +
                        "var b=document.querySelector('#app-box');" +
                        "return JSON.stringify({" +
                        "c:b?b.childElementCount:-1," +                           // #app-box 子元素数，不存在时为 -1
                        "t:(document.body.innerText||'').trim().length," +       // 页面文本长度
                        "rs:document.readyState," +                               // 当前文档状态
                        "n:performance.getEntriesByType('resource').length" +     // 资源条目数（用于前后对比）
                        "})" +
                        "})()";
                wv.evaluateJavascript(js, result -> checkBlankPage(wv, result));
            }
        };


        // Fires 15 s after resetLoadTimeout unless onPageEnd removed it. An unfinished load is
        // retried by plain reload, or by a wipe-and-reload when the console suppressed count
        // passed 500; the guard then re-checks every 3 s.
        loadTimeoutGuard = new Runnable() {
            @Override
            public void run() {
                AppLog.error(TAG, "load超时检查(guard): finished=" + pageFinished + " retry=" + guardRetryCount);
                // 页面正常完成加载 → 不触发恢复
                if (pageFinished) {
                    guardRetryCount = 0;
                    return;
                }
                // 已执行重载+清数据恢复，不再触发自动恢复
                if (reloadedOnce && cacheClearedOnce) return;

                WebView wv = getActiveWebView();
                if (wv == null) {
                    AppLog.error(TAG, "load超时检查: activeWebView为null");
                    return;
                }

                // 在 guardHandler 线程读取console计数，然后切主线程操作WebView
                final int consoleCount = AppLog.getSuppressedCount();
                AppLog.error(TAG, "load卡死检测: load 15s未完成, console爆发=" + consoleCount);
                // WebView methods must run on the UI thread, so the guard thread only decides and
                // the main thread acts; pageFinished is checked again there because the page may
                // have finished in between.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pageFinished) return;
                        // console 爆发 → 清缓存+清WebStorage+重载
                        if (consoleCount > 500 && !cacheClearedOnce) {
                            cacheClearedOnce = true;
                            reloadedOnce = true;
                            Toast.makeText(MainActivity.this, MainActivity.this.getString(StringResources.dataClearReload), Toast.LENGTH_SHORT).show();
                            WebStorage.getInstance().deleteAllData();
                            wv.clearCache(true);
                            wv.loadUrl(buildHomeUrl());
                            AppLog.error(TAG, "load卡死恢复(清数据重载)已提交主线程执行");
                            return;
                        }
                        // 常规一级恢复
                        if (!reloadedOnce) {
                            reloadedOnce = true;
                            wv.reload();
                            AppLog.error(TAG, "load卡死恢复(reload)已提交主线程执行");
                        }
                    }
                });
                // Example: armed at 0 s, the guard first runs at 15 s, then at 18, 21, 24, 27, 30
                // and 33 s while the page stays unfinished. A reload it triggers fires
                // onPageStart, which calls resetLoadTimeout, removes this schedule and starts a
                // new 15 s wait with the retry count back at 0.
                if (guardRetryCount < 6) { // 最多再检查 6 次，每次间隔 3 s
                    guardRetryCount++;
                    guardHandler.postDelayed(this, 3000);
                }
            }
        };

        // The HandlerThread must be started before its looper is requested, hence this order.
        guardThread = new HandlerThread("webview_guard");
        guardThread.start();
        guardHandler = new Handler(guardThread.getLooper());
    }

    /**
     * Draws the WebView into a 72×24 RGB_565 bitmap scaled from the top band (status bar side) or
     * the bottom band (navigation side) and returns the average of the most common
     * 4-bit-per-channel color bucket. Example: a 1080×2000 WebView gives band height max(48,
     * 2000*6/100) = 120, so the scales are 72/1080 and 24/120 = 0.2.
     */
    private int dominantColor(WebView wv, boolean statusBar) {
        // 只采样状态栏/导航栏区域，降低WebView内容干扰
        int bandHeight = Math.max(48, wv.getHeight() * 6 / 100);
        int targetWidth = 72;
        int targetHeight = 24;
        // RGB_565 直接缩小绘制
        Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        float scaleX = targetWidth / (float) wv.getWidth();
        float scaleY = targetHeight / (float) bandHeight;
        canvas.scale(scaleX, scaleY);

        // Canvas.translate applies in the pre-scale coordinates here, so shifting by -(height -
        // band) content pixels moves the bottom band to the top of the bitmap; for the status bar
        // the top band already sits there.
        if (!statusBar) {
            canvas.translate(0, -(wv.getHeight() - bandHeight));
        }

        wv.draw(canvas);

        // 量化为16级/通道（0-255→0-15），按桶统计出现最多的颜色
        int[][] buckets = new int[16 * 16 * 16][]; // {count, rSum, gSum, bSum}
        int topIndex = -1;

        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int color = bitmap.getPixel(x, y);
                int r4 = Color.red(color) >> 4;
                int g4 = Color.green(color) >> 4;
                int b4 = Color.blue(color) >> 4;
                int index = (r4 << 8) | (g4 << 4) | b4;
                int[] slot = buckets[index];
                if (slot == null) {
                    slot = new int[4];
                    buckets[index] = slot;
                }
                slot[0]++;
                slot[1] += Color.red(color);
                slot[2] += Color.green(color);
                slot[3] += Color.blue(color);
                // The leader changes only on a strictly higher count, so on a tie the bucket that
                // reached that count first wins.
                if (topIndex < 0 || slot[0] > buckets[topIndex][0]) {
                    topIndex = index;
                }
            }
        }
        bitmap.recycle();
        // topIndex is set by the first pixel and the bitmap is never empty, so the winner exists;
        // dividing the sums by the count returns the true average of that bucket rather than the
        // bucket's quantized corner.
        int[] winner = buckets[topIndex];
        return Color.rgb(winner[1] / winner[0], winner[2] / winner[0], winner[3] / winner[0]);
    }

    /** 中间调判断：亮度在 0.3~0.8 之间返回 true */
    private static boolean isMidTone(int c) {
        double lum = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255;
        return lum > 0.3 && lum < 0.8;
    }

    /** 包名是否已安装 */
    private boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Blank data shows a hint on the UI thread and stops. Otherwise spaces and colons are removed
     * from the name, e.g. "scan 12:30.jpg" becomes "scan1230.jpg", and the decode and save run on
     * a new thread, because the image may be large.
     */
    private void saveImageDispatch(String fileName, String base64Data) {
        if (CommonUtil.isBlank(base64Data)) {
            runOnUiThread(this::showImageDataEmptyHint);
            return;
        }
        String normalized = fileName.replace(" ", "").replace(":", "");
        new Thread(() -> downloadAndSaveImage(base64Data, normalized)).start();
    }

    /**
     * Page-driven back handling is on only when the stored "custom_back" value is exactly "1"; a
     * missing value counts as "0".
     */
    private boolean isCustomBackEnabled() {
        return "1".equals(appSettings.getStringOrDefault("custom_back", "0"));
    }

    /**
     * 保存图像到MediaStore（Android 10+）
     *
     * @param bitmap   要保存的Bitmap对象
     * @param fileName 保存的文件名
     */
    private void saveBitmapToMediaStore(Bitmap bitmap, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/MyApp");
        // Android 10及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }
        // 插入
        ContentResolver resolver = appContext.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try (OutputStream out = appContext.getContentResolver().openOutputStream(uri)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    appContext.getContentResolver().update(uri, values, null, null);
                }
                runOnUiThread(this::notifyPhotoSavedToast);
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(this::notifyPhotoFailed);
            }
        } else {
            runOnUiThread(this::notifyPhotoFailedToast);
        }
    }

    /**
     * Linear scan of the four history slots for an exact status-and-nav match.
     */
    private boolean containsColor(int statusColor, int navColor) {
        for (int[] recentColor : recentColors) {
            if (recentColor[0] == statusColor && recentColor[1] == navColor) {
                return true;
            }
        }
        return false;
    }

    /**
     * 启动(或重置) 15 s 加载超时检查。
     * 每次调用都会取消上一个尚未触发的任务，再重新计时。
     */
    private void resetLoadTimeout() {
        AppLog.error(TAG, "挂载load卡死超时 15s");
        pageFinished = false;
        guardRetryCount = 0;
        if (mainHandler != null) mainHandler.removeCallbacks(samplingRunnable);
        if (guardHandler != null && loadTimeoutGuard != null) {
            guardHandler.removeCallbacks(loadTimeoutGuard);
            guardHandler.postDelayed(loadTimeoutGuard, 15000);
        }
    }

    /** requestPermissions 回调结果中第一个权限是否已授权 */
    private static boolean allGranted(int[] grantResults) {
        return grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /** 默认采样：150ms后执行 */
    private void scheduleSamplingDefault() {
        scheduleSampling(150);
    }

    /** 是否为 vivo V2309 机型 */
    private boolean isVivoX100() {
        return "V2309".equalsIgnoreCase(android.os.Build.MODEL);
    }

    /** 安排指定延迟后执行采样（取消上一次未执行的采样） */
    private void scheduleSampling(long delayMs) {
        if (mainHandler == null) return;
        mainHandler.removeCallbacks(samplingRunnable);
        mainHandler.removeCallbacks(samplingFallback);
        if (samplingSuppressed) return;
        mainHandler.postDelayed(samplingRunnable, delayMs);
        mainHandler.postDelayed(samplingFallback, delayMs + 100);
    }

    /** 安排白屏检测 */
    private void scheduleBlankCheck() {
        if (mainHandler == null || blankPageChecker == null) return;
        mainHandler.removeCallbacks(blankPageChecker);
        mainHandler.postDelayed(blankPageChecker, 8000);
    }

    /** 显示相机界面进行拍摄。 */
    private void showCameraCapture() {
        AppLog.info("showCameraCapture--------------");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
        } else {
            openCameraCapture();
        }
    }

    /** 动画回调：更新系统栏颜色 */
    private void animateBarColors(ArgbEvaluator eval, int fs, int ts, int fn, int tn, Boolean iconsBright, ValueAnimator anim) {
        float fraction = (float) anim.getAnimatedValue();
        applyWindowColors(
                (int) eval.evaluate(fraction, fs, ts),
                (int) eval.evaluate(fraction, fn, tn),
                iconsBright);
    }

    /**
     * Uses the system photo picker when enabled, and falls back to the permission-checked
     * PictureSelector path if launching throws, for example where the picker is not available.
     */
    private void showImageSelector() {
        AppLog.error("showImageSelector--------------");
        if (isPickerEnabled()) {
            AppLog.info("showImageSelector 谷歌官方推荐的照片选择器--------------");
            try {
                pickerLauncher.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build());
            } catch (Exception e) {
                AppLog.info("showImageSelector 谷歌官方推荐的照片选择器不支持，" + e.getMessage());
                openImagePicker();
            }
        } else {
            openImagePicker();
        }
    }

    /**
     * 调用PictureSelector打开图片选择界面。
     */
    private void showPictureSelector() {
        AppLog.info("showPictureSelector--");
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(PictureImageEngine.getInstance())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        deliverMediaToWebView(result);
                    }

                    @Override
                    public void onCancel() {
                        AppLog.error("showImageSelector onCancel --------------");
                        clearFileCallbacks();
                    }
                });
    }

    private void reloadPageAfterMain() {
        reloadPageNow();
    }

    private void reloadPageNow() {
        reloadPage();
    }

    ActivityManager activityManager;
    ActivityManager.MemoryInfo memoryInfo;
    StringBuilder memoryReport;

    /**
     * Reuses the service, MemoryInfo and builder across calls. Values are also shown in MiB by
     * dividing by 1048576 (2^20): e.g. availMem 2147483648 bytes prints as 2048M.
     */
    private void logMemoryUsage() {
        if (activityManager == null) {
            activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        }
        int memoryClass = activityManager.getMemoryClass();
        if (memoryInfo == null) {
            memoryInfo = new ActivityManager.MemoryInfo();
        }
        activityManager.getMemoryInfo(memoryInfo);
        if (memoryReport == null) {
            memoryReport = new StringBuilder();
        } else {
            memoryReport.setLength(0);
        }
        memoryReport.append("\n")
                .append("    系统剩余内存: ").append(memoryInfo.availMem).append(" / ")
                .append(memoryInfo.availMem / 1048576L).append("M;").append("\n")
                .append("    系统是否处于低内存运行: ").append(memoryInfo.lowMemory).append("\n")
                .append("    当系统剩余内存低于: ").append(memoryInfo.threshold).append(" / ")
                .append(memoryInfo.threshold / 1048576L).append("M时就看成低内存运行;");
        long maxMemory = Runtime.getRuntime().maxMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        memoryReport.append("\n").append("    memory:").append(memoryClass).append("M");
        memoryReport.append("\n").append("    maxMemory:").append((float) (maxMemory / 1048576.0)).append("M");
        memoryReport.append("\n").append("    totalMemory:").append((float) (totalMemory / 1048576.0)).append("M");
        memoryReport.append("\n").append("    freeMemory:").append((float) (freeMemory / 1048576.0)).append("M");
        AppLog.error(TAG, memoryReport.toString());
    }

    /** 记录导航栏高度，高度变化时按当前颜色重绘系统栏背景 */
    private WindowInsetsCompat onApplyInsets(View v, WindowInsetsCompat insets) {
        Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        if (navInsets.bottom > 0 && navBarHeight != navInsets.bottom) {
            AppLog.info(TAG, "DecorView insets: navBottom=" + navInsets.bottom);
            navBarHeight = navInsets.bottom;
            if (colorsInitialized && lastStatusColor != lastNavColor) {
                applyBarColors(null, null);
            }
        }
        return insets;
    }

    /**
     * Deletes the event named by existingEventId first; a bad id or failed delete is only logged
     * and the add still goes ahead. Passing the activity as callback makes onCalendarAdded report
     * the new id to the page.
     */
    private String addCalendarEventChecked(String title, String description, String location, String startDateTime, String endDateTime, String reminderMinutes, String callbackName, String bizId, String existingEventId) {
        try {
            if (CommonUtil.isNotBlank(existingEventId)) {
                CalendarUtil.deleteEventById(MainActivity.this, Long.parseLong(existingEventId));
            }
        } catch (Exception e) {
            AppLog.error("删除日程失败，eventId = " + existingEventId + "msg: " + e.getMessage());
        }
        return addCalendarEventCore(title, description, location, startDateTime, endDateTime, reminderMinutes, callbackName, MainActivity.this);
    }

    /**
     * The root layout draws under the system bars after setDecorFitsSystemWindows(false), so the
     * bar insets are put back as padding here; returning CONSUMED stops children from padding a
     * second time.
     */
    private static WindowInsetsCompat applyPadding(View v, WindowInsetsCompat insets) {
        Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(barInsets.left, barInsets.top, barInsets.right, barInsets.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /** 权限被拒绝后弹出对话框，显示该权限的描述 */
    private void showPermissionDialog(String permission) {
        String s = permissionLabels.get(permission);
        if (CommonUtil.isBlank(s)) {
            s = getString(StringResources.permissionUnknown);
        }
        String message = getString(StringResources.permissionDialogPrefix) + s + getString(StringResources.permissionDialogSuffix);
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(StringResources.goToSettings, (dialog, which) -> openAppSettings(dialog, which))
                .setNegativeButton(getString(StringResources.cancel), (dialog, which) -> onPermissionDialogCancel(dialog, which))
                .show();
    }

    /** 直接添加日历事件（不检查eventId是否存在） */
    private String addCalendarEventCore(String title, String description, String location, String startDateTime, String endDateTime, String reminderMinutes, String callbackName, CalendarCallback callback) {
        String returnValue;
        try {
            CalendarUtil.addEvent(MainActivity.this, title, description, location, Long.parseLong(startDateTime), Long.parseLong(endDateTime), Integer.parseInt(reminderMinutes), callback);
            returnValue = "success";
        } catch (Exception e) {
            showError(getString(StringResources.addCalendarFailed) + e.getMessage());
            returnValue = "failed";
        }
        callJs(2, callbackName, returnValue);
        return returnValue;
    }

    /**
     * Logs the milliseconds between the back press and the JS result arriving.
     */
    private static void logJsCallDuration(long t0, String result) {
        AppLog.error(TAG, "onAndroidBack JS分发+执行耗时 " + (SystemClock.elapsedRealtime() - t0) + "ms");
    }

    /** 将选择或拍摄的图片回传给WebView的文件选择回调。 */
    private void deliverMediaToWebView(ArrayList<LocalMedia> result) {
        AppLog.error("deliverMediaToWebView onResult : " + JSON.toJSONString(result));
        if (uploadCallback == null
                && uploadCallbackMulti == null
                && uploadCallbackAlt == null
                && captureCallback == null) {
            Toast.makeText(
                    MainActivity.this, getString(StringResources.noFileCallback), Toast.LENGTH_LONG)
                    .show();
            return;
        }
        try {
            if (CommonUtil.isListEmpty(result)) {
                return;
            }
            List<Uri> uris = new ArrayList<>();
            for (LocalMedia media : result) {
                String path = media.getAvailablePath();
                if (CommonUtil.isNotBlank(path)) {
                    Uri uri = path.startsWith("content://") ? Uri.parse(path) : FileProviderUtil.getFileUri(MainActivity.this, path);
                    uris.add(uri);
                }
            }
            AppLog.info("选择的图片： " + uris);
            if (CommonUtil.isListEmpty(uris)) {
                return;
            }
            Uri singleUri = uris.get(0);
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(singleUri);
            }
            if (uploadCallbackAlt != null) {
                uploadCallbackAlt.onReceiveValue(singleUri);
            }
            if (uploadCallbackMulti != null) {
                Uri[] uriArray = uris.toArray(new Uri[0]);
                uploadCallbackMulti.onReceiveValue(uriArray);
            }
            if (captureCallback != null) {
                Uri[] uriArray = uris.toArray(new Uri[0]);
                captureCallback.onReceiveValue(uriArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        uploadCallback = null;
        uploadCallbackAlt = null;
        uploadCallbackMulti = null;
        captureCallback = null;
    }

    /**
     * Reloads the home URL with a fresh requestId on the main thread. Bridge calls arrive on a
     * WebView background thread, so from there the reload is posted.
     */
    private void clearWebViewData() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            reloadPageNow();
        } else {
            new Handler(Looper.getMainLooper()).post(this::reloadPageAfterMain);
        }
    }

    /**
     * 使用PictureSelector打开相机进行拍摄。
     */
    private void openCameraCapture() {
        AppLog.info("openCameraCapture--");
        PictureSelector.create(this)
                .openCamera(SelectMimeType.ofImage())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        deliverMediaToWebView(result);
                    }

                    @Override
                    public void onCancel() {
                        AppLog.error("openCameraCapture onCancel --------------");
                        clearFileCallbacks();
                    }
                });
    }

    private void runJsString(String jsString) {
        webView.evaluateJs(jsString, new ValueCallback<String>() {
            public void onJsResult(String result) {
                AppLog.error(TAG, "java 调用 js 接口返回数据 ： " + result);
            }

            @Override
            public void onReceiveValue(String value) {
                onJsResult(value);
            }
        });
    }

    /**
     * Prefers the AgentWeb view, because the LJWebView field stays set even when AgentWeb is in
     * use; returns null before either container exists.
     */
    private WebView getActiveWebView() {
        if (agentWeb != null && agentWeb.getWebCreator() != null) {
            return agentWeb.getWebCreator().getWebView();
        }
        if (webView != null) {
            return webView.getWebView();
        }
        return null;
    }

    /**
     * Builds a SubtitleController through reflection, sets its private mHandler to a Handler on
     * the calling thread's looper, and attaches it with the hidden setSubtitleAnchor method. Any
     * failure is logged and the plain player returned, so playback does not depend on this step.
     * new Handler() needs a looper on the calling thread; playNextMusicTrack is reached from
     * main-thread posts and player callbacks.
     */
    private MediaPlayer createMediaPlayer(Context context) {
        MediaPlayer player = new MediaPlayer();
        try {
            Class[] argTypes = new Class[3];
            argTypes[0] = Context.class;
            argTypes[1] = Class.forName("android.media.MediaTimeProvider");
            Class controllerClass = Class.forName("android.media.SubtitleController");
            Class anchorClass = Class.forName("android.media.SubtitleController$Anchor");
            argTypes[2] = Class.forName("android.media.SubtitleController$Listener");
            Object controller = controllerClass.getConstructor(argTypes).newInstance(context, null, null);
            Field handlerField = controllerClass.getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            try {
                handlerField.set(controller, new Handler());
            } catch (IllegalAccessException e) {
                return player;
            } finally {
                handlerField.setAccessible(false);
            }
            player.getClass().getMethod("setSubtitleAnchor", controllerClass, anchorClass).invoke(player, controller, null);
        } catch (Exception e) {
            AppLog.error(TAG, "getMediaPlayer crash ,exception = " + e);
        }
        return player;
    }

    public class WebJsBridge {// 在安卓中写一个和js交互的类

        /**
         * 添加日历事件
         */
        @JavascriptInterface
        public String addCalendarEvent(String title, String description, String location, String startTime, String endTime, String reminderMinutes, String callbackName,
                                       CalendarCallback calendarCallback) {

            AppLog.error("JsInterface", String.format("addCalendarEvent| title: %s, desc: %s, location: %s, startTime: %s, endTime: %s, minutes: %s, callback: %s", title, description, location, startTime, endTime, reminderMinutes, callbackName));
            calendarTitle = title;
            calendarDesc = description;
            calendarLocation = location;
            calendarStartTime = startTime;
            calendarEndTime = endTime;
            calendarMinutes = reminderMinutes;
            MainActivity.this.callbackName = callbackName;
            if (!requestCalendarPermission(REQUEST_CODE_CALender_Write)) {
                return "failed";
            }
            return addCalendarEventCore(title, description, location, startTime, endTime, reminderMinutes, callbackName, calendarCallback);
        }

        /**
         * 打开系统日历（带业务ID）
         */
        @JavascriptInterface
        public String openSystemCalender(String title, String description, String location, String startTime, String endTime, String callbackName, String bizId) {
            businessId = bizId;
            MainActivity.this.callbackName = callbackName;
            AppLog.error("calenderCallbackName = " + callbackName + ", businessId = " + bizId);
            return openSystemCalender(title, description, location, startTime, endTime, callbackName);
        }

        /**
         * 打开系统日历
         */
        @JavascriptInterface
        public String openSystemCalender(String title, String description, String location, String startTime, String endTime, String callbackName) {
            AppLog.error("JsInterface", String.format("openSystemCalender| title: %s, desc: %s, location: %s, startTime: %s, endTime: %s, callback: %s", title, description, location, startTime, endTime, callbackName));
            MainActivity.this.calendarTitle = title;
            MainActivity.this.calendarDesc = description;
            MainActivity.this.calendarLocation = location;
            MainActivity.this.calendarStartTime = startTime;
            MainActivity.this.calendarEndTime = endTime;
            MainActivity.this.callbackName = callbackName;
            if (!requestCalendarPermission(REQUEST_CODE_CALender_Add_System)) {
                return "failed";
            }
            return addCalendarViaSystem(title, description, location, startTime, endTime, callbackName);
        }

        @JavascriptInterface
        public String addCalendarEvent(String title, String description, String location, String startTime, String endTime, String reminderMinutes) {
            return addCalendarEvent(title, description, location, startTime, endTime, reminderMinutes, null, null);
        }

        /** 刷新颜色采样 */
        private void refreshSampling() {
            scheduleSampling(100);
        }

        /** 申请相机权限，授权后开始扫码 */
        private void requestScanCameraPermission() {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, 8000);
        }

        /**
         * Suppresses page sampling first, so the next periodic tick cannot overwrite the
         * page-chosen colors; a missing nav color reuses the status color.
         */
        private void applyStatusBarStyle(int statusColor, Integer navColor, Boolean lightFlag) {
            samplingSuppressed = true;
            applyBarColorsWithAnimation(statusColor, navColor != null ? navColor : statusColor, lightFlag);
            AppLog.info("JsInterface", "bridge设置系统栏 #" + Integer.toHexString(statusColor)
                    + (navColor != null ? " nav=#" + Integer.toHexString(navColor) : "")
                    + " light=" + lightFlag);
        }

        /**
         * 添加日历事件（先删除已有事件）
         */
        @JavascriptInterface
        public String addCalendarEventEx(String title, String description, String location, String startTime, String endTime, String reminderMinutes, String callbackName, String bizId, String currentEventId) {
            AppLog.error("JsInterface", String.format("addCalendarEvent| title: %s, desc: %s, location: %s, startTime: %s, endTime: %s, minutes: %s, callback: %s, businessId: %s, eventId: %s", title, description, location, startTime, endTime, reminderMinutes, callbackName, bizId, currentEventId));

            calendarTitle = title;
            calendarDesc = description;
            calendarLocation = location;
            calendarStartTime = startTime;
            calendarEndTime = endTime;
            calendarMinutes = reminderMinutes;
            businessId = bizId;
            eventId = currentEventId;
            MainActivity.this.callbackName = callbackName;
            if (!requestCalendarPermission(REQUEST_CODE_CALender_WriteEx)) {
                return "failed";
            }
            return addCalendarEventChecked(title, description, location, startTime, endTime, reminderMinutes, callbackName, bizId, currentEventId);
        }

        /**
         * 检查日历事件是否存在
         */
        @JavascriptInterface
        public String checkCalendarEvent(String eventId, String callbackName) {
            AppLog.error("JsInterface", String.format("checkCalendarEvent| eventId: %s, callback: %s", eventId, callbackName));

            MainActivity.this.eventId = eventId;
            MainActivity.this.callbackName = callbackName;
            if (!requestCalendarPermission(REQUEST_CODE_CALender_Check)) {
                return "0";
            }
            return MainActivity.this.checkCalendarEvent(eventId, callbackName);
        }

        /**
         * 清理 WebView 缓存（重新加载主页）
         */
        @JavascriptInterface
        public String clearWebViewData() {
            AppLog.info("JsInterface", "clearWebViewData");
            MainActivity.this.clearWebViewData();
            return "success";
        }

        /**
         * 复制文本到系统剪贴板
         */
        @JavascriptInterface
        public String copyTextToSysClipboard(String text) {
            AppLog.error("JsInterface", "copyToClipboard ： " + text);
            MainActivity.this.copyToClipboard(text);
            return "success";
        }

        /**
         * 删除日历事件
         */
        @JavascriptInterface
        public String deleteCalendarEvent(String eventId, String callbackName) {
            AppLog.error("JsInterface", String.format("deleteCalendarEvent| eventId: %s, callback: %s", eventId, callbackName));

            MainActivity.this.eventId = eventId;
            MainActivity.this.callbackName = callbackName;
            if (!requestCalendarPermission(REQUEST_CODE_CALender_Delete)) {
                return "failed";
            }
            return MainActivity.this.deleteCalendarEvent(eventId, callbackName);
        }

        /**
         * 退出Android应用
         */
        @JavascriptInterface
        public void exit() {
            AppLog.error("JsInterface", "exit -------------");
            finish();
        }

        /**
         * 获取应用数据
         */
        @JavascriptInterface
        public String getAppData(String key) {
            String value = "";
            AppLog.error("JsInterface", "getAppData : key = " + key);
            try {
                String stored = appSettings.getString(key);
                if (CommonUtil.isBlank(stored)) {
                    appSettings.putString(key, "");
                }
                value = stored;
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppLog.error("JsInterface", "getAppData : value = " + value);
            return value;
        }

        /**
         * 获取当前浏览内核
         */
        @JavascriptInterface
        public String getBrowserKernel() {
            String browserKernel = PrefsHelper.getInstance().getStringOrDefault("DefaultWebView", "x5");
            AppLog.error("JsInterface", "获取当前浏览内核 : " + browserKernel);
            return browserKernel;
        }

        /**
         * 获取设备 ID
         */
        @JavascriptInterface
        public String getDeviceID() {
            String deviceId = appSettings.getString("device_id");
            if (CommonUtil.isBlank(deviceId)) {
                deviceId = DeviceIdUtils.getDeviceId();
                appSettings.putString("device_id", deviceId);
            }
            AppLog.error("JsInterface", "getDeviceID : " + deviceId);
            return deviceId;
        }

        /**
         * 获取设备信息
         * @return {"deviceId":"", "model":"", "brand":"", "product":""}
         */
        @JavascriptInterface
        public String getDeviceInfo() {
            String deviceId = appSettings.getString("device_id");
            if (CommonUtil.isBlank(deviceId)) {
                deviceId = DeviceIdUtils.getDeviceId();
                appSettings.putString("device_id", deviceId);
            }
            Map<String, String> map = new HashMap<>();
            map.put("deviceId", deviceId);
            map.put("model", android.os.Build.MODEL);
            map.put("brand", android.os.Build.BRAND);
            map.put("product", android.os.Build.PRODUCT);
            String jsonStr = JSON.toJSONString(map);
            AppLog.error("JsInterface", "getDeviceInfo : " + jsonStr);
            return jsonStr;
        }

        /**
         * 获取地理位置信息
         *
         * @param iParam   JS 参数
         * @param iCallName JS 回调函数名
         * @return 位置信息的 JSON 字符串
         */
        @JavascriptInterface
        public String getLocInfo(String iParam, String iCallName) {
            AppLog.info("JsInterface", "getLocInfo param = " + JSON.toJSONString(iParam));
            AppLog.info("JsInterface", "getLocInfo callName = " + iCallName);
            jsParam = iParam;
            jsCallbackName = iCallName;
            Map loc = LocationHelper.getInstance().getCurrentLocationSync(MainActivity.this, 9000L);
            if ("no_permission".equals(loc.get("error"))) {
                showToast(getString(StringResources.locationNoPermission));
            }
            String oParam = JSON.toJSONString(loc);
            AppLog.info("JsInterface", "getLocInfo result = " + oParam);
            callJsByType(1, oParam);
            return oParam;
        }

        /**
         * 获取 JPush 注册 ID
         */
        @JavascriptInterface
        public String getRegistrationID() {
            String registerId = JPushInterface.getRegistrationID(App.getAppContext());
            AppLog.error("JsInterface", "getRegistrationID : " + registerId);
            return registerId;
        }

        /**
         * 获取 Wi-Fi 信息
         */
        @JavascriptInterface
        public String getWifiInfo(String iParam, String iCallName) {
            AppLog.info("JsInterface", "getWifiInfo param = " + JSON.toJSONString(iParam) + ", callName = " + iCallName);
            jsParam = iParam;
            jsCallbackName = iCallName;
            notifyWifiChanged(1);
            return getWifiInfoJson();
        }

        /**
         * 打开签名对话框
         */
        @JavascriptInterface
        public void goSign(String signParam) {
            AppLog.error("JsInterface", signParam);
            new SignDialog(MainActivity.this, signParam, MainActivity.this).show();
        }

        /**
         * 检查应用权限
         *
         * @return "1" 表示有权限，"0" 表示没有权限
         */
        @JavascriptInterface
        public String hasPermission(String permission) {
            AppLog.info("JsInterface", "hasPermission : " + permission);
            return MainActivity.this.hasPermission(permission) ? "1" : "0";
        }

        /**
         * H5 路由切换时调用，刷新颜色采样
         */
        @JavascriptInterface
        public void onH5RouteChanged() {
            AppLog.info("JsInterface", "onH5RouteChanged");
            mainHandler.post(() -> refreshSampling());
        }

        /**
         * 拨打电话
         */
        @JavascriptInterface
        public String openDial(String phoneNumber) {
            AppLog.error("JsInterface", "openDial ： " + phoneNumber);
            MainActivity.this.dialPhone(phoneNumber);
            return "success";
        }

        /**
         * 发送邮件
         */
        @JavascriptInterface
        public String openMail(String email, String subject, String content, String emailTitle) {
            AppLog.error("JsInterface", "openMail ： " + email + ", subject:" + subject + ", content:" + content + ", title:" + emailTitle);
            sendEmail(email, subject, content, emailTitle);
            return "success";
        }

        /**
         * 用系统浏览器打开链接
         */
        @JavascriptInterface
        public String openSystemBrowser(String browserName) {
             AppLog.error("JsInterface", "openSystemBrowser ： " + browserName);
                try {
                     Uri uri = Uri.parse(browserName);
                     Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // 检查是否有应用可以处理该 Intent
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                        return "success";
                    } else {
                         // 遍历常见浏览器包名，检查是否安装
                         String[] browsers = {"com.huawei.browser", "com.android.chrome", "com.android.browser", "com.vivo.browser", "com.oppo.browser"};
                         for (String browser : browsers) {
                             if (isPackageInstalled(browser)) {
                                 intent.setPackage(browser);
                                 startActivity(intent);
                                 return "success";
                             }
                         }

                         showToast(getString(StringResources.noBrowser));
                     }
                } catch (Exception e) {
                     showError(getString(StringResources.openBrowserFailed) + e.getMessage());
                 }
             return "failed";
        }

        @JavascriptInterface
        public void playMusic(String url) {
            AppLog.info("JsInterface", "isPlaying = " + musicPlaying + ", playMusic = " + url);
            if (musicQueue == null) {
                musicQueue = new LinkedList<String>();
            }
            // 入队与是否开播都在主线程判断，准备中的曲目不会被下一首重置
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    musicQueue.add(url);
                    if (!musicPlaying && !musicPreparing) {
                        playNextMusicTrack();
                    }
                }
            });
        }

        @JavascriptInterface
        public void qrScan(String callName) {
            AppLog.error("JsInterface", "qrScan: " + callName);
            runOnUiThread(() -> requestScanCameraPermission());
        }

        /**
         * 保存应用数据
         */
        @JavascriptInterface
        public String saveAppData(String key, String value) {
            AppLog.error("JsInterface", "saveAppData : key = " + key + ", value = " + value);
            try {
                appSettings.putString(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return key;
        }

        /**
         * 保存PDF文件
         */
        @JavascriptInterface
        public void saveBase64Pdf(String filename, String base64String) {
            try {
                PdfSaver.savePdf(MainActivity.this, base64String, filename);
            } catch (Exception e) {
                AppLog.error("JsInterface", "保存 PDF 失败: " + e.getMessage());
            }
        }

        /**
         * 保存图片到相册
         *
         * @param fileName    文件名
         * @param base64String Base64 字符串
         */
        @JavascriptInterface
        public void saveImageToAlbumByBase64(String fileName, String base64String) {
            AppLog.info("JsInterface", "saveImageToAlbum fileName = " + fileName + ", base64 length = " + (base64String == null ? 0 : base64String.length()));
            imageFileName = fileName;
            imageBase64 = base64String;
            if (!requestStoragePermission(REQUEST_CODE_STORAGE)) {
                return;
            }
            saveImageDispatch(fileName, base64String);
        }

        @JavascriptInterface
        public String sendMsgByApp(String appName, String shareMsg) {
            AppLog.info("JsInterface", "openApp ： " + appName + ", msg = " + shareMsg);
            ShareHelper.shareToApp(appName, shareMsg, MainActivity.this);
            return "success";
        }

        @JavascriptInterface
        public void setBrowserKernel(String browserKernel) {
            AppLog.error("JsInterface", "设置默认浏览内核:" + browserKernel);
            PrefsHelper.getInstance().putString("DefaultWebView", browserKernel);
            showToast(getString(StringResources.browserKernelChanged));
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.finish();
                }
            }, 1500);
        }

        /**
         * 设置全屏模式
         *
         * @param fullScreenFlag "Y" 表示设置全屏，其它值表示取消全屏
         */
        @JavascriptInterface
        public String setFullScreen(String fullScreenFlag) {
            AppLog.error("JsInterface", "setFullScreen ： " + fullScreenFlag);
            appSettings.putString("flag_fullscreen", fullScreenFlag);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onResume();
                }
            }, 500);
            return "success";
        }

        /**
         * 设置登录信息
         */
        @JavascriptInterface
        public void setLoginInfo(String custId, String compId) {
            AppLog.error("JsInterface", "setLoginInfo : custId = " + custId + ", compId = " + compId);
            CustomerInfo.custId = custId;
            CustomerInfo.compId = compId;
            try {
                appSettings.putString("custId", custId);
                appSettings.putString("compId", compId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 设置系统栏颜色和图标亮度，设置后跳过页面采样
         * 参数示例：{"bg":"#fafafa","navBg":"#ffffff","light":true}
         */
        @JavascriptInterface
        public void setStatusBar(String msg) {
            AppLog.error("JsInterface", "setStatusBar : json = " + msg);
            try {
                com.alibaba.fastjson.JSONObject wrapper = JSON.parseObject(msg);
                String bgHex = wrapper.getString("bg");
                if (CommonUtil.isBlank(bgHex)) {
                    AppLog.error("JsInterface", "setStatusBar 缺少bg参数");
                    return;
                }
                final int statusColor = Color.parseColor(bgHex);
                final Integer navColor = wrapper.containsKey("navBg") ? Integer.valueOf(Color.parseColor(wrapper.getString("navBg"))) : null;
                final Boolean lightFlag = wrapper.getBoolean("light");
                mainHandler.post(() -> applyStatusBarStyle(statusColor, navColor, lightFlag));
            } catch (Exception e) {
                AppLog.error("JsInterface", "setStatusBar 解析失败: " + e);
            }
        }

        /**
         * 设置 Web 版本
         */
        @JavascriptInterface
        public void setWebVersion(String version) {
            AppLog.error("JsInterface", "设置网页版本:" + version);
            PrefsHelper.getInstance().putString("web_version", version);
        }

        /**
         * 开始监听 Wi-Fi 变化
         */
        @JavascriptInterface
        public String startListeningWiFiChange(String iParam, String iCallName) {
            AppLog.info("JsInterface", "startListeningWiFiChange, param= " + iParam + "，callName = " + iCallName);
            jsParam = iParam;
            jsCallbackName = iCallName;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    registerNetworkReceiver();
                }
            });
            return getWifiInfoJson();
        }

        /**
         * 开始 Ping 操作
         *
         * @param host 主机地址
         * @return 主机地址
         */
        @JavascriptInterface
        public String startPing(String host) {
            AppLog.error("JsInterface", "startPing address = " + host);
            MainActivity.this.startPing(host);
            return host;
        }

        /**
         * 开始 Wi-Fi 扫描，结果通过回调返回
         */
        @JavascriptInterface
        public String startWiFiScan(String iCallName) {
            AppLog.info("JsInterface", "startWiFiScan callName = " + iCallName);
            if (!CallRateLimiter.allowCall("startWiFiScan")) {
                return "SCANNING_TOO_FREQUENTLY";
            }
            jsCallbackName = iCallName;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    requestWifiPermission();
                }
            });
            return "SUCCESS";
        }

        /**
         * 停止监听 Wi-Fi 变化
         */
        @JavascriptInterface
        public String stopListeningWiFiChange(String iParam, String iCallName) {
            AppLog.info("JsInterface", "stopListeningWiFiChange, param= " + iParam + "，callName = " + iCallName);
            jsParam = iParam;
            jsCallbackName = iCallName;
            unregisterNetworkReceiver();
            return getWifiInfoJson();
        }

        /**
         * 停止 Ping 操作
         */
        @JavascriptInterface
        public void stopPing() {
            AppLog.error("JsInterface", "stopPing ----------------");
            MainActivity.this.stopPing();
        }
    }

    /**
     * Creates the player lazily with this activity as its prepare, completion and error listener,
     * then takes the head of the queue. An empty queue or blank URL starts nothing. prepareAsync
     * returns at once, and musicPreparing stays true until onPrepared or onError, which stops
     * playMusic from starting a second track meanwhile.
     */
    public void playNextMusicTrack() {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = createMediaPlayer(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnPreparedListener(this);
            }
            String url = musicQueue.poll();
            AppLog.error(TAG, "play url " + url);
            if (CommonUtil.isNotBlank(url)) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                musicPreparing = true;
            }
        } catch (Exception e) {
            AppLog.error("mPlayer 播放异常。。。。。。。");
            musicPlaying = false;
        }
    }

    /**
     * 获取页面 WebView并采样状态栏/导航栏颜色作为系统栏背景
     */
    private boolean sampleWebView() {
        if (samplingSuppressed) {
            return false;
        }
        WebView wv = getActiveWebView();
        if (wv == null || wv.getWidth() <= 0 || wv.getHeight() <= 0) return false;
        try {
            int statusColor = dominantColor(wv, true);
            int navColor = dominantColor(wv, false);
            applySampledColors(statusColor, navColor);
            return true;
        } catch (Exception e) {
            AppLog.error(TAG, "WebView采样失败: " + e);
            return false;
        }
    }

    /**
     * 采样结果稳定且与当前颜色差异明显时，应用到系统栏
     */
    private void applySampledColors(int statusColor, int navColor) {
        // 候选变化时才打印日志
        if (statusColor != sampledStatusColor || navColor != sampledNavColor) {
            sameSampleCount = 1;
            sampledStatusColor = statusColor;
            sampledNavColor = navColor;
            AppLog.info(TAG, "采样候选变化 状态栏=#" + Integer.toHexString(statusColor) + " 导航栏=#" + Integer.toHexString(navColor));
        } else {
            sameSampleCount++;
        }
        boolean alreadyApplied = colorsInitialized &&
                statusColor == appliedStatusColor && navColor == appliedNavColor;
        // 新候选色连续2次一致才应用，历史色1次即应用
        int requiredCount = containsColor(statusColor, navColor) ? 1 : 2;
        boolean revertToKnown = containsColor(statusColor, navColor);
        if (sameSampleCount >= requiredCount
                && (colorDistance(statusColor, lastStatusColor) > 12 || colorDistance(navColor, lastNavColor) > 12)) {
            appliedStatusColor = lastStatusColor;
            appliedNavColor = lastNavColor;
            applyBarColors(statusColor, navColor);
            AppLog.info(TAG, "采样应用(回退=" + alreadyApplied + ",历史色=" + revertToKnown + ") 状态栏=#" + Integer.toHexString(statusColor) + " 导航栏=#" + Integer.toHexString(navColor));
        }
    }

    /** RGB 三个通道差值中的最大值 */
    private static int colorDistance(int c1, int c2) {
        int dr = Math.abs(Color.red(c1) - Color.red(c2));
        int dg = Math.abs(Color.green(c1) - Color.green(c2));
        int db = Math.abs(Color.blue(c1) - Color.blue(c2));
        return Math.max(dr, Math.max(dg, db));
    }

    /** 通知页面执行 onAndroidBack() */
    private void onAndroidBackJs() {
        long t0 = SystemClock.elapsedRealtime();
        AppLog.error("onAndroidBack-------------------------------------");
        if (isCustomBackEnabled()) {
            if (agentWeb != null) {
                agentWeb.getWebCreator().getWebView().evaluateJavascript("onAndroidBack()", result -> logJsCallDuration(t0, result));
            } else {
                final String js = "onAndroidBack()";
                AppLog.error(TAG, "触发页面返回：" + js);
                runJsString(js);
            }
        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        musicPlaying = true;
        musicPreparing = false;
        AppLog.error(TAG,"music onPrepared .. ");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AppLog.error("mPlayer error***************************** what="+what+", extra= " + extra);
        musicPlaying = false;
        musicPreparing = false;
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        AppLog.error(TAG,"music onCompletion .. ");
        if (musicQueue != null && musicQueue.size() > 0) {
            playNextMusicTrack();
        } else {
            musicPlaying = false;
        }
    }

    /** 返回键处理：开启自定义返回时交给页面处理，否则2秒内连按两次退出 */
    public void onBackPressedAction() {
        if (isCustomBackEnabled()) {
            onAndroidBackJs();
        } else {
            if ((System.currentTimeMillis() - lastBackPressTime) <= 2000) {
                finish();
            }
            ToastUtil.show(getString(StringResources.exitHintPrefix) + " " + getString(StringResources.exitHintSuffix));
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /** 权限对话框取消按钮的处理 */
    private void onPermissionDialogCancel(DialogInterface dialog, int which) {
        clearFileCallbacks();
    }

    /**
     * 拨打电话
     */
    public void dialPhone(String dialNoString) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + dialNoString));
        startActivity(intent);
    }

    /**
     * 打开系统邮箱类型应用
     *
     * @param emailString   邮箱地址
     * @param subject 邮件主题
     * @param msg     邮件正文
     * @param title   选择器标题
     */
    public void sendEmail(String emailString, String subject, String msg, String title) {
        String[] tos = {emailString};// 收件人
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + emailString));
        intent.putExtra(Intent.EXTRA_EMAIL, tos);// 收件人
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);// 主题
        intent.putExtra(Intent.EXTRA_TEXT, msg); // 正文
        Intent chooser = Intent.createChooser(intent, title);
        if (chooser != null) {
            startActivity(chooser);
        } else {
            Log.d("openEmail", "没有邮箱类型应用1");
        }
    }

    /**
     * Puts the text on the clipboard as plain text with a fixed label.
     */
    public void copyToClipboard(String copyContent) {
        //获取剪贴板
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("label", copyContent);
        // 将ClipData内容放到系统剪贴板里
        if (clipboard != null) {
            clipboard.setPrimaryClip(clipData);
        }
    }

    /**
     * Registered through LocalBroadcastManager in initPushReceiver, so it receives only broadcasts
     * sent inside this app's process; non-blank extras go to the page's jpushMsgCallBack as one
     * argument.
     */
    public class PushMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                    String extras = intent.getStringExtra("extras");
                    AppLog.debug("收到了广播：" + extras);
                    if (CommonUtil.isNotBlank(extras)) {
                        callJsWithParams("jpushMsgCallBack", extras);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.info("onCreate-------------------------------------");
        super.onCreate(savedInstanceState);

        // Content draws behind the system bars; applyPadding adds the bar insets back as padding
        // on the root layout.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        appContext = this;
        loadCustomerInfo();
        mainHandler = new Handler(Looper.getMainLooper());
        initLoadGuard();
        requestLocationPermission();

        Window window = getWindow();
        //默认不弹出键盘
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // 开启硬件加速
        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        //切换纵向显示
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                Class[] argsClass = new Class[1];
                argsClass[0] = int.class;
                Activity.class.getMethod("setRequestedOrientation", argsClass).invoke(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        EdgeToEdge.enable(this);
        setContentView(LayoutIds.activityMain);
        // 从闪屏图片边缘采样状态栏/导航栏颜色
        int[] splashColors = sampleSplashColors();
        if (splashColors != null) {
            statusBarColor = splashColors[0];
            navBarColor = splashColors[1];
            statusBarSampled = true;
            applyBarColors(statusBarColor, navBarColor);
        } else {
            // 采样失败时使用默认颜色
            StatusBarUtil.setStatusBarLightAuto(this, ContextCompat.getColor(this, ColorIds.barDefault));
            StatusBarUtil.setNavigationBarLightAuto(this, ContextCompat.getColor(this, ColorIds.barDefault));
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        pingTextView = (TextView) findViewById(ViewIds.pingText);
        webView = (LJWebView) findViewById(ViewIds.webView);
        logoView = (ImageView) findViewById(ViewIds.logo);
        if (AppConfig.showLogo) {
            logoView.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.INVISIBLE);
        }
        welcomeLayout = (RelativeLayout) findViewById(ViewIds.welcomeLayout);
        errorLayout = (RelativeLayout) findViewById(ViewIds.errorLayout);
        // Tapping the error screen shows the welcome panel again, which re-arms its 30 s fail
        // timer, and reloads whichever container is active.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageLoadError = false;
                showWelcomePanel();
                if (agentWeb != null) {
                    agentWeb.getWebCreator().getWebView().reload();
                } else {
                    webView.reload();
                }
            }
        });
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        deviceModel = CommonUtil.getDeviceModel();
        AppLog.error("model = " + deviceModel);

        fullScreenLayout = (FullScreenLinearLayout) findViewById(ViewIds.fullScreenLayout);
        initInsetListeners();
        String defaultWebKernel = PrefsHelper.getInstance().getString("DefaultWebView");
        AppLog.error("defaultWebKernel = " + defaultWebKernel);
        AppLog.error("getPackageName() = " + getPackageName());
        // Any stored value other than "agentWeb", including the blank default turned into "x5",
        // selects the LJWebView path.
        if (CommonUtil.isBlank(defaultWebKernel)) {
            defaultWebKernel = "x5";
        }
        AppLog.error("defaultWebKernel 2 = " + defaultWebKernel);
        if ("agentWeb".equals(defaultWebKernel)) {
            webView.setVisibility(View.GONE);
            initAgentWeb(savedInstanceState);
        } else {
            initLJWebView(savedInstanceState);
        }

        // Runs 30 s after showWelcomePanel unless hideWelcomePanel cancels it on page finish; it
        // swaps the welcome panel for the error screen and paints both bars with the error color.
        loadFailRunnable = new Runnable() {
            @Override
            public void run() {
                // 关闭欢迎页面，显示错误页面
                Toast.makeText(MainActivity.this, getString(StringResources.loadTimeout), Toast.LENGTH_SHORT).show();
                welcomeLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                applyBarColors(ContextCompat.getColor(MainActivity.this, ColorIds.barError), ContextCompat.getColor(MainActivity.this, ColorIds.barError));
            }
        };
        showWelcomePanel();

        footerText = (TextView) findViewById(ViewIds.footerText);
        welcomeText = (TextView) findViewById(ViewIds.versionText);
        if (welcomeText != null) {
            welcomeText.setText(getString(StringResources.versionPrefix) + NetworkUtils.getVersionName(this)
                    + "  " + CommonUtil.getDeviceInfo());
        }
        reloadButton = (Button) findViewById(ViewIds.reloadButton);
        // Reloads currentUrl, the last URL built by buildHomeUrl, in whichever container is
        // active.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agentWeb != null) {
                    agentWeb.getWebCreator().getWebView().loadUrl(currentUrl);
                } else if (webView != null) {
                    webView.loadUrl(currentUrl);
                }
            }
        });
        // 启动日志上传调度任务
        startUploadTask();
        // 初始化Ping结果列表
        initRecyclerView();
        // 初始化推送消息接收器
        initPushReceiver();
        // 注册图片选择器的启动器（谷歌原生图片选择器）
        registerPicker();
        // Uses the application context for WifiManager so the service is not tied to this activity
        // instance.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** 检查定位权限，未授予时发起申请 */
    private boolean requestLocationPermission() {
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) || !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            return false;
        }
        return true;
    }

    /** 检查日历读写权限，未授予时以指定请求码发起申请 */
    private boolean requestCalendarPermission(int requestCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR
            }, requestCode);
            return false;
        }
        return true;
    }

    /**
     * From API 29 on, no permission is requested and true is returned, because those saves go
     * through MediaStore. Below that, WRITE_EXTERNAL_STORAGE is requested when missing and false
     * returned, so the caller waits for the replay.
     */
    private boolean requestStoragePermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= 33) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return false;
        }
        return true;
    }

    /** 权限对话框确认按钮的处理 */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
        clearFileCallbacks();
    }

    /** 权限请求方法，接受一个或多个权限字符串参数 */
    public void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    /**
     * Tries to turn Wi-Fi on if it is off. From Android 10, scan results need location services,
     * so with both GPS and network providers off it sends the user to location settings and stops.
     * The results receiver is registered once, and a refused startScan is only logged.
     */
    private void startWifiScan() {
        if (!wifiManager.isWifiEnabled()) {
            // 如果Wi-Fi未开启，提示用户并尝试开启
            showToast(getString(StringResources.wifiEnabling));
            wifiManager.setWifiEnabled(true);

        }
        // Android 10+ 需要检查定位服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // 定位服务未开启，提示用户
                showToast(getString(StringResources.locationServiceOff));
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                return;
            }
        }

        // 注册Wi-Fi扫描广播接收器
        if (wifiScanReceiver == null) {
            wifiScanReceiver = new WifiScanReceiver();
            registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            wifiReceiverRegistered = true;
        }
        // 启动Wi-Fi扫描
        if (!wifiManager.startScan()) {
            AppLog.info(TAG, "Wi-Fi 扫描启动失败");
        } else {
            AppLog.info(TAG, "Wi-Fi 扫描启动成功, 正在扫描...");
            showToast(getString(StringResources.wifiScanning));
        }
    }

    /**
     * From API 33 a scan needs NEARBY_WIFI_DEVICES; earlier versions need fine location. Missing
     * permissions are requested with code 8002, which starts the scan after a grant.
     */
    private void requestWifiPermission() {
        // 检查并请求Wi-Fi相关权限
        List<String> permissions = new ArrayList<>();
        // Android 13+ 需要 NEARBY_WIFI_DEVICES 权限
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.NEARBY_WIFI_DEVICES) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.NEARBY_WIFI_DEVICES);
            }
        } else {
            // 低版本需要 ACCESS_FINE_LOCATION
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }

        // 如果有缺失的权限，发起权限请求
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 8002);
        } else {
            // 权限已经全部授予，直接开始扫描
            startWifiScan();
        }
    }

    /**
     * Wi-Fi扫描结果接收器，扫描完成后把结果通过JS回调返回给页面。
     */
    private class WifiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取扫描结果和当前连接的Wi-Fi信息。
            List<ScanResult> results = wifiManager.getScanResults();
            WifiInfo currentWifiInfo = wifiManager.getConnectionInfo();

            // 获取当前连接Wi-Fi的BSSID。
            String currentBssid = currentWifiInfo != null ? currentWifiInfo.getBSSID() : "";

            // 清空之前的结果，准备存储新的Wi-Fi列表。
            wifiScanResults.clear();

            // 遍历扫描结果，构建Wi-Fi列表。
            for (ScanResult result : results) {
                WifiItem item = new WifiItem();
                item.ssid = result.SSID;
                item.bssid = result.BSSID;
                // 判断是否是当前连接的Wi-Fi，并设置相应的标志。
                if (currentBssid != null && currentBssid.equals(result.BSSID)) {
                    item.connected = "Y";
                }
                wifiScanResults.add(item);
            }
            // 通过JavaScript回调将扫描结果返回给Web页面。
            callJsWithParams(jsCallbackName, JSON.toJSONString(wifiScanResults));
        }

    }

    /**
     * 检查存储权限后打开图片选择器。
     */
    private void openImagePicker() {
        String storagePermission = getStoragePermissionName();
        if (ContextCompat.checkSelfPermission(this, storagePermission) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showPictureSelector();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{storagePermission,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    8001);
        }
    }

    /**
     * 根据Android版本返回对应的存储权限名称。
     */
    private String getStoragePermissionName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        }
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * 设置窗口背景及状态栏、导航栏颜色与图标亮度。
     */
    private void applyWindowColors(int statusColor, int navColor, Boolean iconsBright) {
        getWindow().setBackgroundDrawable(createBarBackground(statusColor, navColor));
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        if (contentView != null && contentView.getChildCount() > 0) {
            contentView.getChildAt(0).setBackground(createBarBackground(statusColor, navColor));
        }
        boolean statusLight = (iconsBright != null) ? !iconsBright : StatusBarUtil.isLightColor(statusColor);
        boolean navLight = (iconsBright != null) ? !iconsBright : StatusBarUtil.isLightColor(navColor);
        StatusBarUtil.setStatusBarLight(this, statusColor, statusLight);
        StatusBarUtil.setNavigationBarLight(this, navColor, navLight);
    }

    /**
     * The v parameter is the page-set web_version, or else a stored date stamp that is replaced
     * with today when blank or when the negated DateUtil.daysFromToday result reaches 7, e.g. a
     * result of -10. The device id is the serial when the brand property equals "SUNMI" and the
     * Android id otherwise. The built URL is also stored in currentUrl.
     */
    private String buildHomeUrl() {
        String deviceType = CommonUtil.isNotBlank(deviceModel) && deviceModel.contains(sunmiModelTag) ? "sunmi" : deviceModel;
        String version = PrefsHelper.getInstance().getString("web_version");
        if (CommonUtil.isBlank(version)) {
            version = PrefsHelper.getInstance().getString("version_key");
            if (CommonUtil.isBlank(version) || -DateUtil.daysFromToday(version, "yyyy-MM-dd") >= 7) {
                version = DateUtil.getToday();
                PrefsHelper.getInstance().putString("version_key", version);
            }
        }
        String deviceId = "SUNMI".equals(DeviceBrandUtils.getSystemProperty("ro.product.brand", "")) ? CommonUtil.getDeviceSerial() : CommonUtil.getAndroidId();
        String param = "?v=" + version + "&deviceId=" + deviceId + "&devType=" + deviceType;
        String defCustId = "";
        if (CommonUtil.isNotBlank(defCustId)) {
            param += "&defCustId=" + defCustId;
        }
        String versionName = "1.1.3";
        if (CommonUtil.isNotBlank(versionName)) {
            param += "&anVersionName=" + versionName;
        }
        AppLog.error("param", param);
        currentUrl = "https://clients.demo.example" + param;
        AppLog.error("param url", currentUrl);
        return currentUrl;
    }

    /** 监听系统栏 insets 变化 */
    private void initInsetListeners() {
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> onApplyInsets(v, insets));
        ViewCompat.setOnApplyWindowInsetsListener(fullScreenLayout, (v, insets) -> applyPadding(v, insets));
    }

    /**
     * JS回调：解析页面诊断结果，白屏时分两级自动恢复。
     */
    private void checkBlankPage(WebView wv, String value) {
        if (value == null || "null".equals(value)) return;
        try {
            Object parsed = new JSONTokener(value).nextValue();
            // The JS result arrives JSON-encoded; when the first parse yields a string, that
            // string holds the JSON object and is parsed again.
            if (parsed instanceof String) {
                parsed = new JSONTokener((String) parsed).nextValue();
            }
            if (!(parsed instanceof JSONObject)) return;
            JSONObject obj = (JSONObject) parsed;
            int childCount = obj.optInt("c", -1);
            int textLen = obj.optInt("t", 0);
            String readyState = obj.optString("rs", "");
            int resourceCount = obj.optInt("n", 0);
            // 有子元素或有文本 → 页面正常
            if (childCount > 0 || textLen > 0) return;

            // 页面仍在加载或资源数发生变化 → 最多再等待2次
            if ("loading".equals(readyState) || resourceCount != lastResourceCount) {
                // After two waits the page is treated as blank even if it still reports loading or
                // new resources.
                if (blankRetryCount < 2) {
                    blankRetryCount++;
                    lastResourceCount = resourceCount;
                    mainHandler.postDelayed(blankPageChecker, 8000);
                    return;
                }
            }

            // ── 页面确实是空的 ──
            if (!reloadedOnce) {
                // 一级恢复：重载
                reloadedOnce = true;
                AppLog.error(TAG, "白屏检测(一级reload): c=" + childCount
                        + " t=" + textLen + " rs=" + readyState + " n=" + resourceCount);
                wv.reload();
                // The reload fires onPageStart, which resets blankRetryCount, so the next finish
                // gets a fresh probe with up to two waits.
                resetLoadTimeout();
            } else if (!cacheClearedOnce) {
                // 二级恢复：清 WebStorage + 清缓存后重新加载
                cacheClearedOnce = true;
                AppLog.error(TAG, "白屏检测(二级清数据重载): c=" + childCount
                        + " t=" + textLen + " rs=" + readyState + " n=" + resourceCount);
                Toast.makeText(MainActivity.this, MainActivity.this.getString(StringResources.dataClearReload), Toast.LENGTH_SHORT).show();
                WebStorage.getInstance().deleteAllData();
                wv.clearCache(true);
                wv.loadUrl(buildHomeUrl());
                resetLoadTimeout();
            } else {
                // 两级恢复均执行仍白屏 → 停止自动恢复
                AppLog.error(TAG, "白屏检测: 两级恢复均已执行仍白屏，停止自动恢复，等待人工处理");
            }
        } catch (Exception e) {
            AppLog.error(TAG, "白屏检测解析异常: " + e.getMessage() + " value=" + value);
        }
    }

    /** 创建窗口背景drawable：状态栏和导航栏区域使用各自的颜色 */
    private Drawable createBarBackground(int statusColor, int navColor) {
        if (navColor == statusColor || navBarHeight <= 0) {
            return new ColorDrawable(statusColor);
        }
        int screenH = getWindow().getDecorView().getHeight();
        if (screenH <= 0) screenH = getResources().getDisplayMetrics().heightPixels;
        if (screenH <= navBarHeight) {
            return new ColorDrawable(statusColor);
        }
        Drawable[] layers = new Drawable[]{new ColorDrawable(statusColor), new ColorDrawable(navColor)};
        LayerDrawable layer = new LayerDrawable(layers);
        layer.setLayerInset(1, 0, screenH - navBarHeight, 0, 0);
        return layer;
    }

    /** 注册网络变化广播接收器 */
    private void registerNetworkReceiver() {
        AppLog.error("registerNetworkChangeReceiver********************************");

        if (networkReceiver != null) {
            // 已经注册过了，不重复注册
            AppLog.error("NetworkChangeReceiver was already registered");
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1000);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        networkReceiver = new NetworkChangeReceiver();
        registerReceiver(networkReceiver, intentFilter);
    }

    /** 隐藏状态栏和导航栏（沉浸模式） */
    protected void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏导航栏
                        | View.SYSTEM_UI_FLAG_FULLSCREEN //隐藏状态栏
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); //沉浸模式，滑动边缘可以呼出系统栏
    }

    /** 日志上传调度：在线程池中提交上传任务。 */
    public ScheduledExecutorService scheduledExecutor;

    private Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            AppLog.info("uploadTask start ================= ");
            UploadService.startUpload();
        }
    };

    private Runnable memoryLogTask = new Runnable() {
        @Override
        public void run() {
            logMemoryUsage();
        }
    };

    /**
     * 立即执行一次上传任务，并在30秒后再执行一次
     */
    public void startUploadSchedule() {
        shutdownScheduler();
        scheduledExecutor = new ScheduledThreadPoolExecutor(5);
        scheduledExecutor.execute(uploadTask);

        scheduledExecutor.schedule(uploadTask, 30, TimeUnit.SECONDS); // 延时定时器
    }

    public void startUploadTask() {
        startUploadSchedule();
    }

    /**
     * Pre-Android 10 path: writes a full-quality JPEG under DCIM, or under DCIM/Camera for one
     * specific Build.BRAND value, then asks the media scanner to index the file so galleries show
     * it. IOException propagates to downloadAndSaveImage, which shows the failure toast.
     */
    public void saveBitmapToPictures(Bitmap bitmap, String fileName) throws IOException {
        String fileDir = android.os.Build.BRAND.equals("Xiaomi") ? Environment.getExternalStorageDirectory().getPath() +"/DCIM/Camera/"+fileName :
                Environment.getExternalStorageDirectory().getPath() +"/DCIM/"+fileName;

        File file = new File(fileDir);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush();
            }
        }
        // 通知刷新相册
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+fileDir)));
        AppLog.info("saveBitmap: fileName=" + fileDir);
        runOnUiThread(MainActivity.this::notifyPhotoSaved);
    }

    /**
     * 通过当前JS回调函数返回数据。
     */
    public void callJsByType(int i_type, String oString) {
        callJs(i_type, jsCallbackName, oString);
    }

    /**
     * 通过JS回调函数返回数据
     *
     * @param i_type 1 以对象形式传参，其余以字符串形式传参
     */
    public void callJs(int i_type, String callbackName, String oString) {
        AppLog.error(TAG, "jsCallBack | type=" + i_type + ", callbackName=" + callbackName + ", result=" + oString);
        if (CommonUtil.isBlank(callbackName)) {
            return;
        }
        String script;
        if (i_type == 1) {
            script = callbackName + "(" + oString + ")";
        } else {
            script = callbackName + "('" + oString + "')";
        }
        AppLog.error(TAG, "script = " + script);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (agentWeb != null) {
                    agentWeb.getJsAccessEntrace().quickCallJs(callbackName, oString);
                } else {
                    webView.evaluateJs(script, new ValueCallback<String>() {
                        public void onJsResult(String result) {
                            AppLog.debug(TAG, "Java call js result: " + result);
                        }

                        @Override
                        public void onReceiveValue(String value) {
                            onJsResult(value);
                        }
                    });
                }
            }
        });
    }

    /**
     * 向 H5 的 handleNativeMessage 分发消息
     * @param action 动作标识
     * @param data   携带的任意数据
     */
    public void dispatchNativeMessage(String action, Object data) {
        if (CommonUtil.isBlank(action)) {
            return;
        }
        AppLog.info("action = " + action + "data = " + data);
        Map<String,Object> map = new HashMap<>();
        map.put("action",action);
        map.put("data",data);
        String str = JSON.toJSONString(map);
        // 使用 Handler 确保在主线程上执行
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (agentWeb != null) {
                    agentWeb.getJsAccessEntrace().quickCallJs("handleNativeMessage", str);
                } else if (webView != null) {
                    webView.evaluateJs("handleNativeMessage("+str+")", null);
                }
            }
        });
    }

    /**
     * 通过JS回调函数返回数据，支持可变数量的参数。
     */
    public void callJsWithParams(String callbackName, String... params) {
        AppLog.error(TAG, "jsCallBackEx | callbackName=" + callbackName + ", params=" + CommonUtil.joinAsJsonArgs(params));
        if (CommonUtil.isBlank(callbackName)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (agentWeb != null) {
                    agentWeb.getJsAccessEntrace().quickCallJs(callbackName, params);
                } else {
                    StringBuilder script = new StringBuilder();
                    script.append("javascript:" + callbackName);
                    // 如果存在任何参数，则处理参数列表
                    if (params != null && params.length != 0) {
                        script.append("(");
                        script.append(CommonUtil.joinAsJsonArgs(params));
                        script.append(")");
                    } else {
                        script.append("()");
                    }
                    AppLog.info("jsCallBackEx | script = " + script.toString());
                    // 使用 WebView 执行 JavaScript 脚本
                    webView.evaluateJs(script.toString(), new ValueCallback<String>() {
                        public void onJsResult(String result) {
                            AppLog.debug(TAG, "Java call js result: " + result);
                        }

                        @Override
                        public void onReceiveValue(String value) {
                            onJsResult(value);
                        }
                    });
                }
            }
        });
    }

    /**
     * 显示或隐藏Ping标签。
     * @param showed 是否显示Ping标签。
     */
    public void showPingLabel(boolean showed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLog.error("tvPingMs &&&&&&&&&&&"+pingTextView);
                if (pingTextView != null) {
                    if (showed) {
                        pingTextView.setVisibility(View.VISIBLE);
                    } else {
                        pingTextView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 通过JS回调返回网络状态改变通知。
     *
     * @param netState 网络状态值
     */
    public void notifyNetworkState(String netState) {
        final String script = jsCallbackName + "('" + netState + "')";
        AppLog.error(TAG, script);
        // 使用 Handler 确保在主线程上执行
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (agentWeb != null) {
                    agentWeb.getJsAccessEntrace().quickCallJs(jsCallbackName, netState);
                } else {
                    webView.evaluateJs(script, new ValueCallback<String>() {
                        public void onJsResult(String result) {
                            AppLog.error(TAG, "Java call js result: " + result);
                        }

                        @Override
                        public void onReceiveValue(String value) {
                            onJsResult(value);
                        }
                    });
                }
            }
        });
    }

    /**
     * 显示错误消息。
     */
    public void showError(String msg) {
        DialogUtil.showMessageDialog(MainActivity.this, msg);
    }

    /**
     * 通过JS回调返回当前Wi-Fi信息。
     *
     * @param type 通知类型(1为json，其余为字符串)。
     */
    public void notifyWifiChanged(int type) {
        final String script;
        if (type == 1) {
            script = jsCallbackName + "(" + getWifiInfoJson() + ")";
        } else {
            script = jsCallbackName + "('" + getWifiInfoJson() + "')";
        }
        AppLog.error(TAG, "jsWifiCallBack: " + script);
        // 使用 Handler 确保在主线程上执行
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (agentWeb != null) {
                    agentWeb.getJsAccessEntrace().quickCallJs(jsCallbackName, getWifiInfoJson());
                } else {
                    webView.evaluateJs(script, new ValueCallback<String>() {
                        public void onJsResult(String result) {
                            AppLog.debug(TAG, "Java call js result: " + result);
                        }

                        @Override
                        public void onReceiveValue(String value) {
                            onJsResult(value);
                        }
                    });
                }
            }
        });
    }

    /**
     * 延迟200ms显示Toast。
     * @param msg Toast消息内容。
     */
    public void showToast(final String msg) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(msg);
            }
        }, 200);
    }

    /**
     * 签名回调函数。
     *
     * @param signBase64 签名内容Base64字符串。
     */
    @Override
    public void onSignatureResult(String signBase64) {
        if (agentWeb != null) {
            agentWeb.getJsAccessEntrace().quickCallJs("customerSignature", "android", signBase64);
        } else {
            String js = "customerSignature(\"android\", \"" + signBase64 + "\")";
            AppLog.error(TAG, js);
            webView.evaluateJs(js, new ValueCallback<String>() {
                public void onJsResult(String result) {
                    AppLog.debug(TAG, "Java call js result: " + result);
                }

                @Override
                public void onReceiveValue(String value) {
                    onJsResult(value);
                }
            });
        }
    }


    /**
     * 签名回调函数。
     *
     * @param signature 签名内容。
     */
    @Override
    public void onSignatureSaved(String signature) {
        if (agentWeb != null) {
            agentWeb.getJsAccessEntrace().quickCallJs("customerSignature", "android", "", signature);
        } else {
            String js = "customerSignature(\"android\",\"\" ,\"" + signature + "\")";
            AppLog.error(TAG, js);
            webView.evaluateJs(js, new ValueCallback<String>() {
                public void onJsResult(String result) {
                    AppLog.debug(TAG, "Java call js result: " + result);
                }

                @Override
                public void onReceiveValue(String value) {
                    onJsResult(value);
                }
            });
        }
    }

    /**
     * 启动Ping操作。
     *
     * @param iPingAddress Ping的地址。
     */
    public void startPing(String iPingAddress) {
        AppLog.error("startPing address : " + iPingAddress);
        showPingLabel(true);
        if (pingThread != null) {
            AppLog.error("pingThread is alive : " + pingThread.isAlive());
            return;
        }
        if (pingThread == null) {
            if (CommonUtil.isBlank(iPingAddress)) iPingAddress = "api-pad.demo.example";
            runPing(iPingAddress);
        }
    }

    /**
     * 处理Ping的结果并更新UI。
     *
     * @param line Ping的结果行。
     */
    private void parsePingLine(String line) {
        AppLog.debug("showPingMsRealTime: " + line);
        int index = line.indexOf("time=");
        if (index > 0) {
            String subString = line.substring(index);
            String val = subString.replace("time=", "");
            AppLog.debug("ping 返回值：" + val);
            if (CommonUtil.isNotBlank(val)) {
                float fVal = Float.valueOf(val.replace("ms", "").trim());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pingProcess == null) {
                            pingTextView.setVisibility(View.GONE);
                        } else {
                            if (fVal > 500) {
                                pingTextView.setTextColor(redColor);
                            } else if (fVal > 100) {
                                pingTextView.setTextColor(yellowColor);
                            } else {
                                pingTextView.setTextColor(greenColor);
                            }
                            pingTextView.setText(val);
                        }
                    }
                });
            }
        }
    }

    /**
     * 设置状态栏和导航栏颜色，图标亮度由颜色自动判断。
     */
    private void applyBarColors(Integer statusColor, Integer navColor) {
        applyBarColorsWithAnimation(statusColor, navColor, null);
    }

    /**
     * 图片数据为空时的提示。
     */
    private void showImageDataEmptyHint() {
        showToast(getString(StringResources.imageDataEmpty));
    }

    /**
     * 显示照片保存成功的提示信息。
     */
    private void notifyPhotoSaved() {
        showToast(getString(StringResources.saveImageSuccess));
    }

    private void notifyPhotoSavedToast() {
        showToast(getString(StringResources.saveImageSuccess));
    }

    private void notifyPhotoFailed() {
        showToast(getString(StringResources.saveImageFailed));
    }

    private void notifyPhotoFailedToast() {
        showToast(getString(StringResources.saveImageFailed));
    }

    /**
     * Used when the image data cannot be decoded into a bitmap.
     */
    private void notifySampleFailed() {
        showToast(getString(StringResources.imageDecodeFailed));
    }

    private void notifyBitmapFailed() {
        showToast(getString(StringResources.saveImageFailed));
    }

    /**
     * 停止并关闭调度线程池。
     */
    private void shutdownScheduler() {
        AppLog.info("shutdownBaseService ================= ");
        if (scheduledExecutor != null) {
            scheduledExecutor.shutdown();
        }
    }

    /**
     * 设置系统栏颜色，颜色变化明显时做200ms过渡动画
     *
     * @param iconsBright 手动指定图标亮度，null=自动判断
     */
    private void applyBarColorsWithAnimation(Integer statusColor, Integer navColor, Boolean iconsBright) {
        // null 时用上次对应颜色兜底
        int newStatusColor = (statusColor != null) ? statusColor : (colorsInitialized ? lastStatusColor : ContextCompat.getColor(this, ColorIds.barDefault));
        int newNavColor = (navColor != null) ? navColor : (colorsInitialized ? lastNavColor : newStatusColor);
        // 只有初始化过且颜色确实不同才做动画
        boolean hasPrevColor = colorsInitialized && (colorDistance(newStatusColor, lastStatusColor) > 12 || colorDistance(newNavColor, lastNavColor) > 12);
        int prevStatus = lastStatusColor;
        int prevNav = lastNavColor;
        // 更新追踪状态（下次调用用到的"上次"颜色）
        lastStatusColor = newStatusColor;
        lastNavColor = newNavColor;
        colorsInitialized = true;
        addSampledColor(newStatusColor, newNavColor);
        // 首次启动 或 颜色无明显变化 → 直接设置，不做动画
        if (!hasPrevColor) {
            applyWindowColors(newStatusColor, newNavColor, iconsBright);
            return;
        }
        // 颜色变化时：从上次颜色过渡到新颜色
        animateStatusBar(prevStatus, newStatusColor, prevNav, newNavColor, iconsBright);
    }

    /**
     * 动画版本，用于平滑过渡状态栏和导航栏的颜色。
     * @param iconsBright null=自动判断
     */
    private void animateStatusBar(int fromStatus, int toStatus, int fromNav, int toNav, Boolean iconsBright) {
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        colorAnimator = ValueAnimator.ofFloat(0f, 1f);
        colorAnimator.setDuration(200); // 颜色过渡时间（毫秒）
        ArgbEvaluator eval = new ArgbEvaluator();
        colorAnimator.addUpdateListener(anim -> animateBarColors(eval, fromStatus, toStatus, fromNav, toNav, iconsBright, anim));
        colorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                applyWindowColors(toStatus, toNav, iconsBright);
            }
        });
        colorAnimator.start();
    }

    /**
     * 谷歌原生图片选择器的启动器。
     */
    ActivityResultLauncher pickerLauncher;

    /**
     * 是否使用谷歌原生图片选择器。
     */
    private boolean isPickerEnabled() {
        if (!AppConfig.photoPickerEnabled) {
            return false;
        }
        return true;
    }

    /**
     * 处理谷歌图片选择器返回的Uri，回传给WebView的文件选择回调。
     */
    private void deliverUri(Uri uri) {
        if (uri != null) {
            Log.d("PhotoPicker", "Selected URI: " + uri);
            if (uploadCallback == null
                    && uploadCallbackMulti == null
                    && uploadCallbackAlt == null
                    && captureCallback == null) {
                Toast.makeText(
                        this, getString(StringResources.noFileCallback), Toast.LENGTH_LONG)
                        .show();
                return;
            }
        } else {
            Log.d("PhotoPicker", "No media selected");
        }

        try {
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(uri);
            }
            if (uploadCallbackAlt != null) {
                uploadCallbackAlt.onReceiveValue(uri);
            }
            if (uploadCallbackMulti != null) {
                uploadCallbackMulti.onReceiveValue(uri != null ? new Uri[]{uri} : null);
            }
            if (captureCallback != null) {
                captureCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        uploadCallback = null;
        uploadCallbackAlt = null;
        uploadCallbackMulti = null;
        captureCallback = null;
    }

    @Override
    public void onReceivedError() {
        AppLog.info("onReceivedError", "democlients");
    }

    /**
     * 页面开始加载时的处理。
     */
    @Override
    public void onPageStart() {
        AppLog.info("onPageStarted-------------------------------");
        samplingSuppressed = false; // 新页面重新允许采样
        blankRetryCount = 0; // 重置白屏检测次数
        resetLoadTimeout();
    }

    /**
     * 页面加载完成时的处理。
     */
    @Override
    public void onPageEnd() {
        AppLog.info("onPageFinish---------------------------------");
        pageFinished = true;
        getSharedPreferences("webview_guard", MODE_PRIVATE).edit().putBoolean("session_dirty", false).apply();
        if (guardHandler != null && loadTimeoutGuard != null) {
            guardHandler.removeCallbacks(loadTimeoutGuard);
        }
        if (welcomeLayout != null) {
            AppLog.debug("onPageFinish 关闭欢迎页");
            welcomeLayout.setVisibility(View.GONE);
            welcomeText.setVisibility(View.GONE);
        }
        hideWelcomePanel();
        scheduleBlankCheck();
        scheduleSamplingDefault();
        Map<String,Object> map = new HashMap<>();
        map.put("product", "democlients");
        map.put("version", "1.1.3");
        dispatchNativeMessage("onPageFinished", map);
        if (agentWeb != null) {
            GeoShimInjector.injectGeoShim(agentWeb.getWebCreator().getWebView());
            WebViewRouteHook.inject(agentWeb.getWebCreator().getWebView());
        } else if (webView != null) {
            GeoShimInjector.injectGeoShim(webView.getWebView());
            WebViewRouteHook.inject(webView.getWebView());
        }
    }

    @Override
    public void onLoadComplete() {
        AppLog.info("onPageLoadSuccess", pageLoadError ? "页面加载错误" : "页面加载正常");
        if (errorLayout != null && !pageLoadError) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * LJWebView 触发文件选择时的回调。
     */
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback filePathCallback, WebChromeClient.FileChooserParams params) {
        uploadCallbackMulti = filePathCallback;
        if (params != null && params.isCaptureEnabled()) {
            showCameraCapture();
        } else {
            showImageSelector();
        }
        return true;
    }

    /**
     * LJWebView 请求保存Base64图片时的回调。
     */
    @Override
    public void onDownloadImage(String base64ImageData) {
        AppLog.info("onImageSave, length=" + (base64ImageData == null ? 0 : base64ImageData.length()));
        imageFileName = DateUtil.formatNow("yyyyMMddHHmmss") + ".jpg";
        imageBase64 = base64ImageData;
        if (requestStoragePermission(REQUEST_CODE_STORAGE)) {
            saveImageDispatch(imageFileName, imageBase64);
        }
    }

    /**
     * 日历事件添加成功回调。
     */
    @Override
    public void onCalendarAdded(Long addedEventId) {
        AppLog.error("onCalendarAddSuccess eventId = " + addedEventId);
        if (addedEventId.longValue() == -1) {
            return;
        }
        callJsWithParams(callbackName, businessId, "" + addedEventId);
    }

    protected FullScreenLinearLayout fullScreenLayout;

    // 停止ping并隐藏ping标签
    public void stopPing() {
        AppLog.error("stopPing ############");
        if (pingThread != null) {
            Thread tmp = pingThread;
            pingThread = null;
            tmp.interrupt();
        }
        if (pingProcess != null) {
            pingProcess.destroy();
            pingProcess = null;
        }
        showPingLabel(false);
    }

    /**
     * 返回当前连接Wi-Fi的json格式string。
     * @return {"wifiName":"", "SSID":"","BSSID":""}
     */
    public String getWifiInfoJson() {
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            AppLog.error("ACCESS_FINE_LOCATION 定位权限未开启");
            showToast(getString(StringResources.locationPermissionOff));
            return "{}";
        }
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr == null) {
            showToast(getString(StringResources.wifiUnavailable));
            AppLog.error("wifiMgr is null");
            return "{}";
        }
        // 获取当前连接的 Wi-Fi 信息
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        Map<String, String> wifi = new HashMap<>(3);
        if (wifiInfo != null) {
            // 获取 Wi-Fi 名称
            String wifiName = wifiInfo.getSSID().replace("\"", "");
            String mac = wifiInfo.getBSSID();
            // 如果 Wi-Fi 名称为 <unknown ssid>，从已配置网络中查找名称
            if ("<unknown ssid>".equals(wifiName)) {
                int networkId = wifiInfo.getNetworkId();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return "{}";
                }
                List<WifiConfiguration> wifiConfigurationList = wifiMgr.getConfiguredNetworks();
                for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
                    AppLog.info("wifiConfiguration: " + wifiConfiguration.toString());
                    if (wifiConfiguration.networkId == networkId) {
                        wifiName = wifiConfiguration.SSID;
                        break;
                    }
                }
            }
            wifi.put("wifiName", wifiName);
            wifi.put("SSID", wifiName);
            wifi.put("BSSID", mac);
        }
        AppLog.info(TAG, "wifi info = " + JSON.toJSONString(wifi));
        return JSON.toJSONString(wifi);
    }

    /**
     * Opens the system calendar insert screen; a bad time string or failing intent shows a dialog
     * and yields "failed". The outcome goes to callbackName as a quoted string and is also
     * returned.
     */
    private String addCalendarViaSystem(String title, String description, String location, String startDateTime, String endDateTime, String callbackName) {
        String returnValue;
        try {
            CalendarUtil.insertEventViaIntent(MainActivity.this, title, description, location, Long.parseLong(startDateTime), Long.parseLong(endDateTime));
            returnValue = "success";
        } catch (Exception e) {
            showError(getString(StringResources.openCalendarFailed) + e.getMessage());
            returnValue = "failed";
        }
        callJs(2, callbackName, returnValue);
        return returnValue;
    }

    /** 检查日历事件是否存在，"1" 表示存在 */
    private String checkCalendarEvent(String eventId, String callbackName) {
        String exists = "0";
        try {
            if (CommonUtil.isNotBlank(eventId) && CalendarUtil.eventExists(MainActivity.this, Long.parseLong(eventId))) {
                exists = "1";
            }
        } catch (Exception e) {
            showError(getString(StringResources.checkCalendarFailed) + e.getMessage());
        }
        callJsWithParams(callbackName, exists);
        return exists;
    }

    /** 删除日历事件 */
    private String deleteCalendarEvent(String eventId, String callbackName) {
        String returnValue;
        try {
            if (CommonUtil.isNotBlank(eventId)) {
                CalendarUtil.deleteEventById(MainActivity.this, Long.parseLong(eventId));
            }
            returnValue = "success";
        } catch (Exception e) {
            showError(getString(StringResources.deleteCalendarFailed) + e.getMessage());
            returnValue = "failed";
        }
        callJs(2, callbackName, returnValue);
        return returnValue;
    }

    /** 同步执行 ping，并把每行结果显示到列表中，返回是否连通。 */
    public boolean pingHostBlocking(String pingAddress, int timeNum,int timeOut) {
        try {
            if (pingAddress != null && pingAddress.startsWith("-")) {
                AppLog.error("invalid ping address : " + pingAddress);
                return false;
            }
            String[] pingCmd = {"ping", "-c", String.valueOf(timeNum), "-w", String.valueOf(timeOut), String.valueOf(pingAddress)};
            AppLog.error("exec cmd: " + Arrays.toString(pingCmd));
            Process process = Runtime.getRuntime().exec(pingCmd);
            int result = process.waitFor();
            AppLog.error("exec status : " + result);
            BufferedReader buf = new LineNumberReader(new InputStreamReader(process.getInputStream()));
            String str = null;
            StringBuilder strb = new StringBuilder();
            while ((str = buf.readLine()) != null) {
                AppLog.error("*******" + str);
                String line = str;
                runOnUiThread(() -> {
                    pingResults.add(line);
                    pingAdapter.notifyDataSetChanged();
                });
                strb.append(str);
            }
            AppLog.error(strb.toString());
            String PING_WORK = "100% packet loss";
            int count = strb.indexOf(PING_WORK);
            if (count != -1) {
                AppLog.error("与 " + pingAddress + " 连接不畅通.");
                return false;
            } else {
                AppLog.error("与 " + pingAddress + " 连接畅通.");
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Set by runPing and cleared only by stopPing; startPing uses it to avoid starting a second
     * continuous ping.
     */
    private Thread pingThread;
    /**
     * Volatile because parsePingLine's UI task reads it to decide whether the ping is still
     * running.
     */
    private volatile Process pingProcess;

    /** 在后台线程持续 ping 指定地址，并实时显示延迟 */
    public void runPing(String address) {
        if (address != null && address.startsWith("-")) {
            AppLog.error("invalid ping address : " + address);
            showPingLabel(false);
            return;
        }
        if (pingThread == null) {
            pingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    pingProcess = null;
                    try {
                        String[] cmd = {"ping", String.valueOf(address)};
                        AppLog.error("exec cmd: " + Arrays.toString(cmd));
                        pingProcess = Runtime.getRuntime().exec(cmd);
                        InputStreamReader reader = new InputStreamReader(pingProcess.getInputStream());
                        LineNumberReader lineReader = new LineNumberReader(reader);
                        while (true) {
                            String line = lineReader.readLine();
                            if (line == null) {
                                break;
                            }
                            AppLog.debug("Ping result: " + line);
                            parsePingLine(line);
                        }
                        AppLog.error("");
                        System.out.println("与 " + address + " 连接畅通.");
                    } catch (Exception e) {
                        AppLog.error("ping error : " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
        pingThread.start();
    }

    /**
     * Acts only on CONNECTIVITY_ACTION: a Wi-Fi connection sends the full Wi-Fi JSON, a non-Wi-Fi
     * connection "ReachableViaWWAN", and no connection "NotReachable", all to jsCallbackName.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null)
                AppLog.error(TAG, "NetworkChangeReceiver: received:" + intent.getAction());

            if (intent == null || intent.getAction() == null) {
                AppLog.error(TAG, "NetworkChangeReceiver: 异常");
                return;
            }

            try {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    AppLog.info(TAG, "NetworkChangeReceiver: 网络发生变化");
                    boolean isConnected = NetworkUtils.isNetworkConnected(getApplication());
                    if (isConnected) {
                        AppLog.info(TAG, "NetworkChangeReceiver: 网络连接成功");
                        if (NetworkUtils.isWifiConnected(getApplicationContext())) {
                            notifyWifiChanged(1);
                        } else {
                            notifyNetworkState("ReachableViaWWAN");
                        }
                    } else {
                        notifyNetworkState("NotReachable");
                        AppLog.error(TAG, "NetworkChangeReceiver: 网络连接失败");
                    }
                }
            } catch (Exception e) {
                AppLog.error(TAG, "NetworkChangeReceiver: 错误信息:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 捕获返回键事件。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressedAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mainHandler != null) mainHandler.removeCallbacks(samplingTask); // pause后不再巡检采样
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onPause();
        } else if (webView != null && webView.getWebView() != null) {
            webView.getWebView().onPause();
        }
        // vivo V2309 额外暂停 WebView 定时器
        if (isVivoX100() && webView != null && webView.getWebView() != null) {
            AppLog.info("onPause vivo x100特殊处理 -------------------------------------");
            webView.getWebView().pauseTimers();
        }
    }

    /**
     * Activity重新创建后恢复WebView状态。
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (agentWeb != null) {
            agentWeb.getWebCreator().getWebView().restoreState(savedInstanceState);
        } else if (webView != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    /**
     * 收到新的Intent时，把其中URI的查询参数回传给页面。
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        AppLog.error("onNewIntent uri = " + uri);
        if (uri != null && uri.isHierarchical()) {
            Map<String,Object> map = new HashMap<>();
            for (String key : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(key);
                map.put(key,value);
                Log.d("UriParams", "Key: " + key + ", Value: " + value);
            }
            callJsWithParams("googleOAuthSuccess", JSON.toJSONString(map));
        }
    }

    @Override
    protected void onResume() {
        AppLog.info("onResume-------------------------------------");
        super.onResume();
        // resume后启动巡检采样
        if (mainHandler != null) {
            mainHandler.removeCallbacks(samplingTask);
            mainHandler.postDelayed(samplingTask, 500);
        }
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
        if (AppConfig.fullScreenEnabled && "Y".equals(appSettings.getStringOrDefault("flag_fullscreen", "Y"))) {
            hideSystemUi();
        }
        if (webView != null && webView.getWebView() != null) {
            webView.getWebView().onResume();
        }
        // vivo V2309 恢复 WebView 定时器，内容高度为0时强制 reload
        if (isVivoX100() && webView != null && webView.getWebView() != null) {
            AppLog.info("onResume vivo x100特殊处理 -------------------------------------");
            webView.getWebView().resumeTimers();
            if (webView.getWebView().getContentHeight() == 0) {
                AppLog.info("onResume vivo x100 SurfaceView 已销毁，强制 reload-----");
                webView.reload();
            } else {
                webView.getWebView().invalidate();
            }
        }
        if (skipFirstResume) {
            skipFirstResume = false;
        } else {
            callJsWithParams("appOnResume");
        }
    }


    /**
     * Up to four pending file callbacks. Each chooser entry point stores into one of them, and
     * every delivery path answers all non-null ones and then clears all four.
     */
    private ValueCallback uploadCallback;

    private ValueCallback uploadCallbackMulti;

    private ValueCallback uploadCallbackAlt;

    private ValueCallback captureCallback;

    /**
     * Used by AgentWeb's chooser for non-capture requests.
     */
    public boolean onShowFileChooserOnly(ValueCallback filePathCallback) {
        AppLog.error("onShowFileChooser filePathCallback " + filePathCallback);
        captureCallback = filePathCallback;
        showImageSelector();
        return true;
    }

    public boolean onShowFileChooserForCapture(ValueCallback filePathCallback) {
        AppLog.error("onShowFileChooserForCapture filePathCallback " + filePathCallback);
        captureCallback = filePathCallback;
        showCameraCapture();
        return true;
    }

    /**
     * 保存WebView的状态到outState。
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (agentWeb != null) {
            agentWeb.getWebCreator().getWebView().saveState(outState);
        } else if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        shutdownScheduler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacks(loadFailRunnable);
        }
        if (guardThread != null) {
            guardThread.quitSafely();
        }
        stopPing();
        unregisterAllReceivers();
    }

    /**
     * 清除WebView的文件回调。
     */
    private void clearFileCallbacks() {
        AppLog.error("clearWebViewFileCallback--------------");
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
        if (uploadCallbackMulti != null) {
            uploadCallbackMulti.onReceiveValue(null);
            uploadCallbackMulti = null;
        }
        if (uploadCallbackAlt != null) {
            uploadCallbackAlt.onReceiveValue(null);
            uploadCallbackAlt = null;
        }
        if (captureCallback != null) {
            captureCallback.onReceiveValue(null);
            captureCallback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug("onActivityResult requestCode : " + requestCode + "， resultCode : " + resultCode + ", data=" + data);
        if (data != null) {
            String scanText = null;
            if (requestCode != captureRequestCode) {
                if (requestCode == scanRequestCode && resultCode == RESULT_OK) {
                    HmsScan scan = data.getParcelableExtra("SCAN_RESULT");
                    if (scan != null) {
                        scanText = scan.originalValue;
                    }
                    if (CommonUtil.isBlank(scanText)) {
                        showToast(getString(StringResources.scanResultEmpty));
                        return;
                    }
                    onQrScanned(scanText);
                }
            } else {
                String photoPath = data.getStringExtra("result");
                AppLog.info("拍照返回的照片：" + JSON.toJSONString(photoPath));
                if (uploadCallback == null && uploadCallbackMulti == null && uploadCallbackAlt == null && captureCallback == null) {
                    Toast.makeText(this, getString(StringResources.noFileCallback), Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    Uri uri = Uri.fromFile(new File(photoPath));
                    AppLog.info("选择图片的地址uri==" + uri.toString());
                    Uri decodedUri = Uri.parse(Uri.decode(uri.toString()));
                    AppLog.info("选择图片的地址uri==" + decodedUri.toString());
                    if (uploadCallback != null) {
                        uploadCallback.onReceiveValue(decodedUri);
                    }
                    if (uploadCallbackAlt != null) {
                        uploadCallbackAlt.onReceiveValue(decodedUri);
                    }
                    if (uploadCallbackMulti != null) {
                        uploadCallbackMulti.onReceiveValue(new Uri[]{decodedUri});
                    }
                    if (captureCallback != null) {
                        captureCallback.onReceiveValue(new Uri[]{decodedUri});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uploadCallback = null;
                uploadCallbackAlt = null;
                uploadCallbackMulti = null;
                captureCallback = null;
            }
        } else if (resultCode != RESULT_OK) {
            AppLog.error("onActivityResult clearWebViewFileCallback-------------");
            clearFileCallbacks();
        } else {
            AppLog.info("onActivityResult RESULT_OK data=null，等待PictureSelector回传结果");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Runnable loadFailRunnable;
    public String jsParam;
    /**
     * Shared callback target for location, Wi-Fi and network notices; a newer bridge call replaces
     * it for all later notices.
     */
    public String jsCallbackName;
    /**
     * Stored arguments from the calendar and image bridge calls, read back when a permission grant
     * replays the call.
     */
    public String calendarTitle;
    public String calendarDesc;
    public String calendarLocation;
    public String calendarStartTime;
    public String calendarEndTime;
    public String calendarMinutes;
    public String eventId;
    public String businessId;
    public String callbackName;
    public String imageFileName;
    public String imageBase64;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLog.info("onRequestPermissionsResult: requestCode = " + requestCode);
        if (null != grantResults) {
            for (int i = 0; i < grantResults.length; i++) {
                AppLog.debug("onRequestPermissionsResult : " + permissions[i] + " = " + grantResults[i]);
            }
        }
        if (allGranted(grantResults)) {
            switch (requestCode) {
                case REQUEST_CODE_STORAGE:
                    saveImageDispatch(imageFileName, imageBase64);
                    break;
                case REQUEST_CODE_CALender_Write:
                    addCalendarEventCore(calendarTitle, calendarDesc, calendarLocation, calendarStartTime, calendarEndTime, calendarMinutes, callbackName, null);
                    break;
                case REQUEST_CODE_CALender_WriteEx:
                    addCalendarEventChecked(calendarTitle, calendarDesc, calendarLocation, calendarStartTime, calendarEndTime, calendarMinutes, callbackName, businessId, eventId);
                    break;
                case REQUEST_CODE_CALender_Check:
                    checkCalendarEvent(eventId, callbackName);
                    break;
                case REQUEST_CODE_CALender_Delete:
                    deleteCalendarEvent(eventId, callbackName);
                    break;
                case REQUEST_CODE_CALender_Add_System:
                    addCalendarViaSystem(calendarTitle, calendarDesc, calendarLocation, calendarStartTime, calendarEndTime, callbackName);
                    break;
                case 8000:
                    startQrScan();
                    break;
                case 8001:
                    showPictureSelector();
                    break;
                case 8002:
                    startWifiScan();
                    break;
                case cameraRequestCode:
                    // 相机权限已被允许，打开相机
                    openCameraCapture();
                    break;
                default:
                    break;
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, getStoragePermissionName())) {
                showToast(getString(StringResources.permissionRationale));
                clearFileCallbacks();
            } else {
                if (null != permissions && permissions.length > 0) {
                    showPermissionDialog(permissions[0]);
                }
            }
        }
    }

    /**
     * A blank name returns false without querying; exceptions from the check are logged and also
     * give false.
     */
    public boolean hasPermission(String permission) {
        if (CommonUtil.isBlank(permission)) {
            return false;
        }
        try {
            return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            AppLog.error("hasPermission error: " + e.getMessage());
            return false;
        }
    }

    /** 使用华为扫描工具开始扫描二维码。 */
    private void startQrScan() {
        ScanUtil.startScan(this, scanRequestCode, new HmsScanAnalyzerOptions.Creator()
                .setHmsScanTypes(8191).create());
    }

    /** 把二维码扫描结果提交给页面。 */
    public void onQrScanned(String text) {
        if (agentWeb != null) {
            agentWeb.getJsAccessEntrace().quickCallJs("scanQRCodeSuccess", "android", text);
        } else {
            final String script = "scanQRCodeSuccess(\"android\", " + JSONObject.quote(text) + ")";
            AppLog.error(TAG, script);
            webView.evaluateJs(script, new ValueCallback<String>() {
                public void onJsResult(String result) {
                    AppLog.info(TAG, "java 调用 js 接口返回数据 ： " + result);
                }

                @Override
                public void onReceiveValue(String value) {
                    onJsResult(value);
                }
            });
        }
    }

    /** MediaPlayer 播放请求队列（JS playMusic 接口添加，按 FIFO 顺序消费） */
    private volatile Queue<String> musicQueue;

    /**
     * Created lazily by playNextMusicTrack and released in onDestroy.
     */
    private volatile MediaPlayer mediaPlayer = null;

    /**
     * True from onPrepared until completion with an empty queue, an error, or a failed start.
     */
    private volatile boolean musicPlaying = false;

    /** prepareAsync 已调用、尚未 onPrepared */
    private boolean musicPreparing = false;

    /**
     * Listens in-process for the push message action and forwards extras to the page; unregistered
     * in onDestroy.
     */
    public void initPushReceiver() {
        pushReceiver = new PushMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, filter);
    }
    private PushMessageReceiver pushReceiver;

    private void unregisterAllReceivers() {
        try {
            if (pushReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
            }
            unregisterNetworkReceiver();
            unregisterWifiScanReceiver();
        } catch (Exception e) {
            AppLog.error(TAG, "unregisterMyReceiver error " + e.getMessage());
        }
    }

    /**
     * Nulling the field lets registerNetworkReceiver register again later.
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    private void unregisterWifiScanReceiver() {
        if (wifiReceiverRegistered) {
            if (wifiScanReceiver != null) {
                unregisterReceiver(wifiScanReceiver);
                wifiReceiverRegistered = false;
            }
        }
    }

    /**
     * 将 Base64 编码的图像数据解码并保存到相册。
     *
     * @param base64ImageData Base64 编码的图像数据
     * @param fileName          保存的文件名
     */
    private void downloadAndSaveImage(String base64ImageData, String fileName) {
        try {
            Bitmap bitmap = BitmapUtils.decodeDataUri(base64ImageData);
            if (bitmap == null) {
                runOnUiThread(this::notifySampleFailed);
                return;
            }
            AppLog.info("fileName = " + fileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveBitmapToMediaStore(bitmap, fileName);
            } else {
                saveBitmapToPictures(bitmap, fileName);
            }
        } catch (Exception e) {
            runOnUiThread(this::notifyBitmapFailed);
            e.printStackTrace();
            AppLog.error(e.getMessage());
        }
    }

    /** 显示欢迎页并开始加载超时计时 */
    private void showWelcomePanel() {
        if (!supportedProducts.contains("democlients")) {
            return;
        }
        errorLayout.setVisibility(View.GONE);
        welcomeLayout.setVisibility(View.VISIBLE);
        if (statusBarSampled) {
            applyBarColors(statusBarColor, navBarColor);
        }
        mainHandler.postDelayed(loadFailRunnable, 30000);
    }

    /** 取消加载超时计时并隐藏错误页 */
    private void hideWelcomePanel() {
        mainHandler.removeCallbacks(loadFailRunnable);
        errorLayout.setVisibility(View.GONE);
    }
}
