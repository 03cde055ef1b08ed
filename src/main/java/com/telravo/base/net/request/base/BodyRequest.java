/*
 * Builds the request body from HttpParams and adds chaining setters for files, JSON and object
 * parameters. Form parameters go into the body, never into the URL.
 */
package com.telravo.base.net.request.base;

import com.telravo.base.net.model.HttpParams;
import com.telravo.base.net.util.HttpUtils;

import java.io.File;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * 有请求体的请求。请求体依次取：设置的请求体（upJson）、对象参数（upObject，以json发送）、
 * 表单参数和文件（有文件或 isMultipart 时为 multipart）
 */
@SuppressWarnings("unchecked")
public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {

    public BodyRequest(String url) {
        super(url);
    }

    public R params(String key, File file) {
        params.put(key, file);
        return (R) this;
    }

    public R isMultipart(boolean multipart) {
        params.isMultipart(multipart);
        return (R) this;
    }

    public R upJson(String json) {
        // Replaces any earlier body. upJson(null) leaves a body with no content, so
        // generateRequestBody falls through to the other parameters.
        params.setParamsBody(new HttpParams.ParamsBody(json, HttpParams.MEDIA_TYPE_JSON));
        return (R) this;
    }

    public R upObject(Map<String, ?> object) {
        // A null map throws NullPointerException; entries with the same key replace earlier ones.
        params.objectParamsMap.putAll(object);
        return (R) this;
    }

    /** 设置的请求体文本 */
    public String getContent() {
        HttpParams.ParamsBody body = params.getParamsBody();
        return body == null ? null : body.getContent();
    }

    /** 这里不上传字节数组，恒为 null */
    public byte[] getBytes() {
        return null;
    }

    /** 这里不以整个文件为请求体，恒为 null */
    public File getFile() {
        return null;
    }

    @Override
    protected RequestBody generateRequestBody() {
        HttpParams.ParamsBody body = params.getParamsBody();
        // A set body wins even when object or form parameters exist; those parameters are then not
        // sent.
        if (body != null && body.hasContent()) {
            return RequestBody.create(body.getMediaType(), body.getContent());
        }
        if (!params.objectParamsMap.isEmpty()) {
            return RequestBody.create(HttpParams.MEDIA_TYPE_JSON, HttpUtils.paramsToJson(params));
        }
        return HttpUtils.buildRequestBody(params, params.isMultipart());
    }

    @Override
    protected okhttp3.Request.Builder generateRequest(RequestBody body) {
        // The URL is used unchanged, and OkHttp rejects a null body for POST.
        return new okhttp3.Request.Builder().url(url).method(getMethod().name(), body);
    }
}
