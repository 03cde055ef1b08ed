package com.ixreza.agent.android.util;

import android.os.Handler;
import android.os.Looper;

/** The agent's handler, running on a looper thread of its own. */
public class AgentHandler extends Handler {

    public AgentHandler() {
        super(startLooper());
    }

    private static Looper startLooper() {
        LooperThread thread = new LooperThread("AgentHandler");
        thread.start();
        return thread.getLooper();
    }
}
