/*
 * Stand-in for HMS ScanKit's entry point (the camera scanner, a device, which no registry serves
 * here): starts the scan screen for a result; the result comes back as the SCAN_RESULT extra.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {
    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Intent intent = new Intent(activity, ScanKitActivity.class);
        intent.putExtra("ScanFormatValue", options.scanTypes);
        activity.startActivityForResult(intent, requestCode);
        return 0;
    }
}
