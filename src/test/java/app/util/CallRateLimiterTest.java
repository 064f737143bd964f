/*
 * Tests the per-key call limiter under Robolectric's controllable clock. A call passes only if the
 * key's last allowed call is at least the interval old, 500 ms by default, and a refused call does
 * not move that time. Records left idle for five minutes are dropped on a later call, the table
 * keeps at most 100 keys with the oldest evicted first, and empty or null keys pass each time.
 */
package app.util;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CallRateLimiterTest {

    private static void advance(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    /** One process, one clock: the host restarts its clock for each test, so no test keeps another's records. */
    @Before
    @After
    public void forgetCalls() throws Exception {
        // lastCallTimes is private and static, so it is reached through reflection, and get(null)
        // is the right call for a static field.
        Field records = CallRateLimiter.class.getDeclaredField("lastCallTimes");
        records.setAccessible(true);
        ((Map<?, ?>) records.get(null)).clear();
    }

    @Test
    public void callsWithinTheIntervalAreRefusedWithoutMovingTheWindow() {
        assertTrue(CallRateLimiter.allowCall("scan"));
        advance(300);
        assertFalse(CallRateLimiter.allowCall("scan"));
        advance(200);
        assertTrue("500 ms after the last allowed call", CallRateLimiter.allowCall("scan"));
        // The call just allowed at 500 ms is 0 ms old, which is less than 1000.
        assertFalse(CallRateLimiter.allowCallWithin("scan", 1000));
        assertTrue(CallRateLimiter.allowCall(""));
        assertTrue(CallRateLimiter.allowCall(null));
        assertTrue(CallRateLimiter.allowCall(null));
    }

    @Test
    public void recordsIdleForFiveMinutesAreDropped() {
        assertTrue(CallRateLimiter.allowCallWithin("report", 600_000));
        advance(300_001);
        assertTrue(CallRateLimiter.allowCall("other"));
        assertTrue("its record was dropped", CallRateLimiter.allowCallWithin("report", 600_000));
    }

    @Test
    public void atOneHundredRecordsTheOldestIsDropped() {
        for (int i = 0; i < 200; i++) {
            assertTrue(CallRateLimiter.allowCall("m" + i));
            advance(1);
        }
        assertFalse(CallRateLimiter.allowCallWithin("m199", 600_000));
        // After 200 keys only the newest 100 remain, so m199 is still held while m0 passes again.
        assertTrue("oldest dropped", CallRateLimiter.allowCallWithin("m0", 600_000));
    }
}
