package com.ixreza.logging;

/** Stand-in for the monitoring agent's logger factory (not served by any registry). */
public class LoggerFactory {
    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }
}
