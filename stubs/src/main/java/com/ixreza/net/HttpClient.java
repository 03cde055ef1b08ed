package com.ixreza.net;

import com.ixreza.logging.LoggerFactory;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Stand-in for the monitoring agent's HTTP client (not served by any registry), over OkHttp. */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();
    private final OkHttpClient client = new OkHttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /** Posts the bytes; null when the post fails, a result without body when the answer is not 2xx. */
    public HttpResult post(byte[] body, String url, Map<String, String> headers) {
        Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(null, body));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        try (Response response = client.newCall(request.build()).execute()) {
            HttpResult result = new HttpResult();
            if (response.isSuccessful() && response.body() != null) {
                result.body = response.body().bytes();
            }
            return result;
        } catch (IOException e) {
            LoggerFactory.getLogger().logException("HttpClient", e);
            return null;
        }
    }
}
