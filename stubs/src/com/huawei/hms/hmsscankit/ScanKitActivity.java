/*
 * Stand-in for HMS ScanKit's scan screen (stubs/, see ScanUtil): there is no camera here, so it
 * ends at once without a result.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.os.Bundle;

public class ScanKitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
