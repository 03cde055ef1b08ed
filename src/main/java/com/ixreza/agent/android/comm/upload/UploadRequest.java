/*
 * Holds one upload's API key, body bytes and headers, fixed at construction. The array and map are
 * stored as passed, so later changes by the caller show through the getters.
 */
package com.ixreza.agent.android.comm.upload;

import java.util.Map;

/** One queued upload: its API key, body and HTTP headers. */
public class UploadRequest {
    private final String apiKey;
    private final byte[] body;
    private final Map<String, String> headers;

    public UploadRequest(String apiKey, byte[] body, Map<String, String> headers) {
        this.apiKey = apiKey;
        this.body = body;
        this.headers = headers;
    }

    public String getApiKey() {
        return apiKey;
    }

    public byte[] getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
