/*
 * Exercises the main activity's startup, its WebView clients, the JavaScript bridge and lifecycle
 * callbacks through Robolectric shadows, using the activity, bridge and WebView from the shared
 * base class. Many tests change state through the bridge, then call start() and check what the new
 * start picks up. idle(ms) advances the main looper so that delayed work runs. Assertions read
 * window bar colours, view visibility, loaded URLs, toasts, dialogs and the last script evaluated
 * in the page.
 */
package com.fentalio.dqt.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.util.DateUtil;
import model.CustomerInfo;
import res.ViewIds;

public class MainActivityTest extends ActivityTestBase {

    @Test
    public void startShowsWelcomePanelSplashColoursAndLoadsHomeUrl() {
        assertEquals(View.VISIBLE, activity.welcomeLayout.getVisibility());
        String version = ((TextView) activity.findViewById(ViewIds.versionText)).getText().toString();
        // Only the prefix is fixed; the text after the two spaces is not checked.
        assertTrue(version, version.startsWith("版本：1.1.3  "));
        assertEquals(0xFF1E88E5, activity.getWindow().getStatusBarColor());
        assertEquals(0xFF1E88E5, activity.getWindow().getNavigationBarColor());
        String url = shadowOf(webView).getLastLoadedUrl();
        // By default v is today's date, followed in this order by a device id that may be empty, a
        // non-empty device type and the app version name.
        assertTrue(url, url.matches("https://clients\\.demo\\.example\\?v=" + DateUtil.getToday()
                + "&deviceId=[^&]*&devType=[^&]+&anVersionName=1\\.1\\.3"));
        assertNotNull(bridge);
        // this product is not in supportedProducts: no load timeout, no error panel
        idle(31000);
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
    }

