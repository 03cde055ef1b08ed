package com.ixreza.agent.android;

/** Facts about the monitoring agent itself. */
public class Agent {
    private static final String AGENT_VERSION = "3.11.2";

    public static String getAgentVersion() {
        return AGENT_VERSION;
    }
}
