/*
 * Drives the page's JavaScript bridge on a started main activity and checks what reaches the
 * platform and the page: stored values, IDs, location, Wi-Fi, network listening, ping, clipboard,
 * dial, mail, browser, sharing, a music queue, QR scanning and permission checks. Platform
 * services are Robolectric shadows, so each test sets their state, calls a bridge method, idles
 * the main looper, then reads started intents, toasts or the last JavaScript the activity ran.
 * Bridge calls that block on main-thread work run on another thread through CompletableFuture
 * while waitFor drives the looper.
 */
package com.fentalio.dqt.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.huawei.hms.ml.scan.HmsScan;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

public class BridgeTest extends ActivityTestBase {

    @Test
    public void appDataIsKept() {
        // saveAppData returns the key it stored, and a key that was never saved reads back as an
        // empty string, not null.
        assertEquals("token", bridge.saveAppData("token", "abc"));
        assertEquals("abc", bridge.getAppData("token"));
        assertEquals("", bridge.getAppData("never_saved"));
    }

    @Test
    public void deviceIdInfoAndRegistrationIdStayTheSame() {
        // The device ID stays the same across calls and equals the deviceId field inside
        // getDeviceInfo's JSON.
        String id = bridge.getDeviceID();
        assertFalse(id.isEmpty());
        assertEquals(id, bridge.getDeviceID());
        JSONObject info = JSON.parseObject(bridge.getDeviceInfo());
        assertEquals(id, info.getString("deviceId"));
        assertNotNull(info.getString("model"));
        String registration = bridge.getRegistrationID();
        assertFalse(registration.isEmpty());
        assertEquals(registration, bridge.getRegistrationID());
    }

    @Test
    public void locationComesFromThePlatformWhenThereAreNoPlayServices() throws Exception {
        // getLocInfo blocks until it has an answer, so it runs away from the main thread. Without
        // permission it returns a JSON error of no_permission, and a toast saying that location
        // permission was not granted shows once the looper runs.
        String denied = CompletableFuture.supplyAsync(() -> bridge.getLocInfo("p", "onLoc")).get();
        assertEquals("no_permission", JSON.parseObject(denied).getString("error"));
        idle(300);
        assertEquals("未获得定位权限", ShadowToast.getTextOfLatestToast());

        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        // A fix stamped with the current wall and elapsed times counts as fresh and is used as the
        // answer.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        CompletableFuture<String> result = CompletableFuture.supplyAsync(() -> bridge.getLocInfo("p", "onLoc"));
        waitFor(result::isDone);
        JSONObject loc = JSON.parseObject(result.get());
        assertEquals("31.5", loc.getString("lat"));
        assertEquals("121.25", loc.getString("lng"));
        // The same JSON also reaches the page, as the argument of the named callback.
        assertEquals("onLoc(" + result.get() + ")", js());
    }

    private WifiInfo connectedTo(String ssid, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        return info;
    }

    @Test
    public void wifiInfoNeedsLocationPermission() {
        connectedTo("Office", "aa:aa:aa:aa:aa:aa");
        // Without location permission getWifiInfo returns an empty JSON object. With the
        // permission, the SSID appears under both SSID and wifiName, and the page callback gets
        // the object.
        assertEquals("{}", bridge.getWifiInfo("p", "onWifi"));
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        JSONObject wifi = JSON.parseObject(bridge.getWifiInfo("p", "onWifi"));
        assertEquals("Office", wifi.getString("SSID"));
        assertEquals("Office", wifi.getString("wifiName"));
        assertEquals("aa:aa:aa:aa:aa:aa", wifi.getString("BSSID"));
        assertTrue(js().startsWith("onWifi({"));
    }

    @Test
    public void networkChangesReachThePageWhileListening() {
        // While listening, each connectivity broadcast sends the current state to the callback as
        // a quoted string: ReachableViaWWAN for the shadow's default network and NotReachable when
        // there is no active network.
        bridge.startListeningWiFiChange("p", "onNet");
        idle(0);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("onNet('ReachableViaWWAN')", js());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("onNet('NotReachable')", js());

        // After stopping, a broadcast runs no new script, so the last script is still the
        // NotReachable call.
        bridge.stopListeningWiFiChange("p", "onStopped");
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("onNet('NotReachable')", js());
    }

    @Test
    public void wifiScanIsRateLimitedAsksPermissionAndReturnsResults() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        connectedTo("Office", "aa:aa:aa:aa:aa:aa");
        // The rate limit refuses a second scan made straight after the first, and the first scan
        // goes on to ask for permission with request code 8002 once the looper runs.
        assertEquals("SUCCESS", bridge.startWiFiScan("onScan"));
        assertEquals("SCANNING_TOO_FREQUENTLY", bridge.startWiFiScan("onScan"));
        idle(0);
        assertEquals(8002, shadowOf(activity).getLastRequestedPermission().requestCode);

