package com.ixreza.agent.android.instrumentation;

import org.json.JSONObject;

/** JSONObject.toString as the agent sees it. */
public class JSONObjectInstrumentation {

    public static String toString(JSONObject object) {
        return object.toString();
    }
}
