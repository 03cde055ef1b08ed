package com.ixreza.agent.android.util;

/** A named thread of the agent. */
public class AgentThread extends Thread {

    public AgentThread(String name) {
        super(name);
    }
}
