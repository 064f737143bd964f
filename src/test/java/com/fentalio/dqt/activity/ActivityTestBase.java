package com.fentalio.dqt.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.fentalio.dqt.App;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as Robolectric does from the manifest and gives the page's view of it: the bridge and the JS it gets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityTestBase.LaidOutWebView.class)
public abstract class ActivityTestBase {
    protected App app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected MainActivity.WebJsBridge bridge;
    protected WebView webView;

    @Before
    public void startApp() {
        LaidOutWebView.scripts.clear();
        app = (App) RuntimeEnvironment.getApplication();
        start();
    }

    /** A (next) start of the main screen. */
    protected void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.agentWeb != null ? activity.agentWeb.getWebCreator().getWebView() : activity.webView.getWebView();
        bridge = (MainActivity.WebJsBridge) shadowOf(webView).getJavascriptInterface("androidInterface");
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the start's own permission request
        }
    }

    /** The last JS that the app ran on the page, once the main thread has done its work. */
    protected String js() {
        idle(0);
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** Every script that the app ran on the page so far. */
    protected java.util.List<String> scripts() {
        idle(0);
        return LaidOutWebView.scripts;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The page shows one colour (the host's WebView draws no page of its own). */
    protected void paintPage(int color) {
        webView.setBackground(new ColorDrawable(color));
    }

    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /** Runs the main looper until the condition holds (work done on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle(0);
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /** The host's WebView keeps no size; a device's takes the frame that layout gives it. */
    @Implements(WebView.class)
    public static class LaidOutWebView extends ShadowWebView {
        @RealObject WebView real;

        /** Every script run on a page, in order. */
        static final java.util.List<String> scripts = new java.util.ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return reflector(ViewFrame.class, real).setFrame(left, top, right, bottom);
        }
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
