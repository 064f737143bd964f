/*
 * Stand-in for AgentWeb's permission interceptor (stubs/, see e_2).
 */
package com.just.agentweb;

public interface T_2 {
    /** @return true to stop the page's permission request */
    boolean a(String url, String[] permissions, String action);
}
