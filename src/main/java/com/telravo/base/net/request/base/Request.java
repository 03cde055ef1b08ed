/*
 * Chainable base for every request. The constructor normalizes the URL and copies the global
 * headers, cache mode and cache time from HttpManager, so later global changes do not reach
 * requests already created. execute wires up the callback, picks a mock or cache call and wraps it
 * in ProcessorCall; getRawCall turns the current state into an OkHttp call.
 */
package com.telravo.base.net.request.base;

import com.telravo.base.net.HttpManager;
import com.telravo.base.net.cache.CacheMode;
import com.telravo.base.net.cache.policy.CachePolicy;
import com.telravo.base.net.call.CacheCall;
import com.telravo.base.net.call.Call;
import com.telravo.base.net.call.MockCall;
import com.telravo.base.net.call.ProcessorCall;
import com.telravo.base.net.callback.ProgressCallback;
import com.telravo.base.net.convert.Converter;
import com.telravo.base.net.model.HttpHeaders;
import com.telravo.base.net.model.HttpMethod;
import com.telravo.base.net.model.HttpParams;
import com.telravo.base.net.processor.Processor;
import com.telravo.base.net.processor.ProcessorMode;
import com.telravo.base.net.util.HttpUtils;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * 请求的公共部分：url、参数、头、tag、缓存、处理器和模拟数据的设置。
 * 全局请求头和缓存设置在创建时从 HttpManager 复制
 */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    /**
     * NoBodyRequest appends the form fields to this URL when the request is built.
     */
    protected String url;
    /**
     * Set as the OkHttp request tag in getRawCall.
     */
    protected Object tag;
    protected HttpParams params = new HttpParams();
    protected HttpHeaders headers = new HttpHeaders();
    protected CacheMode cacheMode;
    protected String cacheKey;
    protected long cacheTime;
    protected CachePolicy<T> cachePolicy;
    protected Converter<T> converter;
    protected ProcessorMode processorMode = ProcessorMode.AllProcessor;
    protected Processor<HttpParams> paramsProcessor;
    protected Processor<ResponseBody> resultProcessor;
    protected boolean mock;
    protected String mockPath;
    protected boolean custSafe;
    /**
     * Set by execute; when it is present, getRawCall wraps the body so upload progress is
     * reported.
     */
    protected ProgressCallback<T> callback;

    public Request(String url) {
        this.url = HttpUtils.buildUrl(url);
        HttpManager manager = HttpManager.getInstance();
        // Global headers are copied entry by entry; a later headers(key, value) overrides a global
        // header with the same key.
        headers.put(manager.getHeaders());
        cacheMode = manager.getCacheMode();
        cacheTime = manager.getCacheTime();
    }

    public abstract HttpMethod getMethod();

    protected abstract RequestBody generateRequestBody();

    protected abstract okhttp3.Request.Builder generateRequest(RequestBody body);

    /**
     * Each setter casts this to R, which works because subclasses pass themselves as R, as in
     * GetRequest<T> extends NoBodyRequest<T, GetRequest<T>>.
     */
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /**
     * HttpParams drops null keys or values.
     */
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(Map<String, String> params) {
        this.params.put(params);
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    /** 缓存有效时间，毫秒；-1 为永久 */
    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return (R) this;
    }

    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    public R processorMode(ProcessorMode processorMode) {
        this.processorMode = processorMode;
        return (R) this;
    }

    /**
     * 不请求网络，从assets读取模拟数据；mockPath 为空时由url去掉 baseUrl 得到
     */
    public R mock(String mockPath) {
        this.mock = true;
        this.mockPath = mockPath;
        return (R) this;
    }

    /** 标记为需要加密的请求 */
    public R custSafe() {
        this.custSafe = true;
        return (R) this;
    }

    /**
     * Swaps in a whole new HttpParams, dropping earlier fields, files, body and multipart flag.
     * The swap takes effect because getRawCall reads params when it is called.
     */
    public void replace(HttpParams params) {
        this.params = params;
    }

    /**
     * 异步执行，结果在主线程回调
     */
    public void execute(ProgressCallback callback) {
        this.callback = callback;
        // Fills the converter only when none was set, so converter(...) wins over the callback.
        if (converter == null) converter = callback;
        // A previous mock(...) call selects MockCall; otherwise CacheCall is used.
        Call<T> call = mock ? new MockCall<>(this) : new CacheCall<>(this);
        new ProcessorCall<>(call).enqueue(callback);
    }

    /**
     * 用当前的参数和头创建 OkHttp 的 Call；有回调时请求体报告上传进度
     */
    public okhttp3.Call getRawCall() {
        RequestBody body = generateRequestBody();
        // Bodiless requests have a null body and are never wrapped; without a callback, upload
        // progress is not tracked.
        if (body != null && callback != null) {
            body = new ProgressRequestBody<>(body, callback);
        }
        // Headers are applied after the method and body are set, and the tag goes on the built
        // OkHttp request.
        okhttp3.Request.Builder builder = HttpUtils.applyHeaders(generateRequest(body), headers);
        // Every call builds a new OkHttp call from the shared client, so it reflects the params
        // and headers as they are at that moment.
        return HttpManager.getInstance().getOkHttpClient().newCall(builder.tag(tag).build());
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public HttpParams getParams() {
        return params;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public CachePolicy<T> getCachePolicy() {
        return cachePolicy;
    }

    public Converter<T> getConverter() {
        return converter;
    }

    public ProcessorMode getProcessorMode() {
        return processorMode;
    }

    public Processor<HttpParams> getParamsProcessor() {
        return paramsProcessor;
    }

    public Processor<ResponseBody> getResultProcessor() {
        return resultProcessor;
    }

    public String getMockPath() {
        return mockPath;
    }

    public boolean isCustSafe() {
        return custSafe;
    }
}
