/*
 * Obtains one location fix and delivers it on the main thread, trying sources in a fixed chain.
 * The first source is the current location from Google Play services, then its last known
 * location. After that come recent fixes from the platform LocationManager, and finally live
 * platform updates. Each step passes along one PendingCallback that lets only the first finish
 * through, so a late fix, a fallback path and the timeout cannot all report.
 * getCurrentLocationSync wraps the asynchronous request for threads that may block, waiting on a
 * latch that the callback releases.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 定位服务处理类
 * 自动判断引入Google服务框架选择GMS优先，否则回退平台 API。
 */
public class LocationHelper {
    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile LocationHelper instance;

    private LocationHelper() {}

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 检测GMS框架是否可用
     */
    public static boolean hasGms(Context context) {
        // Any status other than SUCCESS, and any exception, counts as unavailable, which sends
        // requests down the platform path.
        try {
            return GoogleApiAvailability
                    .getInstance()
                    .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            AppLog.error("LocationHelper", "hasGms error: " + e.getMessage());
            return false;
        }
    }

    /**
     * 检查是否已有定位权限（精确或粗略）
     */
    public static boolean hasLocationPermission(Context context) {
        // Either coarse or fine permission is enough.
        return ContextCompat
                .checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat
                        .checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 定位过期判定， 定位坐标超过5分钟（或时间异常）判断为定位过期
     */
    private static boolean isStale(Location location) {
        // Both timestamps use the elapsed-realtime clock, so wall-clock changes do not affect the
        // age. Example: a fix taken 301 s ago is 301e9 ns old, which is above the 300e9 limit, so
        // it is stale. A negative age also counts as stale.
        long ageNanos = android.os.SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos();
        return ageNanos < 0 || ageNanos > 300L * 1_000_000_000L;
    }

    /**
     * 请求一次当前定位：有GMS时走GMS，否则走平台 API，结果在主线程回调
     */
    public void requestCurrentLocation(final Context context, final long timeoutMs, final LocationCallback callback) {
        // The handler is built from the main looper, so callbacks posted through it run on the
        // main thread whatever thread calls this method.
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        // Without permission the callback still arrives asynchronously, with a null location and
        // no_permission. No timeout is scheduled in that case.
        if (!hasLocationPermission(context)) {
            mainHandler.post(() -> denyPermission(callback));
            return;
        }

        final PendingCallback pendingCallback = new PendingCallback(mainHandler, callback);
        // The timeout is never cancelled. After a result has been delivered, its finish call is
        // ignored. Example: with timeoutMs 5000 the timeout fires at 5500 ms.
        mainHandler.postDelayed(() -> notifyTimeout(pendingCallback), timeoutMs + 500L); // 超时比 timeoutMs 多留 500ms

        boolean gms = hasGms(context);
        AppLog.info("LocationHelper", "requestCurrentLocation, gms=" + gms + ", timeout=" + timeoutMs);

        if (gms) {
            requestGmsCurrentLocation(context, pendingCallback);
        } else {
            requestPlatformLocation(context, pendingCallback);
        }
    }

    private static void denyPermission(LocationCallback callback) {
        callback.onResult(null, "no_permission");
    }

    private static void notifyTimeout(PendingCallback pendingCallback) {
        pendingCallback.finish(null, "timeout");
    }

    private void requestGmsCurrentLocation(Context context, PendingCallback pendingCallback) {
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
        CancellationTokenSource cancellationSource = new CancellationTokenSource();

        // This GMS request has a fixed 6 s cut-off that does not depend on timeoutMs. Cancelling
        // the token triggers the canceled listener, which moves on to the last known location.
        new Handler(Looper.getMainLooper()).postDelayed(cancellationSource::cancel, 6000L); // 6 秒后兜底取消

        // The three listeners cover success (where the location may be null), failure and
        // cancellation. Each of them either ends the request or moves to the next source.
        client.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, cancellationSource.getToken())
                .addOnSuccessListener(location -> onCurrentLocationGms(pendingCallback, context, location))
                .addOnFailureListener(e -> onCurrentLocationFailed(pendingCallback, context, e))
                .addOnCanceledListener(() -> onCurrentLocationCanceled(pendingCallback, context));
    }

    private void requestLastLocationGms(Context context, PendingCallback pendingCallback) {
        LocationServices.getFusedLocationProviderClient(context)
                .getLastLocation()
                .addOnSuccessListener(location -> onLastLocationGms(pendingCallback, context, location))
                .addOnFailureListener(e -> onLastLocationFailed(pendingCallback, context, e));
    }

