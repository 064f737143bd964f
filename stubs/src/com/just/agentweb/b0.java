/*
 * Stand-in for AgentWeb's WebChromeClient base (stubs/, see e_2).
 */
package com.just.agentweb;

import android.webkit.WebChromeClient;

public class b0 extends WebChromeClient {
}
