/*
 * Holds the process-wide network and crypto settings as a lazily created singleton. init must run
 * first: it stores the Application and the test/production flag, starts AppContext, installs
 * request and response processors on the shared HttpManager, and then starts the SDK. The flag
 * then picks which public key and app id getPublicKey and getAppId return, and getEncodeKey wraps
 * the RequestIdFactory random key with that public key. syncServerTime aligns the RequestIdFactory
 * clock with the server and falls back to the device clock.
 */
package com.telravo.repairedoutside;

import android.app.Application;

import com.telravo.base.AppContext;
import com.telravo.base.activity.ExitCallback;
import com.telravo.base.encode.RsaUtils;
import com.telravo.base.log.OcftLogger;
import com.telravo.base.net.HttpManager;
import com.telravo.base.net.callback.StringCallback;
import com.telravo.base.net.support.RequestIdFactory;
import com.telravo.base.net.model.HttpHeaders;
import com.telravo.base.net.model.HttpParams;
import com.telravo.base.net.model.Response;
import com.telravo.base.net.processor.Processor;
import com.telravo.base.net.request.base.Request;
import com.telravo.rapairedoutside.sdk.SdkManager;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置管理
 *
 */
public class ConfigManager {

    private static ConfigManager instance;

    private Application application;

    /**
     * RSA-encrypted form of the RequestIdFactory random key, filled on the first getEncodeKey call
     * and reused afterwards.
     */
    private String encodeKey;
    /**
     * Set only by init, so it is false until then and the getters return the production key and
     * id.
     */
    private boolean useTestEnv;

    private static String publicKeyProd = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDb4h87czE6jYwR9Lza2mkHP64hcXc7D6p2qRqvmFHub8sOP7MD8PQwEvzU4JULritjl5GO/3w75RntGtZ++7fQjWoFOuyK472PmD47CVNQ8haKURz8Ic1Ql0WmF+VWCUExe2aYanWf8x00IEh5uAGnW/eEx4StSuLoFMsJLjmZTwIDAQAB";
    private static String publicKeyTest = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDfNyifT2Ks8V5yw/qHhIwRcHWm5BW+8VU5gAEjvfzAZazifzexshI24TRSCOGyRkm9mWg9gGTnTZfoMqcI0eFRBxovP5lMZVAbwfUhsZeU354052WsXY0zN7b3ZekfvIg3Y1RSO2Kal1xeTpQpQ1gPm8lHBW6jKfA+2v4mm93uaQIDAQAB";

    private static String appIdProd = "YOUR_APP_SECRET_PROD";
    private static String appIdTest = "YOUR_APP_SECRET_TEST";

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null application is rejected before any state is touched. AppContext is initialised before
     * the HTTP processors are installed, and the SDK starts last with the same environment flag.
     */
    public void init(Application application, ExitCallback exitCallback, boolean useTestEnv, boolean debug, boolean encrypt) {
        if (application == null) {
            throw new IllegalArgumentException("app is null");
        }
        this.application = application;
        this.useTestEnv = useTestEnv;

        AppContext.getInstance().init(application, exitCallback, debug, "RepairedOutside", encrypt);
        OcftLogger.info("init");
        configureInterceptors(encrypt);
        SdkManager.getInstance().init(application, useTestEnv);
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Example: after init(app, cb, true, ...) this returns publicKeyTest, and before init it
     * returns publicKeyProd.
     */
    public String getPublicKey() {
        return useTestEnv ? publicKeyTest : publicKeyProd;
    }

    public String getAppId() {
        return useTestEnv ? appIdTest : appIdProd;
    }

    /**
     * Both processors share one EncryptionProcessor. They act only when encryption is enabled and
     * the request is marked custSafe; every other request passes through unchanged.
     */
    private void configureInterceptors(final boolean encrypt) {
        final EncryptionProcessor processor = new EncryptionProcessor();

        HttpManager.getInstance().setParamsProcessor(new Processor<HttpParams>() {
            @Override
            public HttpParams process(Request request, HttpParams httpParams) {
                if (encrypt && request.isCustSafe()) {
                    return processor.encryptRequest(request, httpParams);
                }
                return httpParams;
            }
        });

        HttpManager.getInstance().setResultProcessor(new Processor<ResponseBody>() {
            @Override
            public ResponseBody process(Request request, ResponseBody responseBody) {
                if (encrypt && request.isCustSafe()) {
                    return processor.decryptResponse(request, responseBody);
                }
                return responseBody;
            }
        });

        // With encryption off, every request carries the header encryption: 0.
        if (!encrypt) {
            HttpManager.getInstance().addHeaders(new HttpHeaders("encryption", "0"));
        }

        // The base URL is empty, and the requests in these files pass full URLs.
        HttpManager.getInstance()
                .setRetry(true) //网络错误重试
                .setBaseUrl("");
    }

    /**
     * Only onSuccess is overridden here.
     */
    public void syncServerTime() {
        HttpManager.post("https://host.example/api/ros/repair/v0/systemTime")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String serverTime = response.body();

                        if (serverTime != null) {
                            try {
                                JSONObject jo = new JSONObject(serverTime);
                                String code = jo.optString("resultCode");
                                //请求成功
                                if ("0000".equals(code)) {
                                    // A missing or non-numeric resultObject falls back to the
                                    // device time.
                                    long time = jo.optLong("resultObject", System.currentTimeMillis());
                                    RequestIdFactory.getInstance().setServerTime(time);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached when the body is null, resultCode is not 0000, or the JSON is
                        // malformed, so the device clock is used instead.
                        RequestIdFactory.getInstance().setServerTime(System.currentTimeMillis());
                    }
                });
    }


    /**
     * Computed once per instance. If RsaUtils throws, the field stays null, null is returned, and
     * the next call tries again.
     */
    public String getEncodeKey() {
        if (encodeKey == null) {
            try {
                encodeKey = RsaUtils.encrypt(RequestIdFactory.getInstance().getRandomKey(),
                        getPublicKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encodeKey;
    }
}
