/*
 * Process-wide map from service names to addresses, backed by a ConcurrentHashMap for use across
 * threads; getService returns the caller's default for a name never added.
 */
package com.pingan.papush.push.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Named service addresses; "papush" overrides the push server address.
 */
public class MapServiceHelper {
    private static final ConcurrentHashMap<String, String> services = new ConcurrentHashMap<>();

    public static void addService(String key, String value) {
        // A null key or value throws NullPointerException.
        services.put(key, value);
    }

    public static String getService(String key, String defaultValue) {
        String value = services.get(key);
        return value != null ? value : defaultValue;
    }
}
