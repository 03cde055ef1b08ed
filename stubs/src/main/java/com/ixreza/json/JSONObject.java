/*
 * Forwards each call to a wrapped org.json.JSONObject, so parsing, lookups, the JSONException on a
 * missing or mistyped name, and toString all come from org.json.
 */
package com.ixreza.json;

import org.json.JSONException;

/** Stand-in for the monitoring agent's copy of org.json's JSONObject; hands on to org.json. */
public class JSONObject {
    final org.json.JSONObject json;

    public JSONObject() {
        this(new org.json.JSONObject());
    }

    public JSONObject(String source) throws JSONException {
        this(new org.json.JSONObject(source));
    }

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject(String name) throws JSONException {
        return new JSONObject(json.getJSONObject(name));
    }

    public JSONArray getJSONArray(String name) throws JSONException {
        return new JSONArray(json.getJSONArray(name));
    }

    public long getLong(String name) throws JSONException {
        return json.getLong(name);
    }

    public String getString(String name) throws JSONException {
        return json.getString(name);
    }

    public JSONObject put(String name, Object value) throws JSONException {
        json.put(name, JSONArray.unwrap(value));
        return this;
    }

    public JSONObject put(String name, long value) throws JSONException {
        json.put(name, value);
        return this;
    }

    public Object remove(String name) {
        return json.remove(name);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
