package com.ixreza.agent.android.harvest;

import com.ixreza.agent.android.harvest.crash.CrashTrail;

/** What the app reports to the monitoring agent: its member id and exceptions. Never throws. */
public class Statistics {
    private static volatile String memberId;

    public static void onMemberId(String id) {
        memberId = id;
    }

    public static String getMemberId() {
        return memberId;
    }

    public static void setUserException(String name, String reason, String detail) {
        CrashTrail.getInstance().record("exception " + name + ": " + reason + " " + detail);
    }
}
