/*
 * One Gson built at class load and shared, since Gson instances are thread-safe.
 */
package com.telravo.base.util;

import com.google.gson.Gson;

/** The one shared Gson. */
public class GsonProvider {
    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
