/*
 * Holds process-wide HTTP configuration in a lazily created singleton and builds the shared
 * OkHttpClient that requests run on. Setters only store values in fields. init reads the debug
 * flag, SSL settings and cookie jar once, while building the client, so set those before calling
 * init. Global headers, params and the two processors are only stored here and read back by
 * request and call code; for example, ProcessorCall falls back to them when a request has none.
 * The static get and post methods start new requests, and cancelRequests stops cache-policy work
 * and OkHttp calls that share a tag.
 */
package com.telravo.base.net;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telravo.base.net.cache.CacheMode;
import com.telravo.base.net.cache.policy.CachePolicy;
import com.telravo.base.net.cache.policy.CacheStore;
import com.telravo.base.net.support.CacheKeyGenerator;
import com.telravo.base.net.support.TrustVerifier;
import com.telravo.base.net.cookie.CookieJarImpl;
import com.telravo.base.net.cookie.store.MemoryCookieStore;
import com.telravo.base.net.interceptor.HttpLoggingInterceptor;
import com.telravo.base.net.model.HttpHeaders;
import com.telravo.base.net.model.HttpParams;
import com.telravo.base.net.processor.Processor;
import com.telravo.base.net.request.GetRequest;
import com.telravo.base.net.request.PostRequest;
import com.telravo.base.net.https.SslHelper;
import com.telravo.base.net.util.HttpUtils;
import com.telravo.base.net.util.NetErrorLogger;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

public class HttpManager {

    /**
     * Static and mutable, so a change made anywhere affects every later reader in the process.
     */
    public static long progressInterval = 300;


    /**
     * Bound to the main looper, so runnables posted through getMainHandler run on the Android UI
     * thread whichever thread posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Application application;
    private OkHttpClient okHttpClient;

    //全局的请求参数
    private HttpParams params;
    //全局的请求头信息
    private HttpHeaders headers;
    //全局的参数处理器
    private Processor<HttpParams> paramsProcessor;
    //全局的结果处理器
    private Processor<ResponseBody> resultProcessor;

    //全局cookie
    private CookieJarImpl cookieJar;

    //全局ssl证书认证
    private TrustVerifier sslConfig;
    private String baseUrl;
    private boolean debug; //是否打印log，默认false
    /**
     * This class has no setter for retryCount, cacheMode or cacheTime, so their getters return
     * these initial values: 0, NO_CACHE and -1.
     */
    private int retryCount = 0; // 重试次数  默认为0次
    private boolean retry = false;       // 是否重试，默认为false
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1L;
    private CacheStore cacheStore;

    private HttpManager() {

    }

    public static HttpManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The JVM creates instance when this nested class is first loaded, on the first getInstance
     * call, and class initialization builds it only once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static HttpManager instance = new HttpManager();
    }

    // 入口方法
    public static <T> GetRequest<T> get(String url) {
        // Each call creates a new request object and touches no state of this manager.
        return new GetRequest<T>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<T>(url);
    }


    /**
     * Stores the application for getContext and builds the client. tag goes only to the logging
     * interceptor. Calling init again rebuilds from the existing client, so its settings carry
     * over.
     */
    public HttpManager init(Application app, String tag) {
        application = app;
        buildOkHttpClient(tag);
        return this;
    }

    private void buildOkHttpClient(String tag) {
        //以下设置的所有参数是OkHttpClient全局的
        okhttp3.OkHttpClient.Builder builder;
        // newBuilder keeps the earlier client's configuration and, as OkHttp documents, shares its
        // connection pool and dispatcher.
        if (okHttpClient != null) {
            builder = okHttpClient.newBuilder();
        } else {
            builder = new okhttp3.OkHttpClient.Builder();
        }

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(tag);//log打印拦截器
        loggingInterceptor.setLogLevel(Level.INFO);
        //自定义日志规则
        builder.addInterceptor(loggingInterceptor);
        // debug is read here, at build time: BODY when true, NONE otherwise, so calling setDebug
        // after init does not change logging for this client.
        loggingInterceptor.setPrintLevel(debug ?
                HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        //设置全局的超时时间
        builder.readTimeout(30000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
        //https相关设置
        if (sslConfig != null) {
            // A configured TrustVerifier supplies the socket factory, trust manager and hostname
            // verifier. Without one, SslHelper's defaults and the platform hostname verifier are
            // used.
            SslHelper.SslConfig ssl = sslConfig.createSslConfig();
            builder.sslSocketFactory(ssl.socketFactory, ssl.trustManager);
            builder.hostnameVerifier(sslConfig.hostnameVerifier);

        } else {
            SslHelper.SslConfig ssl = SslHelper.createDefault();
            builder.sslSocketFactory(ssl.socketFactory, ssl.trustManager);
            builder.hostnameVerifier(SslHelper.platformHostnameVerifier);
        }

        // cookie的配置，未设置时使用默认的cookie管理
        if (cookieJar != null) {
            builder.cookieJar(cookieJar);
        } else {
            // Without a configured jar, each build gets a new memory-backed cookie store.
            builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        }
        //不进行重试处理
        builder.retryOnConnectionFailure(false);
        //创建ok
        okHttpClient = builder.build();
        //初始化错误信息处理
        NetErrorLogger.setDebug(debug);
    }


    public Context getContext() {
        // application is set only by init, so this check fails if init has not run.
        HttpUtils.requireNonNull(application, "please call OcftHttp.getInstance().init() first in application!");
        return application;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public OkHttpClient getOkHttpClient() {
        // okHttpClient is assigned only in buildOkHttpClient, which only init calls.
        HttpUtils.requireNonNull(okHttpClient, "please call OcftHttp.getInstance().setOkHttpClient() first in application!");
        return okHttpClient;
    }

    public HttpManager setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }


    public HttpManager setSslConfig(TrustVerifier sslConfig) {
        this.sslConfig = sslConfig;
        return this;
    }



    public HttpManager setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public HttpManager setRetry(boolean retry) {
        this.retry = retry;
        return this;
    }

    public boolean isRetry() {
        return retry;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public HttpManager addHeaders(HttpHeaders headers) {
        // The container is created on first use, and later calls put into the same container.
        if (this.headers == null) {
            this.headers = new HttpHeaders();
        }

        this.headers.put(headers);
        return this;
    }

    public void cancelRequests(Object tag) {
        // A null tag cancels nothing.
        if (tag == null) {
            return;
        }
        // Cache policies are told first, then OkHttp's queued and running calls are scanned. A
        // call is cancelled only when its request tag equals the given tag.
        CachePolicy.cancel(tag);
        for (Call call : getOkHttpClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getOkHttpClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public HttpManager setParamsProcessor(Processor<HttpParams> paramsProcessor) {
        this.paramsProcessor = paramsProcessor;
        return this;
    }

    public HttpManager setResultProcessor(Processor<ResponseBody> resultProcessor) {
        this.resultProcessor = resultProcessor;
        return this;
    }

    public Processor<HttpParams> getParamsProcessor() {
        return paramsProcessor;
    }

    public Processor<ResponseBody> getResultProcessor() {
        return resultProcessor;
    }

    public CacheStore getCacheStore() {
        // Created on the first call and reused afterwards, so every caller shares one
        // CacheKeyGenerator.
        if (cacheStore == null) {
            cacheStore = new CacheKeyGenerator();
        }
        return cacheStore;
    }
}
