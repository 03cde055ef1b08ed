package com.ixreza.agent.android.util;

/** Switches of the agent. */
public class SdkFlags {
    /** Leaves the "ls" and "vc" lists out of merged upload records. */
    public static boolean skipLsAndVc = false;
}