        grant(Manifest.permission.NEARBY_WIFI_DEVICES);
        // The granted result is delivered straight to onRequestPermissionsResult under the same
        // code 8002, which lets the scan continue.
        activity.onRequestPermissionsResult(8002, new String[]{Manifest.permission.NEARBY_WIFI_DEVICES},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ScanResult office = new ScanResult();
        office.SSID = "Office";
        office.BSSID = "aa:aa:aa:aa:aa:aa";
        ScanResult guest = new ScanResult();
        guest.SSID = "Guest";
        guest.BSSID = "bb:bb:bb:bb:bb:bb";
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(office, guest));
        // The scan-results broadcast makes the activity read the results and call the page.
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        String js = js();
        assertTrue(js, js.startsWith("javascript:onScan(\""));
        // The callback gets the list as a JSON string literal after the javascript: prefix. The
        // argument is therefore wrapped in an object to read it as a string, and that string is
        // parsed again as an array.
        JSONArray list = JSON.parseArray(JSON.parseObject("{\"v\":" + js.substring("javascript:onScan(".length(), js.length() - 1) + "}").getString("v"));
        assertEquals(2, list.size());
        assertEquals("Office", list.getJSONObject(0).getString("ssid"));
        // Only the entry for the connected network is marked Y, and the other entry has no
        // connected field.
        assertEquals("Y", list.getJSONObject(0).getString("connected"));
        assertNull(list.getJSONObject(1).getString("connected"));
    }

    @Test
    public void pingShowsLatencyUntilStopped() throws Exception {
        TextView label = activity.pingTextView;
        // startPing returns the host and updates the label from another thread, so waitFor polls
        // until the text ends in ms.
        assertEquals("127.0.0.1", bridge.startPing("127.0.0.1"));
        waitFor(() -> label.getText().toString().endsWith("ms"));
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(0xFF47E816, label.getCurrentTextColor());
        // Stopping hides the label once the looper runs.
        bridge.stopPing();
        idle(0);
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void pingButtonListsThePingOutput() {
        assertTrue(activity.pingButton.hasOnClickListeners());
        // pingHostBlocking runs the ping in the calling thread and returns true on success. It
        // fills the adapter with more than two lines, the first of which is the PING header line.
        assertTrue(activity.pingHostBlocking("127.0.0.1", 2, 5));
        assertTrue(activity.pingAdapter.getItemCount() > 2);
        assertTrue(activity.pingResults.get(0).startsWith("PING 127.0.0.1"));
    }

    @Test
    public void clipboardGetsTheText() {
        // The bridge answers "success" once the text is placed as the first item of the primary
        // clip.
        assertEquals("success", bridge.copyTextToSysClipboard("order 42"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("order 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void dialAndMailOpenTheirApps() {
        // openDial starts the dialler with a tel: URI, which opens the number without placing the
        // call.
        bridge.openDial("10086");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());

        // openMail starts only a chooser, which wraps a mailto intent that carries the subject, so
        // nothing else is left in the started-activity queue.
        bridge.openMail("a@b.example", "Hi", "Body", "Send with");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:a@b.example"), mail.getData());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void systemBrowserOpensTheLinkOrSaysThereIsNone() {
        // When no activity resolves the link, nothing starts and a toast reports that no usable
        // browser was found. Once a resolver is registered, the call returns success and starts a
        // view intent for the same URI.
        bridge.openSystemBrowser("https://docs.example/a");
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(300);
        assertEquals("未找到可用的浏览器", ShadowToast.getTextOfLatestToast());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/a"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.android.chrome";
        browser.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        assertEquals("success", bridge.openSystemBrowser("https://docs.example/a"));
        assertEquals(Uri.parse("https://docs.example/a"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void messageIsSharedToAKnownApp() {
        // A known package gets an ACTION_SEND text intent aimed at it, while an unknown package
        // starts nothing.
        bridge.sendMsgByApp("com.whatsapp", "hello");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("hello", share.getStringExtra(Intent.EXTRA_TEXT));
        bridge.sendMsgByApp("com.unknown.app", "hello");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void musicPlaysInQueueOrder() {
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://cdn.example/1.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://cdn.example/2.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://cdn.example/3.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // two calls before the main thread gets to the first
        bridge.playMusic("https://cdn.example/1.mp3");
        bridge.playMusic("https://cdn.example/2.mp3");
        // Each track lasts 1000 ms, so after 10 ms the first is playing and the second waits in
        // the queue.
        idle(10);
        assertTrue(player[0].isPlaying());
        assertEquals(DataSource.toDataSource("https://cdn.example/1.mp3"), shadowOf(player[0]).getDataSource());
        bridge.playMusic("https://cdn.example/3.mp3");
        // Track 1 ends during this second and the same player moves on to track 2. The third call,
        // made while track 1 was playing, is queued behind it.
        idle(1000);
        assertEquals(DataSource.toDataSource("https://cdn.example/2.mp3"), shadowOf(player[0]).getDataSource());
        assertTrue(player[0].isPlaying());
        idle(1000);
        // A further 1000 ms later the queue reaches track 3 on the same player.
        assertEquals(DataSource.toDataSource("https://cdn.example/3.mp3"), shadowOf(player[0]).getDataSource());
    }

    @Test
    public void qrScanAsksForTheCameraAndHandsTheResultToThePage() {
        // qrScan first asks for the camera with request code 8000, and the granted result then
        // starts the scan activity for a result.
        bridge.qrScan("onScan");
        idle(0);
        assertEquals(8000, shadowOf(activity).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(8000, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanKitActivity.class.getName(), scan.getComponent().getClassName());

        // The scan comes back as an HmsScan extra under SCAN_RESULT, and its text reaches the page
        // through scanQRCodeSuccess, with "android" as the first argument.
        shadowOf(activity).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan("SN-001")));
        assertEquals("scanQRCodeSuccess(\"android\", \"SN-001\")", js());
    }

    @Test
    public void hasPermissionAnswersOneOrZero() {
        // hasPermission answers with the strings "1" or "0", and an empty permission name gives
        // "0".
        assertEquals("0", bridge.hasPermission(Manifest.permission.CAMERA));
        grant(Manifest.permission.CAMERA);
        assertEquals("1", bridge.hasPermission(Manifest.permission.CAMERA));
        assertEquals("0", bridge.hasPermission(""));
    }
}
