/*
 * Stand-in for AgentWeb (the WebView wrapper), which no registry serves here: only the members that
 * MainActivity.initAgentWeb and the bridge call, under the names of AgentWeb's API. It puts a WebView
 * in the given parent, applies the given clients, shows the error layout on a main-frame load
 * error (a tap on its reload view reloads the page), loads the URL and runs JS calls on the page.
 */
package com.just.agentweb;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONObject;

public class AgentWeb {
    /** Security type of the JS interfaces. */
    public enum SecurityType { STRICT_CHECK }

    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /** Gives the WebView. */
    public WebCreator getWebCreator() {
        return new WebCreator();
    }

    /** Adds JS interfaces. */
    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder();
    }

    /** Calls page functions. */
    public JsAccessEntrace getJsAccessEntrace() {
        return new JsAccessEntrace();
    }

    /** The WebView's lifecycle. */
    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    public class WebCreator {
        public WebView getWebView() {
            return webView;
        }
    }

    public class JsInterfaceHolder {
        public void addJavaObject(String name, Object object) {
            webView.addJavascriptInterface(object, name);
        }
    }

    public class JsAccessEntrace {
        /** Calls function(args...) on the page, each argument as a JS string. */
        public void quickCallJs(String function, String... args) {
            StringBuilder js = new StringBuilder(function).append('(');
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    js.append(i > 0 ? "," : "").append(JSONObject.quote(args[i]));
                }
            }
            webView.evaluateJavascript(js.append(')').toString(), null);
        }
    }

    public class WebLifeCycle {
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
        private WebViewClient webViewClient;
        private int errorLayoutId;
        private int reloadViewId;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        public Builder useDefaultIndicator() {
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient chromeClient) {
            this.chromeClient = chromeClient;
            return this;
        }

        public Builder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public Builder setPermissionInterceptor(PermissionInterceptor permissionInterceptor) {
            return this;
        }

        public Builder setMainFrameErrorView(int errorLayoutId, int reloadViewId) {
            this.errorLayoutId = errorLayoutId;
            this.reloadViewId = reloadViewId;
            return this;
        }

        public Builder setSecurityType(SecurityType securityType) {
            return this;
        }

        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPage) {
            return this;
        }

        public Builder interceptUnkownUrl() {
            return this;
        }

        public Builder createAgentWeb() {
            return this;
        }

        public Builder ready() {
            return this;
        }

        /** Builds the views and loads the first URL. */
        public AgentWeb go(String url) {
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
            webView.setWebViewClient(webViewClient != null ? webViewClient : new android.webkit.WebViewClient());
            parent.addView(frame, params);
            webView.loadUrl(url);
            return new AgentWeb(webView);
        }
    }
}
