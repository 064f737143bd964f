/*
 * Relative layout wrapping a WebView set up for JavaScript, DOM storage, geolocation and file
 * chooser use, with an optional progress indicator laid over it. The inner WebView is created and
 * configured in the constructor. Its WebViewClient and WebChromeClient forward page start, page
 * finish, offline errors and load completion to a PageListener, and forward file-chooser requests
 * to a FileChooserListener. The progress view is inflated lazily on the first progress update
 * below 100, in the style chosen by progressStyle. Inline PNG data URLs from downloads go to the
 * listener, and other URLs go to an external ACTION_VIEW intent.
 */
package com.fentalio.widget;

import res.LayoutIds;
import res.StringResources;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.fentalio.dqt.activity.MainActivity;

import app.util.AppLog;

public class LJWebView extends RelativeLayout implements DownloadListener {
    private Context context;
    private static final String TAG
            = LJWebView.class.getSimpleName();
    // 等于该值时使用进度条样式，否则使用加载布局
    public static int DEFAULT_PROGRESS_STYLE
            = 2;
    /**
     * Must be set before the first progress update below 100, because the progress view for the
     * current style is inflated only once, at that point.
     */
    private int progressStyle = DEFAULT_PROGRESS_STYLE;
    private ImeWebView webView = null;
    private ProgressBar progressBar = null;
    private RelativeLayout progressLayout = null;
    /**
     * Height in pixels of the bar style, used only when the bar is first added, so calling
     * setBarHeight afterwards does not resize it.
     */
    private int barHeight = 8;
    /**
     * Set once the progress view has been inflated and added; it is never reset.
     */
    private boolean progressAdded = false;
    /**
     * While false, progress updates below 100 hide the progress view instead of showing it.
     */
    private boolean progressEnabled = false;
    private FileChooserListener fileChooserListener;

