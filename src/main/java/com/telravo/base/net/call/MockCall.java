/*
 * Answers a request from a bundled JSON asset instead of the network. The asset name comes from
 * the request's mock path or its URL. The text is wrapped in a synthetic 200 OkHttp response,
 * which is converted and reported like a real one. Failures, including a missing asset, become
 * error responses rather than thrown exceptions, and getContext requires HttpManager.init to have
 * run.
 */
package com.telravo.base.net.call;

import android.content.Context;
import android.text.TextUtils;

import com.telravo.base.log.OcftLogger;
import com.telravo.base.net.HttpManager;
import com.telravo.base.net.callback.ProgressCallback;
import com.telravo.base.net.convert.Converter;
import com.telravo.base.net.convert.JsonConverter;
import com.telravo.base.net.model.HttpParams;
import com.telravo.base.net.model.Response;
import com.telravo.base.net.request.base.Request;
import com.telravo.base.util.IoUtil;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Protocol;
import okhttp3.ResponseBody;

public class MockCall<T> implements Call<T> {
    private Request<T, ? extends Request> request;

    public Call<T> copy() {
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public MockCall(Request<T, ? extends Request> request) {
        this.request = request;
    }

    @Override
    public Response<T> execute() throws Exception {
        String json = readJsonFromAssets();
        Converter<T> converter = request.getConverter();
        // Without a request converter, a JsonConverter is used, built here as an anonymous
        // subclass.
        if (converter == null) converter = new JsonConverter<T>() {
        };

        if (json != null) {
            // Any Throwable from building or converting the response is returned as an error
            // Response, so conversion failures do not escape execute.
            try {
                okhttp3.Response response = buildResponse(json);
                T data = converter.convertResponse(response);
                return Response.success(false, data, null, response);
            } catch (Throwable throwable) {
                return Response.error(false, null, null, throwable);
            }
        } else {
            return Response.error(false, null, null, new IOException("not found json"));
        }
    }

    @Override
    public void enqueue(ProgressCallback<T> callback) {
        String json = readJsonFromAssets();
        if (json != null) {
            try {
                okhttp3.Response response = buildResponse(json);
                // Unlike execute, this converts through the callback rather than the request's
                // converter. onSuccess or onError runs on the caller's thread before enqueue
                // returns.
                T data = callback.convertResponse(response);
                callback.onSuccess(Response.success(false, data, null, response));
            } catch (Throwable throwable) {
                callback.onError(Response.error(false, null, null, throwable));
            }
        } else {
            callback.onError(Response.error(false, null, null, new IOException("not found json")));
        }
    }


    private okhttp3.Response buildResponse(String json) {
        ResponseBody body = ResponseBody.create(HttpParams.MEDIA_TYPE_JSON, json);
        // Only the URL goes into the synthetic request; the method, headers and body of the real
        // request are not included.
        okhttp3.Request rawRequest = new okhttp3.Request.Builder().url(request.getUrl()).build();
        // Fixed status 200, HTTP/1.1 and an empty message. OkHttp's builder needs request,
        // protocol, code and message set before build succeeds.
        return new okhttp3.Response.Builder()
                .body(body)
                .message("")
                .request(rawRequest)
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .build();
    }

    /**
     * 根据路径自动从assets中读取模拟json数据
     */
    private String readJsonFromAssets() {
        String url = resolveMockPath();
        if (url != null) {
            Context context = HttpManager.getInstance().getContext();
            InputStream is = null;
            try {
                // Slashes become underscores, so a resolved path user/info opens the asset
                // user_info.json.
                String name = url.replace('/', '_') + ".json";  //尝试打开assets下的json文件，多级时用_分割
                OcftLogger.debug("open assets " + name);
                is = context.getAssets().open(name);
                int len = is.available();
                byte[] buffer = new byte[len];
                is.read(buffer);
                return new String(buffer, "utf8");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed on both paths; is stays null if open failed.
                IoUtil.close(is);
            }
        }
        return null;
    }

    private String resolveMockPath() {
        String path = request.getMockPath();
        // An explicit mock path is used as given; otherwise the path is derived from the URL.
        if (!TextUtils.isEmpty(path)) return path;
        String wholePath = request.getUrl();
        String basePath = HttpManager.getInstance().getBaseUrl();
        if (wholePath != null) {
            // Example: a URL made of the base URL plus /user/info loses the prefix, leaving
            // /user/info, and then the leading slash, giving user/info. A URL that does not start
            // with the base URL keeps its whole text.
            if (basePath != null && wholePath.startsWith(basePath)) wholePath = wholePath.substring(basePath.length());
            return wholePath.startsWith("/") ? wholePath.substring(1) : wholePath;
        }
        return null;
    }

    @Override
    public Request getRequest() {
        return request;
    }


}
