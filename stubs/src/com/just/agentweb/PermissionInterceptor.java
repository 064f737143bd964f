/*
 * Stand-in for AgentWeb's permission interceptor (stubs/, see AgentWeb).
 */
package com.just.agentweb;

public interface PermissionInterceptor {
    /** @return true to stop the page's permission request */
    boolean intercept(String url, String[] permissions, String action);
}
