/*
 * Serializes beans with one shared Gson that writes no HTML escapes and strips the m prefix from
 * field names. JsonUtils reads with the same GSON, so both directions use the same names.
 */
package com.ixreza.agent.android.util;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;

/** Turns request beans into JSON; a field "mName" is written as "name". */
public class RequestSerializer {
    private static final RequestSerializer INSTANCE = new RequestSerializer();

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setFieldNamingStrategy(new FieldNamingStrategy() {
        @Override
        public String translateName(Field field) {
            String name = field.getName();
            // Only an m followed by an uppercase letter is stripped: mSdkVersion becomes
            // sdkVersion, while m or mode stay as they are.
            if (name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1))) {
                return Character.toLowerCase(name.charAt(1)) + name.substring(2);
            }
            return name;
        }
    }).create();

    public static RequestSerializer getInstance() {
        return INSTANCE;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
