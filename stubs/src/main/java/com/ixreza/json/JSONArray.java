package com.ixreza.json;

import org.json.JSONException;

/** Stand-in for the monitoring agent's copy of org.json's JSONArray; hands on to org.json. */
public class JSONArray {
    final org.json.JSONArray json;

    public JSONArray() {
        this(new org.json.JSONArray());
    }

    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).json;
        }
        return value instanceof JSONArray ? ((JSONArray) value).json : value;
    }

    public int length() {
        return json.length();
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        return new JSONObject(json.getJSONObject(index));
    }

    public JSONArray getJSONArray(int index) throws JSONException {
        return new JSONArray(json.getJSONArray(index));
    }

    public String getString(int index) throws JSONException {
        return json.getString(index);
    }

    public Object get(int index) throws JSONException {
        return json.get(index);
    }

    public JSONArray put(Object value) {
        json.put(unwrap(value));
        return this;
    }
}
