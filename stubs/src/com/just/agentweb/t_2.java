/*
 * Stand-in for AgentWeb's default web client settings (stubs/, see e_2): the policy for links
 * that open another app.
 */
package com.just.agentweb;

public class t_2 {
    public enum d_2 { ASK }
}
