/*
 * Tests the one-shot location request, whose callback gets either a location or an error string.
 * Even the no-permission answer is posted to the main looper, so it never arrives inside
 * requestCurrentLocation. With no enabled provider the answer is unavailable. When only stale
 * fixes exist the helper waits, answers timeout and removes its location listeners, and when
 * several live fixes arrive only the first is delivered.
 */
package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final List<String> results = new ArrayList<>();

    @Before
    public void clockRunning() {
        // Moving the clocks ten minutes forward first keeps a fix backdated by 301 s at a positive
        // elapsed-realtime value.
        idle(600_000);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Location fix(double lat, long ageMillis) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(120);
        location.setTime(System.currentTimeMillis() - ageMillis);
        // Wall time and elapsed realtime are backdated by the same age, so any freshness check
        // sees the same age from either clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - ageMillis * 1_000_000);
        return location;
    }

    private void request(long timeoutMs) {
        LocationHelper.getInstance().requestCurrentLocation(app, timeoutMs,
                (location, error) -> results.add(location != null ? "lat " + location.getLatitude() : error));
    }

    @Test
    public void withoutPermissionTheAnswerComesAfterTheCall() {
        request(1000);
        assertTrue(results.isEmpty());
        idle(0);
        assertEquals(List.of("no_permission"), results);
    }

    @Test
    public void staleFixesAreIgnoredUntilTheTimeout() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A last known fix 301 s old is not returned as the answer.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30, 301_000));
        request(1000);
        // For a 1000 ms request nothing has arrived after 1400 ms, yet timeout has arrived by 1600
        // ms.
        idle(1400);
        assertTrue(results.isEmpty());
        idle(200);
        assertEquals(List.of("timeout"), results);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theFirstResultWinsAndLaterOnesAreDropped() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        request(1000);
        // Both fixes arrive before the looper runs, and the second one is dropped, so one result
        // is left even after 3 s more.
        shadowOf(lm).simulateLocation(fix(31, 0));
        shadowOf(lm).simulateLocation(fix(32, 0));
        idle(3000);
        assertEquals(List.of("lat 31.0"), results);
    }

    @Test
    public void noEnabledProviderIsUnavailableAtOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With both GPS and network disabled the helper answers unavailable on the next looper
        // turn, without waiting the 5 s.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        request(5000);
        idle(0);
        assertEquals(List.of("unavailable"), results);
    }
}
