package com.ixreza.agent.android.util;

/** Work whose result a BlockingResultTask waits for. */
public interface ResultCallable {
    Object compute();
}
