/*
 * Runs the log-upload path against LogUploadServer on a free local port. Before each test, a line
 * is logged through AppLog and the test waits until today's log file holds it. The upload is then
 * triggered, and what was posted is read back from the server's files and parameters maps, both
 * keyed by file name. A successful upload deletes the local file.
 */
package com.fentalio.dqt.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fentalio.dqt.activity.ActivityTestBase;
import com.qihoo.linker.logcollector.upload.HttpParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;

import app.util.AppLog;
import app.util.DateUtil;
import logfile.LogFileWriter;
import stubserver.LogUploadServer;

public class UploadServiceTest extends ActivityTestBase {
    private LogUploadServer server;
    private File todaysLog;

    @Before
    public void endpoint() throws Exception {
        server = new LogUploadServer(0);
        // The file name is today's date plus .log, inside the app's log directory.
        todaysLog = new File(LogFileWriter.getLogDir(app), DateUtil.getToday() + ".log");
        AppLog.info("UploadServiceTest", "line to upload");
        // Polled, because the line need not be on disk when info returns.
        waitFor(() -> todaysLog.exists() && todaysLog.length() > 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void startRunsTheUploadServiceWhichPostsTheLogsToTheConfiguredAddress() throws Exception {
        // The app asks for the dqt UploadService at launch. Robolectric only records that request,
        // so the test waits until it appears.
        waitFor(() -> {
            Intent started = shadowOf(app).peekNextStartedService();
            return started != null && UploadService.class.getName().equals(started.getComponent().getClassName());
        });
        HttpParameters parameters = new HttpParameters();
        parameters.add("key1", "value1");
        logupload.UploadService.start(app, server.url(), parameters);

        // The recorded service is never run, so onHandleIntent is called by hand with a null
        // intent.
        Robolectric.buildService(UploadService.class).create().get().onHandleIntent(null);
        String uploaded = server.files.get(todaysLog.getName());
        // Each line is written as " tag--info:message" followed by CRLF.
        assertTrue(uploaded, uploaded.contains(" UploadServiceTest--info:line to upload\r\n"));
        assertEquals("value1", server.parameters.get(todaysLog.getName()).get("key1"));
        assertFalse(todaysLog.exists());
    }

    @Test
    public void aLineWrittenDuringAnUploadIsSentAtTheNextOne() throws Exception {
        server.stop();
        // On the first request only, while files is still empty, this handler appends a line to
        // the log mid-upload before storing the body.
        server = new LogUploadServer(0) {
            @Override
            protected void handle(HttpExchange exchange) throws IOException {
                if (files.isEmpty()) LogFileWriter.getInstance(app).write("written during the upload\r\n");
                super.handle(exchange);
            }
        };
        logupload.UploadService.start(app, server.url(), null);

        logupload.UploadService.uploadPending();
        // The mid-upload line misses the first upload. The second upload sends that line alone,
        // then deletes the file.
        assertFalse(server.files.get(todaysLog.getName()).contains("written during the upload"));
        logupload.UploadService.uploadPending();
        assertEquals("written during the upload\r\n", server.files.get(todaysLog.getName()));
        assertFalse(todaysLog.exists());
    }

    @Test
    public void withoutAnAddressTheLogsAreKept() {
        // start was never called here, so the service has no address and the file stays in place.
        Robolectric.buildService(UploadService.class).create().get().onHandleIntent(null);
        assertTrue(todaysLog.exists());
        assertTrue(server.files.isEmpty());
    }
}
