package com.heytap.mcssdk.c;

/**
 * Stand-in for the OPPO (HeyTap) push SDK's register callback adapter, under the name the app calls.
 */
public class b {
    public void onRegister(int code, String registerId) {
    }
}
