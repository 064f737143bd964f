/*
 * IntentService that calls logupload.UploadService.uploadPending on its background worker thread
 * for each intent received, whatever the intent holds.
 */
package com.fentalio.dqt.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * Service that uploads collected logs.
 */
public class UploadService extends IntentService {

    public UploadService() {
        super(UploadService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        logupload.UploadService.uploadPending();
    }

}