    public LJWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initWebView();
    }

    private void initWebView() {
        // ImeWebView is declared abstract, so it is instantiated as an anonymous subclass whose
        // two overrides simply call through. It fills the whole layout and is the first child, so
        // progress views added later are drawn over it.
        addView(webView = new ImeWebView(this.context) {
            @Override
            public void loadUrl(String url) {
                super.loadUrl(url);
            }

            @Override
            public void postUrl(String url, byte[] postData) {
                super.postUrl(url, postData);
            }
        }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setUseWideViewPort(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        ws.setGeolocationEnabled(true);
        ws.setLoadWithOverviewMode(true);
        ws.setDomStorageEnabled(true);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        webView.setDownloadListener(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (null != pageListener) {
                    pageListener.onPageEnd();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (null != pageListener) {
                    pageListener.onPageStart();
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            // Only the offline error reaches the listener. Other load errors are ignored, as are
            // errors on devices below API 23, where this overload is not called.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (("net::ERR_INTERNET_DISCONNECTED").equals(error.getDescription())) {
                    if (null != pageListener) {
                        pageListener.onReceivedError();
                    }
                }
            }
        });
        webView.setInitialScale(1);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        // 清除浏览器的历史记录
        webView.clearHistory();

        // 清除自动完成填充的表单数据
        webView.clearFormData();
        // History, form data and the in-memory cache are cleared at construction; the false
        // argument keeps cache files on disk.
        webView.clearCache(false);
        String model = Build.MODEL;
        // One device model is forced to software rendering and allowed to load mixed http/https
        // content; every other device uses a hardware layer.
        if ("V2309".equals(model)) {
            AppLog.info(TAG, "LJWebView init VIVO V2309 使用软加速");
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        } else {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        ws.setDisplayZoomControls(false);
        ws.setBlockNetworkImage(false);
        ws.setLoadsImagesAutomatically(true);
        // Local file and content URIs may be loaded, but scripts in file: pages get no access to
        // other files or origins.
        ws.setAllowFileAccess(true);
        ws.setAllowContentAccess(true);
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowUniversalAccessFromFileURLs(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setBackgroundColor(Color.TRANSPARENT);//设置背景色透明
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Console messages are forwarded as message@source:line only when logging is on.
                if (AppLog.shouldLog()
                        && (cm.message() != null)) {
                    AppLog.logConsole(cm.message() + "  @" + cm.sourceId() + ":" + cm.lineNumber());
                }
                return super.onConsoleMessage(cm);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // 网页请求定位时由用户确认，每次询问，不记住
                new AlertDialog.Builder(context)
                        .setMessage(origin + " " + context.getString(StringResources.geolocationPrompt))
                        .setPositiveButton(StringResources.dialogOk, (d, w) -> callback.invoke(origin, true, false))
                        .setNegativeButton(StringResources.cancel, (d, w) -> callback.invoke(origin, false, false))
                        .setCancelable(false)
                        .show();
            }

            // Example with the bar style: a first update of 30 inflates the bar, adds it at
            // barHeight along the top and, if enabled, shows 30. At 100 the bar is hidden and
            // onLoadComplete fires. The view stays in the hierarchy and is reused for the next
            // load. Any exception is caught and printed, so listener failures do not escape.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                try {
                    if (newProgress == 100) {
                        if (progressAdded) {
                            if (DEFAULT_PROGRESS_STYLE == progressStyle) {
                                progressBar.setVisibility(View.GONE);
                            } else {
                                progressLayout.setVisibility(View.GONE);
                            }
                        }
                        if (null != pageListener) {
                            pageListener.onLoadComplete();
                        }
                    } else {
                        if (!progressAdded) {
                            if (DEFAULT_PROGRESS_STYLE == progressStyle) {
                                // Inflated with a null parent, so the layout attributes on its
                                // root are replaced by the explicit width and height passed to
                                // addView.
                                progressBar = (ProgressBar) LayoutInflater.from(context).inflate(LayoutIds.PROGRESS_BAR, null);
                                progressBar.setMax(100);
                                progressBar.setProgress(0);
                                LJWebView.this.addView(progressBar, ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
                            } else {
                                progressLayout = (RelativeLayout) LayoutInflater.from(context).inflate(LayoutIds.PROGRESS_LAYOUT, null);
                                LJWebView.this.addView(progressLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            }
                            progressAdded = true;
                        }
                        if (progressEnabled) {
                            if (DEFAULT_PROGRESS_STYLE == progressStyle) {
                                progressBar.setVisibility(VISIBLE);
                                progressBar.setProgress(newProgress);
                            } else {
                                progressLayout.setVisibility(VISIBLE);
                            }
                        } else {
                            // The null checks are needed because only the view for the current
                            // style is ever created.
                            if (null != progressBar) {
                                progressBar.setVisibility(GONE);
                            }
                            if (null != progressLayout) {
                                progressLayout.setVisibility(GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // For Android > 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                if (null != fileChooserListener) {
                    fileChooserListener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
                return true;
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Exposes the bridge object to page scripts under interfaceName; it takes effect from the next
     * page load.
     */
    public void addJsInterface(MainActivity.WebJsBridge interfaceObject, String interfaceName) {
        webView.addJavascriptInterface(interfaceObject, interfaceName);
    }

    /**
     * Runs the script in the current page; the callback receives the result as a JSON string on
     * the UI thread.
     */
    public void evaluateJs(String js, ValueCallback<String> callback) {
        webView.evaluateJavascript(js, callback);
    }


    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void reload() {
        webView.reload();
    }

    /**
     * Exceptions from the WebView are printed and ignored, so a failed restore leaves the current
     * state as it was.
     */
    public void restoreState(Bundle bundle) {
        try {
            webView.restoreState(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveState(Bundle bundle) {
        try {
            webView.saveState(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    public void setBuiltInZoomControls(boolean zoom) {
        webView.getSettings().setBuiltInZoomControls(zoom);
    }

    public void setCacheMode(int mode) {
        webView.getSettings().setCacheMode(mode);
    }

    /**
     * Applies clickability to the inner WebView only; the wrapper's own flag stays unchanged.
     */
    @Override
    public void setClickable(boolean clickable) {
        webView.setClickable(clickable);
    }

    public void setDomStorageEnabled(boolean enable) {
        webView.getSettings().setDomStorageEnabled(enable);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean enable) {
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(enable);
    }

    public void setJavaScriptEnabled(boolean enable) {
        webView.getSettings().setJavaScriptEnabled(enable);
    }

    public void setLightTouchEnabled(boolean enable) {
        webView.getSettings().setLightTouchEnabled(enable);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        webView.getSettings().setLoadWithOverviewMode(overview);
    }

    public void setLoadsImagesAutomatically(boolean flag) {
        webView.getSettings().setLoadsImagesAutomatically(flag);
    }

    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        webView.getSettings().setMediaPlaybackRequiresUserGesture(require);
    }

    /**
     * Inverted: passing true unblocks network images.
     */
    public void setNetworkImage(boolean load) {
        webView.getSettings().setBlockNetworkImage(!load);
    }

    public void setProgressStyle(int progressStyle) {
        this.progressStyle = progressStyle;
    }

    public void setSupportMultipleWindows(boolean support) {
        webView.getSettings().setSupportMultipleWindows(support);
    }

    public void setSupportZoom(boolean support) {
        webView.getSettings().setSupportZoom(support);
    }

    public void setUseWideViewPort(boolean use) {
        webView.getSettings().setUseWideViewPort(use);
    }

    /**
     * Replaces the chrome client installed in initWebView, which drops console logging,
     * geolocation prompts, progress handling and file-chooser forwarding.
     */
    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    /**
     * Replaces the built-in client, so page start, page end and offline-error callbacks to the
     * PageListener stop unless the new client makes them.
     */
    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void setWebViewClientEx(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    private PageListener pageListener;

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * A PNG data URL is handed to the page listener as the full string. Any other URL is opened
     * with ACTION_VIEW so another app can handle the download. Failures, such as no app able to
     * handle the URI, are logged rather than thrown.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long length) {
        Log.e(TAG, "开始下载 url:" + url + ", userAgent:" + userAgent + ", contentDisposition:" + contentDisposition + ", mimetype:" + mimetype + ", length:" + length);
        try {
            if (url.startsWith("data:image/png;base64")) {
                pageListener.onDownloadImage(url);
            } else {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "下载失败：" + ex.getMessage());
        }
    }

    /**
     * The chrome client above ignores its return value.
     */
    public interface FileChooserListener {
        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    }

    public void setOpenFileChooserCallBack(FileChooserListener fileChooserListener) {
        this.fileChooserListener = fileChooserListener;
    }

    /**
     * onLoadComplete comes from the progress callback at 100 and onPageEnd from onPageFinished, so
     * both may fire for one load.
     */
    public interface PageListener {
        void onDownloadImage(String url);

        void onLoadComplete();

        void onPageEnd();

        /**
         * 网页加载开始
         */
        void onPageStart();

        /**
         * 网页加载错误
         */
        void onReceivedError();
    }

    /**
     * WebView whose soft keyboard shows a Next action on the enter key for every editor it opens.
     */
    private abstract static class ImeWebView extends WebView {
        public ImeWebView(Context context) {
            super(context);
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            InputConnection con = super.onCreateInputConnection(outAttrs);
            if (outAttrs != null) {
                // The low three bits hold the editor action, and IME_ACTION_NEXT is one of those
                // values. The old action must be cleared before OR-ing in the new one, or the bits
                // would combine into a different action.
                outAttrs.imeOptions &= ~0x07; // 清除原有的回车键动作
                outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT; // 回车键动作设为下一项
            }
            return con;
        }
    }
}