    private void requestPlatformLocation(final Context context, final PendingCallback pendingCallback) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            pendingCallback.finish(null, "unavailable");
            return;
        }

        // Picks the newest non-stale fix among the GPS, network and passive providers. An unknown
        // provider or missing permission throws; the exception is logged and the next provider is
        // tried.
        Location lastKnown = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location candidate = lm.getLastKnownLocation(provider);
                if (candidate != null && !isStale(candidate)) {
                    // getTime is the fix's wall-clock time, and the later of two fresh fixes wins.
                    if (lastKnown == null || candidate.getTime() > lastKnown.getTime()) {
                        lastKnown = candidate;
                    }
                }
            } catch (IllegalArgumentException | SecurityException e) {
                AppLog.error("LocationHelper", "getLastKnownLocation " + provider + " error: " + e.getMessage());
            }
        }
        // A fresh cached fix ends the request at once, without registering any listener.
        if (lastKnown != null) {
            pendingCallback.finish(lastKnown, null);
            return;
        }

        // A one-element array lets the anonymous listener refer to itself so it can be
        // unregistered.
        LocationListener[] listenerRef = new LocationListener[1];
        listenerRef[0] = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The first fix from any registered provider ends the request.
                pendingCallback.finish(location, null);
                removeListener(lm, listenerRef[0]);
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
            }

            @Override
            public void onProviderEnabled(String s) {
            }

            @Override
            public void onProviderDisabled(String s) {
            }
        };

        // Whatever finishes the request (a fix, the timeout) also unregisters the listener.
        pendingCallback.onFinish = () -> removeListener(lm, listenerRef[0]);
        try {
            boolean hasProvider = false;
            // GPS and network are each registered if enabled, with 0 ms and 0 m minimums so the
            // first available fix is reported straight away on the main looper.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (lm.isProviderEnabled(provider)) {
                    hasProvider = true;
                    lm.requestLocationUpdates(provider, 0L, 0f, listenerRef[0], Looper.getMainLooper());
                }
            }

            // With no enabled provider no fix can arrive, so the request ends now instead of
            // waiting for the timeout.
            if (!hasProvider) {
                pendingCallback.finish(null, "unavailable");
            }
        } catch (IllegalArgumentException | SecurityException e) {
            AppLog.error("LocationHelper", "requestLocationUpdates error: " + e.getMessage());
            pendingCallback.finish(null, "unavailable");
        }
    }

    /**
     * Exceptions are logged and swallowed, so a failed unregister cannot stop finish from posting
     * the result.
     */
    private void removeListener(LocationManager lm, LocationListener listener) {
        try {
            lm.removeUpdates(listener);
        } catch (Exception e) {
            AppLog.error("LocationHelper", "removeUpdates error: " + e.getMessage());
        }
    }

    /**
     * Returns early if the timeout has already ended the request. A null current location moves on
     * to the last known GMS location.
     */
    private void onCurrentLocationGms(PendingCallback pendingCallback, Context context, Location location) {
        if (pendingCallback.isFinished()) {
            return;
        }

        if (location != null) {
            pendingCallback.finish(location, null);
        } else {
            requestLastLocationGms(context, pendingCallback);
        }
    }

    /**
     * Falls back to the last known GMS location unless the request has already ended.
     */
    private void onCurrentLocationFailed(PendingCallback pendingCallback, Context context, Exception e) {
        AppLog.error("LocationHelper", "getCurrentLocation failed: " + e.getMessage());
        if (!pendingCallback.isFinished()) {
            requestLastLocationGms(context, pendingCallback);
        }
    }

    private void onCurrentLocationCanceled(PendingCallback pendingCallback, Context context) {
        AppLog.error("LocationHelper", "getCurrentLocation canceled");
        if (!pendingCallback.isFinished()) {
            requestLastLocationGms(context, pendingCallback);
        }
    }

    /**
     * A null or stale last location falls through to the platform path, which checks the cached
     * provider fixes before listening.
     */
    private void onLastLocationGms(PendingCallback pendingCallback, Context context, Location location) {
        if (pendingCallback.isFinished()) {
            return;
        }

        if (location != null && !isStale(location)) {
            pendingCallback.finish(location, null);
        } else {
            requestPlatformLocation(context, pendingCallback);
        }
    }

    private void onLastLocationFailed(PendingCallback pendingCallback, Context context, Exception e) {
        AppLog.error("LocationHelper", "getLastLocation failed: " + e.getMessage());
        if (!pendingCallback.isFinished()) {
            requestPlatformLocation(context, pendingCallback);
        }
    }

    /**
     * 同步获取当前定位（阻塞调用线程等待结果，最多 timeoutMs + 3000ms）
     * @return key-value map: lat, lng, accuracy, provider 或 error
     */
    public Map<String, String> getCurrentLocationSync(Context context, long timeoutMs) {
        // On success the result holds lat, lng, accuracy and provider; on failure it holds error
        // only.
        Map<String, String> result = new HashMap<>();

        // Permission is checked here too, so the calling thread does not block when it is missing.
        if (!hasLocationPermission(context)) {
            result.put("error", "no_permission");
            return result;
        }

        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<Location> locationRef = new AtomicReference<>();
        AtomicReference<String> errorRef = new AtomicReference<>();

        // The method must be called off the main thread. The request is posted to the main looper,
        // and a main-thread caller would block that task until the latch wait expires, so it would
        // always get the timeout error.
        new Handler(Looper.getMainLooper()).post(() -> requestForSync(context, timeoutMs, locationRef, errorRef, latch));

        try {
            // The wait allows 3 s beyond timeoutMs, which leaves room for the internal timeout to
            // report. Example: with timeoutMs 5000 the internal timeout fires at about 5500 ms and
            // the wait ends by 8000 ms at the latest. The return value of await is not checked.
            latch.await(timeoutMs + 3000L, TimeUnit.MILLISECONDS); // 在 timeoutMs 之外最多再等 3 秒
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the method then returns whatever has been stored so
            // far.
            Thread.currentThread().interrupt();
        }

        Location loc = locationRef.get();
        if (loc != null) {
            result.put("lat", String.valueOf(loc.getLatitude()));
            result.put("lng", String.valueOf(loc.getLongitude()));
            result.put("accuracy", String.valueOf(loc.getAccuracy()));
            result.put("provider", loc.getProvider());
            AppLog.info("LocationHelper", "getCurrentLocationSync success: " + result);
        } else {
            String err = errorRef.get();
            // A null error together with no location means the wait expired or was interrupted
            // before any result was stored.
            result.put("error", err != null ? err : "timeout");
            AppLog.error("LocationHelper", "getCurrentLocationSync failed: " + result);
        }

        return result;
    }

    /**
     * Both values are set before countDown, so the waiting thread sees them once await returns.
     */
    private static void storeSyncResult(AtomicReference<Location> locationRef, AtomicReference<String> errorRef, CountDownLatch latch, Location location, String error) {
        locationRef.set(location);
        errorRef.set(error);
        latch.countDown();
    }

    private void requestForSync(Context context, long timeoutMs, AtomicReference<Location> locationRef, AtomicReference<String> errorRef, CountDownLatch latch) {
        requestCurrentLocation(context, timeoutMs, (location, error) -> storeSyncResult(locationRef, errorRef, latch, location, error));
    }

    /**
     * 定位回调函数(方法级别)
     */
    public interface LocationCallback {
        /**
         * Called on the main thread with either a location and a null error, or a null location
         * and one of no_permission, timeout or unavailable.
         */
        void onResult(Location location, String error);
    }

    /**
     * 定位回调处理和分发(类级别)
     */
    private static class PendingCallback {
        final LocationCallback callback;
        final Handler handler;
        /**
         * Guarded by this object's monitor; it changes once, from false to true.
         */
        boolean finished = false;
        /**
         * Optional cleanup, run once by the first finish before the result is posted. The platform
         * path sets it to unregister its listener.
         */
        Runnable onFinish;

        PendingCallback(Handler handler, LocationCallback callback) {
            this.handler = handler;
            this.callback = callback;
        }

        void finish(Location location, String error) {
            // 成功与超时可能并发触发，这里只允许第一方真正收口回调。
            synchronized (this) {
                if (finished) return;
                finished = true;
            }
            // Runs outside the lock, on the thread of whichever finish call won.
            if (onFinish != null) {
                onFinish.run();
            }
            AppLog.info("LocationHelper", "finish, location=" + location + ", error=" + error);
            // Posted instead of called directly, so the callback runs later on the handler's main
            // thread whatever thread called finish.
            handler.post(() -> dispatch(location, error));
        }

        synchronized boolean isFinished() {
            return finished;
        }

        private void dispatch(Location location, String error) {
            callback.onResult(location, error);
        }
    }
}
