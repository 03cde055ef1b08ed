package com.telravo.rapairedoutside.sdk;

/**
 * True while the SDK runs against the test environment.
 */
public class FeatureToggle {
    public static boolean isTestEnvironment() {
        return SdkManager.getInstance().isUseTestEnv();
    }
}
