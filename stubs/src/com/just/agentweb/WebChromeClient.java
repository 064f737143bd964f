/*
 * Stand-in for AgentWeb's WebChromeClient base (stubs/, see AgentWeb).
 */
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
