package com.telravo.repairedoutside;

/**
 * The build's three switches: work environment, logging and safety (encryption and protection).
 */
public class EnvConfig {
    public static boolean useTestEnv() {
        return BuildConfig.OCFT_WORK_ENV != 0;
    }

    public static boolean isDebug() {
        return BuildConfig.OCFT_LOG_CONFIG != 0;
    }

    public static boolean isEncrypt() {
        return BuildConfig.OCFT_SAFE_CONFIG != 0;
    }
}
