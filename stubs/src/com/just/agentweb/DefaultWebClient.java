/*
 * Stand-in for AgentWeb's default web client settings (stubs/, see AgentWeb): the policy for links
 * that open another app.
 */
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays { ASK }
}
