package app.util;

import android.webkit.WebView;

/**
 * H5 路由变化监听注入器
 * <p>
 * 拦截 history.pushState / replaceState，并监听 popstate、hashchange，路由变化时调用
 * androidInterface.onH5RouteChanged()，重复注入时页面内只生效一次。
 */
public abstract class WebViewRouteHook {

    public static void inject(WebView webView) {
        if (webView == null) return;
        try {
            String js = ""
                    + "(function () {\n"
                    + "  if (window.__routeHookInstalled) { return; }\n"
                    + "  window.__routeHookInstalled = true;\n"
                    + "  var notify = function () {\n"
                    + "    try {\n"
                    + "      if (window.androidInterface && typeof androidInterface.onH5RouteChanged === 'function') {\n"
                    + "        androidInterface.onH5RouteChanged();\n"
                    + "      }\n"
                    + "    } catch (e) {}\n"
                    + "  };\n"
                    + "  ['pushState', 'replaceState'].forEach(function (name) {\n"
                    + "    var orig = history[name];\n"
                    + "    if (typeof orig !== 'function') { return; }\n"
                    + "    history[name] = function () {\n"
                    + "      var result = orig.apply(this, arguments);\n"
                    + "      notify();\n"
                    + "      return result;\n"
                    + "    };\n"
                    + "  });\n"
                    + "  window.addEventListener('popstate', notify);\n"
                    + "  window.addEventListener('hashchange', notify);\n"
                    + "})();";
            webView.evaluateJavascript(js, null);
        } catch (Exception e) {
            AppLog.error("WebViewRouteHook", "inject error: " + e.getMessage());
        }
    }
}
