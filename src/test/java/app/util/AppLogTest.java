/*
 * Tests the app log against the day's log file, which is written away from the calling thread, so
 * fileText polls through waitFor until a marker appears. Each line carries a millisecond
 * timestamp, the tag and "--info:", even for error, and ends in CRLF, and long messages are split
 * at 3 KB. Console output is capped at ten lines per wall-clock second, with the surplus counted
 * and reported in the next second.
 */
package app.util;

import static com.fentalio.dqt.activity.ActivityTestBase.waitFor;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import logfile.LogFileWriter;

@RunWith(RobolectricTestRunner.class)
public class AppLogTest {
    private File log;

    @Before
    public void newSecond() throws InterruptedException {
        log = new File(LogFileWriter.getLogDir(RuntimeEnvironment.getApplication()), DateUtil.getToday() + ".log");
        Thread.sleep(1000);   // the console limit counts wall-clock seconds
    }

    private String fileText(String marker) throws Exception {
        waitFor(() -> {
            try {
                return log.exists() && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains(marker);
            } catch (Exception e) {
                return false;
            }
        });
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void eachLineGoesToTheDaysFileWithItsTimeAndTag() throws Exception {
        AppLog.error("Orders", "sync failed");
        assertTrue(fileText("sync failed").matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} Orders--info:sync failed\r\n.*"));
    }

    @Test
    public void consoleKeepsTenLinesASecondAndCountsTheRest() throws Exception {
        for (int i = 0; i < 15; i++) {
            AppLog.logConsole("console " + i);
        }
        assertEquals(5, AppLog.getSuppressedCount());
        Thread.sleep(1000);
        // The first line of a new second writes the count as a "lines suppressed" note and resets
        // it to 0.
        AppLog.logConsole("next second");
        String text = fileText("next second");
        assertTrue(text.contains("console 9\r\n"));
        assertFalse(text.contains("console 10\r\n"));
        assertTrue(text.contains("... [5 console lines suppressed]"));
        assertEquals(0, AppLog.getSuppressedCount());
    }

    @Test
    public void longMessagesAreSplitInto3KbLines() throws Exception {
        String message = "x".repeat(3 * 1024 * 2) + "tail";
        AppLog.info("Long", message);
        String text = fileText("--info:tail\r\n");
        // 6144 x's plus "tail" make two full 3072-character lines and a third line holding only
        // "tail". Splitting on a full line leaves one more piece than there are matches, hence the
        // minus 1.
        assertEquals(2, text.split("--info:" + "x".repeat(3 * 1024) + "\r\n", -1).length - 1);
    }
}