    @Test
    public void pageLoadHidesWelcomeAndTellsThePage() {
        // A started-then-finished pair of callbacks simulates one complete load of the home page.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://clients.demo.example", null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://clients.demo.example");
        assertEquals(View.GONE, activity.welcomeLayout.getVisibility());
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("onH5RouteChanged"));
        assertEquals("handleNativeMessage({\"data\":{\"product\":\"democlients\",\"version\":\"1.1.3\"},\"action\":\"onPageFinished\"})",
                js());
        // The default is true, so this passes only if false was actually stored after the load.
        assertFalse(app.getSharedPreferences("webview_guard", 0).getBoolean("session_dirty", true));
    }

    @Test
    public void pageGeolocationWaitsForTheUsersAnswer() {
        List<Boolean> answers = new ArrayList<>();
        // A prompt opens a dialog, and the callback stays uncalled until a button is pressed.
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://other.example", (origin, allow, retain) -> answers.add(allow));
        assertTrue(answers.isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The app's own origin also gets a dialog, and this time the positive button is pressed.
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://clients.demo.example", (origin, allow, retain) -> answers.add(allow));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The answers must arrive in button order: denied for the first origin, then allowed.
        assertEquals(List.of(false, true), answers);
    }

    @Test
    public void progressReachingFullHidesTheErrorPanel() {
        activity.errorLayout.setVisibility(View.VISIBLE);
        // A partial value comes first; only the later 100 is expected to hide the panel.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 50);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
    }

    @Test
    public void agentWebKernelRunsFromTheNextStart() {
        // The kernel defaults to "x5".
        assertEquals("x5", bridge.getBrowserKernel());
        bridge.setBrowserKernel("agentWeb");
        assertEquals("agentWeb", bridge.getBrowserKernel());
        // After the kernel changes, the activity finishes itself within 1.5 s, so the choice
        // applies from the next start.
        idle(1500);
        assertTrue(activity.isFinishing());

        start();
        assertNotNull(activity.agentWeb);
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://clients.demo.example?v="));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://clients.demo.example");
        assertEquals(View.GONE, activity.welcomeLayout.getVisibility());
        idle(0);
        // The quote inside the scanned code must arrive escaped within the JS string literal,
        // after the "android" argument.
        activity.onQrScanned("code\"1");
        assertEquals("scanQRCodeSuccess(\"android\",\"code\\\"1\")", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void backKeyGoesToThePageOrExitsOnSecondPress() {
        // The first press goes through controller.get(). It does not finish the activity, and the
        // toast appears once the looper runs.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        idle(0);
        assertEquals("再按一次 退出应用", ShadowToast.getTextOfLatestToast());
        idle(1000);
        // A second press 1 s later finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        start();
        // Storing custom_back as "1" sends back presses to the page as onAndroidBack() instead of
        // to the exit logic.
        bridge.saveAppData("custom_back", "1");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("onAndroidBack()", js());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void setStatusBarColoursEachBarAndStopsSampling() {
        // bg colours the status bar and navBg the navigation bar, both as hex strings.
        bridge.setStatusBar("{\"bg\":\"#000000\",\"navBg\":\"#ffffff\"}");
        idle(300);
        assertEquals(Color.BLACK, activity.getWindow().getStatusBarColor());
        assertEquals(Color.WHITE, activity.getWindow().getNavigationBarColor());
        WindowInsetsControllerCompat bars = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        // The black status bar gets a non-light appearance and the white navigation bar a light
        // one.
        assertFalse(bars.isAppearanceLightStatusBars());
        assertTrue(bars.isAppearanceLightNavigationBars());

        // After an explicit setStatusBar, a route change over a red page must not resample: the
        // bar is still black after 2 s.
        paintPage(Color.RED);
        bridge.onH5RouteChanged();
        idle(2000);
        assertEquals(Color.BLACK, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void routeChangeSamplesThePageColours() {
        paintPage(Color.RED);
        // A route change samples the painted page after a delay of at most 450 ms and applies the
        // colour to both bars.
        bridge.onH5RouteChanged();
        idle(450);
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
        assertEquals(Color.RED, activity.getWindow().getNavigationBarColor());
    }

    @Test
    public void setFullScreenHidesSystemBarsOnResume() {
        bridge.setFullScreen("N");
        start();
        // "N" followed by a start leaves the fullscreen flag clear.
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        bridge.setFullScreen("Y");
        idle(500);
        // "Y" sets the fullscreen flag within 500 ms, with no restart.
        assertNotEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void loginInfoIsReadBackAtTheNextStart() {
        bridge.setLoginInfo("c1", "p1");
        // The static fields are cleared before start, so the values must come back from storage
        // rather than memory.
        CustomerInfo.custId = null;
        CustomerInfo.compId = null;
        start();
        assertEquals("c1", CustomerInfo.custId);
        assertEquals("p1", CustomerInfo.compId);
    }

    @Test
    public void webVersionGoesIntoTheHomeUrl() {
        bridge.setWebVersion("2.0.1");
        start();
        // A stored web version replaces the date as the v parameter.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://clients.demo.example?v=2.0.1&"));
    }

    @Test
    public void clearWebViewDataReloadsHomeWithRequestId() {
        assertEquals("success", bridge.clearWebViewData());
        String url = shadowOf(webView).getLastLoadedUrl();
        // The reload appends a numeric requestId after the version name.
        assertTrue(url, url.matches("https://clients\\.demo\\.example\\?v=[^&]+&.*&anVersionName=1\\.1\\.3&requestId=\\d+"));
    }

    @Test
    public void exitFinishes() {
        bridge.exit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newIntentUriGoesToOAuthCallback() {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dqt://oauth?code=abc")));
        // The query parameters of the deep link become a JSON object, passed to googleOAuthSuccess
        // as an escaped string.
        assertEquals("javascript:googleOAuthSuccess(\"{\\\"code\\\":\\\"abc\\\"}\")", js());
    }

    @Test
    public void everyResumeAfterTheFirstTellsThePage() {
        // The resume at launch must not send appOnResume.
        assertNotEquals("javascript:appOnResume()", js());
        controller.pause().resume();
        assertEquals("javascript:appOnResume()", js());
    }
}
