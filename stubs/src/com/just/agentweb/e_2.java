/*
 * Stand-in for AgentWeb (the WebView wrapper), which no registry serves here: only the members that
 * MainActivity.initAgentWeb and the bridge call, under the names that they call. It puts a WebView
 * in the given parent, applies the given clients, shows the error layout on a main-frame load
 * error (a tap on its reload view reloads the page), loads the URL and runs JS calls on the page.
 */
package com.just.agentweb;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONObject;

public class e_2 {
    /** Security type of the JS interfaces. */
    public enum g_2 { STRICT_CHECK }

    private final WebView webView;

    private e_2(WebView webView) {
        this.webView = webView;
    }

    public static Builder t(Activity activity) {
        return new Builder(activity);
    }

    /** Gives the WebView. */
    public WebCreator n() {
        return new WebCreator();
    }

    /** Adds JS interfaces. */
    public JsInterfaces k() {
        return new JsInterfaces();
    }

    /** Calls page functions. */
    public JsAccess j() {
        return new JsAccess();
    }

    /** The WebView's lifecycle. */
    public Lifecycle o() {
        return new Lifecycle();
    }

    public class WebCreator {
        public WebView c() {
            return webView;
        }
    }

    public class JsInterfaces {
        public void a(String name, Object object) {
            webView.addJavascriptInterface(object, name);
        }
    }

    public class JsAccess {
        /** Calls function(args...) on the page, each argument as a JS string. */
        public void a(String function, String... args) {
            StringBuilder js = new StringBuilder(function).append('(');
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    js.append(i > 0 ? "," : "").append(JSONObject.quote(args[i]));
                }
            }
            webView.evaluateJavascript(js.append(')').toString(), null);
        }
    }

    public class Lifecycle {
        public void onPause() {
            webView.onPause();
        }

        public void onResume() {
            webView.onResume();
        }

        public void onDestroy() {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) parent.removeView(webView);
            webView.destroy();
        }
    }

    /** Every step of the setup chain, which MainActivity calls in one expression. */
    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams params;
        private WebChromeClient chromeClient;
        private m0_2 webViewClient;
        private int errorLayoutId;
        private int reloadViewId;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder P(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        public Builder a() {
            return this;
        }

        public Builder b() {
            return this;
        }

        public Builder g(b0 chromeClient) {
            this.chromeClient = chromeClient;
            return this;
        }

        public Builder h(m0_2 webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public Builder e(T_2 permissionInterceptor) {
            return this;
        }

        public Builder c(int errorLayoutId, int reloadViewId) {
            this.errorLayoutId = errorLayoutId;
            this.reloadViewId = reloadViewId;
            return this;
        }

        public Builder f(g_2 securityType) {
            return this;
        }

        public Builder d(t_2.d_2 openOtherPage) {
            return this;
        }

        /** Builds the views and loads the first URL. */
        public e_2 a(String url) {
            FrameLayout frame = new FrameLayout(activity);
            WebView webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            frame.addView(webView, -1, -1);
            if (errorLayoutId != 0) {
                View errorView = LayoutInflater.from(activity).inflate(errorLayoutId, frame, false);
                errorView.setVisibility(View.GONE);
                frame.addView(errorView);
                // -1: the whole error view reloads
                View reloadView = reloadViewId == -1 ? errorView : errorView.findViewById(reloadViewId);
                reloadView.setOnClickListener(v -> webView.reload());
                if (webViewClient != null) webViewClient.errorView = errorView;
            }
            if (chromeClient != null) webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(webViewClient != null ? webViewClient : new WebViewClient());
            parent.addView(frame, params);
            webView.loadUrl(url);
            return new e_2(webView);
        }
    }
}
