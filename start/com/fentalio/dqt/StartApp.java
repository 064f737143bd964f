/*
 * Resolves the launcher activity through the package manager, the way the home screen would, and
 * builds it with that same intent through Robolectric's full setup lifecycle. It then reads the
 * first screen's views and the shadow WebView's state and prints each on its own line.
 */
package com.fentalio.dqt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import res.ViewIds;

/**
 * Starts the app in its host, Robolectric, as a phone would (the Application, then the activity that
 * the manifest's launcher intent names) and prints what the first screen shows. Not part of the test
 * run: `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Restricting the intent to the app's package keeps activities from other packages out of
        // resolution.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        // Setting the resolved class makes the intent explicit, like the one the system hands to
        // the activity.
        launcher.setClassName(app, info.activityInfo.name);
        // The class is known only by name at runtime. asSubclass throws ClassCastException if the
        // class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();

        View welcome = activity.findViewById(ViewIds.welcomeLayout);
        // The WebView sits inside the LJWebView wrapper and is reached through getWebView.
        WebView webView = ((com.fentalio.widget.LJWebView) activity.findViewById(ViewIds.webView)).getWebView();
        ShadowWebView web = shadowOf(webView);
        System.out.println("Application:      " + app.getClass().getName());
        System.out.println("Launcher:         " + info.activityInfo.name);
        System.out.println("Welcome panel:    " + (welcome.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("Version text:     " + ((TextView) activity.findViewById(ViewIds.versionText)).getText());
        System.out.println("Footer:           " + ((TextView) activity.findViewById(ViewIds.footerText)).getText());
        System.out.println("WebView loads:    " + web.getLastLoadedUrl());
        // The shadow records each addJavascriptInterface call by name, so null here means the
        // interface was never added.
        System.out.println("androidInterface: " + (web.getJavascriptInterface("androidInterface") != null ? "registered" : "missing"));
        // Printed as unpadded ARGB hex, so opaque red shows as #ffff0000.
        System.out.println("Status bar:       #" + Integer.toHexString(activity.getWindow().getStatusBarColor()));
    }
}
