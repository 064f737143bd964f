/*
 * Checks, through Robolectric's shadow WebView, the rules the activity applies to its page: a
 * blank page is recovered in escalating steps, a load that never ends is reloaded or has its data
 * cleared, sampled page colours reach the status bar only under set conditions, and the version in
 * the home URL is renewed after a week. Time moves forward with idle on the main looper. The
 * stuck-load checks must also run the looper of the thread named webview_guard. Each blank-page
 * probe is answered by hand through the callback the activity gave to evaluateJavascript.
 */
package com.fentalio.dqt.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.AppLog;
import app.util.DateUtil;
import app.util.PrefsHelper;

public class PageRulesTest extends ActivityTestBase {
    /**
     * Quoted, with escaped inner quotes, because evaluateJavascript hands a string result to its
     * callback as a JSON string literal.
     */
    private static final String BLANK = "\"{\\\"c\\\":0,\\\"t\\\":0,\\\"rs\\\":\\\"complete\\\",\\\"n\\\":3}\"";

    /** The page finishes and, 8 s later, answers the blank-page probe with the given diagnosis. */
    private void finishAndAnswerProbe(String diagnosis) {
        // The shadow WebView loads nothing, so the end of a load is simulated by calling the
        // activity's own client.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://clients.demo.example");
        answerProbe(diagnosis);
    }

    private void answerProbe(String diagnosis) {
        idle(8000);
        // Checking the script first ensures that the callback taken next belongs to the blank-page
        // probe and not to some other evaluated script.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("#app-box"));
        ValueCallback<String> probe = shadowOf(webView).getLastEvaluatedJavascriptCallback();
        probe.onReceiveValue(diagnosis);
    }

    @Test
    public void blankPageRecoversByReloadThenByClearingData() {
        // This differs from BLANK only in c, and it leads to no reload.
        finishAndAnswerProbe("\"{\\\"c\\\":2,\\\"t\\\":0,\\\"rs\\\":\\\"complete\\\",\\\"n\\\":3}\"");
        assertEquals(0, shadowOf(webView).getReloadInvocations());

        finishAndAnswerProbe(BLANK);     // resources still changing: asks again later
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        answerProbe(BLANK);              // level one: reload
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertFalse(shadowOf(webView).didClearCacheIncludeDiskFiles());

        // A new page start between attempts does not reset the escalation, so the next blank
        // answers go on to level two.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://clients.demo.example", null);
        webView.loadUrl("about:blank");
        finishAndAnswerProbe(BLANK);
        answerProbe(BLANK);              // level two: clear data and load home
        assertTrue(shadowOf(webView).didClearCacheIncludeDiskFiles());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://clients.demo.example?v="));

        webView.loadUrl("about:blank");
        finishAndAnswerProbe(BLANK);
        answerProbe(BLANK);              // both levels done: no more recovery
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void stuckLoadIsReloadedAfter15Seconds() throws Exception {
        // Starts in a fresh second so that earlier console output does not count toward a burst.
        resetConsoleWindow();
        // At 14 s there is still no reload. The extra 1000 ms crosses the 15 s limit.
        idle(14000);
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        idle(1000);
        // The guard posts its work on its own looper, which idle on the main looper does not run,
        // so each poll runs that looper before checking.
        waitFor(() -> { guardLooper().idle(); return shadowOf(webView).getReloadInvocations() == 1; });
    }

    @Test
    public void stuckLoadWithConsoleBurstClearsDataAndReloads() throws Exception {
        resetConsoleWindow();
        // 600 messages inside one wall-clock second make this stuck load a burst case.
        for (int i = 0; i < 600; i++) {
            shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage("tick", "app.js", 1, ConsoleMessage.MessageLevel.LOG));
        }
        webView.loadUrl("about:blank");
        idle(15000);
        waitFor(() -> { guardLooper().idle(); return shadowOf(webView).didClearCacheIncludeDiskFiles(); });
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://clients.demo.example?v="));
        // In the burst case the reload is replaced by clearing data and loading the home URL.
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        // Leaves a clean count for whichever test runs next.
        resetConsoleWindow();
    }

    /** The load guard's own thread. */
    private static ShadowLooper guardLooper() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Found by thread name. The AssertionError below means the guard thread was never
            // started.
            if ("webview_guard".equals(looper.getThread().getName())) return shadowOf(looper);
        }
        throw new AssertionError("no load guard");
    }

    /** The console limit counts in wall-clock seconds: a new second clears the count. */
    private static void resetConsoleWindow() throws InterruptedException {
        // A full one-second sleep makes sure the shouldLog call falls in a later second than any
        // earlier message.
        Thread.sleep(1000);
        AppLog.shouldLog();
    }

    @Test
    public void sampledColoursApplyWhenStableAndFarEnough() {
        int blue = activity.getWindow().getStatusBarColor();
        paintPage(Color.RED);            // the page is sampled every 500 ms
        // After one sample (500 ms) a new colour is not applied yet. By 1200 ms a second equal
        // sample has applied it.
        idle(500);
        assertEquals("one sample of a new colour", blue, activity.getWindow().getStatusBarColor());
        idle(700);
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
        paintPage(Color.WHITE);
        idle(1000);
        assertEquals(Color.WHITE, activity.getWindow().getStatusBarColor());
        paintPage(Color.RED);
        // Red was applied before, so a single sample of it is enough.
        idle(500);
        assertEquals("one sample of a colour applied before", Color.RED, activity.getWindow().getStatusBarColor());

        paintPage(0xFF848284);           // mid-tone grey: applied, not remembered
        idle(1000);
        assertEquals(0xFF848284, activity.getWindow().getStatusBarColor());
        paintPage(Color.RED);
        idle(500);
        // The grey was not remembered, so one sample of it does not replace red.
        paintPage(0xFF848284);
        idle(500);
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());

        // 0xFF - 0xF4 = 11 in the red channel, which is within 12 of the current red, so the
        // status bar stays unchanged.
        paintPage(0xFFF40000);           // within 12 of red: kept as is
        idle(1500);
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void homeUrlVersionIsRenewedAfterAWeek() {
        // A stored version six days old stays in the URL, but one seven days old is replaced by
        // today's date and saved back.
        String sixDaysAgo = daysAgo(6);
        PrefsHelper.getInstance().putString("version_key", sixDaysAgo);
        start();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("?v=" + sixDaysAgo + "&"));
        PrefsHelper.getInstance().putString("version_key", daysAgo(7));
        start();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("?v=" + DateUtil.getToday() + "&"));
        assertEquals(DateUtil.getToday(), PrefsHelper.getInstance().getString("version_key"));
    }

    private static String daysAgo(int days) {
        // Multiplies by a long. daysAgo(7) goes back 604800000 ms and formats the result as
        // yyyy-MM-dd.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }
}
