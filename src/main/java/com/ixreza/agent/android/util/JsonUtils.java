package com.ixreza.agent.android.util;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/** JSON helpers of the agent, with the field names RequestSerializer writes. */
public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> type) {
        return RequestSerializer.GSON.fromJson(json, type);
    }

    public static String formatJson(String json) {
        return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(JsonParser.parseString(json));
    }

    public static byte[] toBytes(Object object) {
        return RequestSerializer.toJson(object).getBytes(StandardCharsets.UTF_8);
    }

    /** Compares dotted numeric versions part by part (a missing part counts as 0): 1, 0 or -1. */
    public static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i].trim()) : 0;
            int r = i < right.length ? Integer.parseInt(right[i].trim()) : 0;
            if (l != r) {
                return l > r ? 1 : -1;
            }
        }
        return 0;
    }
}
