/*
 * Injects a script into a WebView page that replaces navigator.geolocation.getCurrentPosition. The
 * new version first asks the native androidInterface.getLocInfo bridge for coordinates. A usable
 * JSON answer is turned into a position object and passed to the page's success callback. Anything
 * else falls back to the browser's own getCurrentPosition, or to the error callback if the page
 * had none. The script does nothing if geolocation or the bridge method is missing.
 */
package app.util;

import android.webkit.WebView;

/**
 * WebView 的 geolocation shim 注入器
 * <p>
 * 把 navigator.geolocation.getCurrentPosition 改为先通过 androidInterface.getLocInfo 走原生定位拿一次坐标，
 * 拿不到时回退到原来的实现（或回调 error）。
 */
public abstract class GeoShimInjector {

    /**
     * 在 WebView 上注入 geolocation shim，重复注入时页面内只生效一次。
     */
    public static void injectGeoShim(WebView webView) {
        // A null view is ignored without logging.
        if (webView == null) return;
        // The window flag stops a second injection into the same page from wrapping the function
        // twice. A navigation starts with a fresh window, so the script must be injected again
        // there.
        try {
            // getLocInfo is called synchronously with a no-op callback name, and the shim parses
            // its string return value. Coordinates are tested for truthiness, so a latitude or
            // longitude of exactly 0 takes the fallback path. A missing accuracy is reported as
            // 50. The settled flag lets only one outcome run per call.
            String js = ""
                    + "(function () {\n"
                    + "  if (window.__bokaGeoShimInstalled) { return; }\n"
                    + "  window.__bokaGeoShimInstalled = true;\n"
                    + "  try {\n"
                    + "    var geo = navigator.geolocation;\n"
                    + "    if (!geo || !window.androidInterface || typeof androidInterface.getLocInfo !== 'function') { return; }\n"
                    + "    var origCurrent = geo.getCurrentPosition ? geo.getCurrentPosition.bind(geo) : null;\n"
                    + "    if (typeof window.__bokaGeoNoop !== 'function') {\n"
                    + "      window.__bokaGeoNoop = function () {};\n"
                    + "    }\n"
                    + "    geo.getCurrentPosition = function (success, error, options) {\n"
                    + "      var settled = false;\n"
                    + "      var fallback = function () {\n"
                    + "        if (settled) { return; }\n"
                    + "        settled = true;\n"
                    + "        if (origCurrent) {\n"
                    + "          origCurrent(success, error, options);\n"
                    + "        } else if (typeof error === 'function') {\n"
                    + "          error({ code: 2, message: 'position unavailable',\n"
                    + "            PERMISSION_DENIED: 1, POSITION_UNAVAILABLE: 2, TIMEOUT: 3 });\n"
                    + "        }\n"
                    + "      };\n"
                    + "      try {\n"
                    + "        var res = androidInterface.getLocInfo('geo', '__bokaGeoNoop');\n"
                    + "        var loc = res ? JSON.parse(res) : null;\n"
                    + "        if (loc && loc.lat && loc.lng && !loc.error) {\n"
                    + "          settled = true;\n"
                    + "          success({\n"
                    + "            coords: {\n"
                    + "              latitude: parseFloat(loc.lat),\n"
                    + "              longitude: parseFloat(loc.lng),\n"
                    + "              accuracy: loc.accuracy ? parseFloat(loc.accuracy) : 50,\n"
                    + "              altitude: null, altitudeAccuracy: null, heading: null, speed: null\n"
                    + "            },\n"
                    + "            timestamp: Date.now()\n"
                    + "          });\n"
                    + "        } else {\n"
                    + "          fallback();\n"
                    + "        }\n"
                    + "      } catch (e) {\n"
                    + "        fallback();\n"
                    + "      }\n"
                    + "    };\n"
                    + "  } catch (e) {}\n"
                    + "})();";
            // With a null callback, the script's result value is discarded.
            webView.evaluateJavascript(js, null);
        } catch (Exception e) {
            // Failures are only logged, and the page keeps its original geolocation.
            AppLog.error("GeolocationShim", "inject error: " + e.getMessage());
        }
    }
}
