/*
 * Asks the update server whether a newer package is available. init must run first to build the
 * OkHttp client. checkUpdate then fills a CheckUpdateConfig with the app id, trimmed version, OS
 * version and RSA-encrypted device id, posts it as JSON to apiPath, and parses the reply with
 * parseResponse on OkHttp's background thread. The caller's UpgradeCallback gets onSuccess only
 * for an HTTP 2xx reply whose outer code is "000000". Every other reply goes to onFailure with the
 * parsed data, and network or read errors go to onFailure with null.
 */
package com.telravo.rapairedoutside.sdk.upgrade.check;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.telravo.base.log.OcftLogger;
import com.telravo.base.util.AppInfo;
import com.telravo.base.util.DeviceInfo;
import com.telravo.rapairedoutside.sdk.FeatureToggle;
import com.telravo.rapairedoutside.sdk.upgrade.UpgradeBean;
import com.telravo.rapairedoutside.sdk.upgrade.check.callback.UpgradeCallback;
import com.telravo.rapairedoutside.sdk.upgrade.check.model.CheckUpdateConfig;
import com.telravo.rapairedoutside.sdk.upgrade.check.model.UpgradeResult;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外访包的升级检查工具
 */
public class UpgradeChecker {

    /**
     * Appended to the same host for both the logged URL and the request URL.
     */
    private String apiPath = "/dmz/appupdate/appupdate.do";
    private OkHttpClient httpClient;

    public void init() {
        initHttpClient();
    }

    private void initHttpClient() {
        // 初始化okhttp
        httpClient = buildHttpClient();
        OcftLogger.verbose("initOkHttpClient end.");
    }

    @NonNull
    private OkHttpClient buildHttpClient() {
        // Connection failures are not retried, and connect, read and write each time out after 10
        // seconds. TLS settings come from SslConfig.
        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .sslSocketFactory(SslConfig.getSslSocketFactory(), SslConfig.getTrustManager())
                .hostnameVerifier(SslConfig.getHostnameVerifier())
                .build();
    }

    /**
     * 加密数据中的公钥
     */
    String prodPublicKey =
            "30819F300D06092A864886F70D010101050003818D0030818902818100D23F4EBD310D3E15D36041200B4D8F96112B4A73971AB6C277E5C5CF82B48E0E40B41D0CE2883426EBFAC5EA99326A661B99D186A7B87835E743640140DDDAACC00694BDB81785DC744DFA31CF0D5C9A44D75609BC290891581E87CAD928032C684C368D080028830AE4CF86DE3E7B4152E78B82FAE49F67C054FF02A03BF7290203010001";

    /**
     * Both keys are hex text of an X.509-encoded RSA public key, the form
     * RsaEncryptor.loadPublicKey parses.
     */
    String testPublicKey =
            "30819F300D06092A864886F70D010101050003818D0030818902818100C95996806D5BE76A0F30D6170014F4BAD7A379A7C38A01B928A021E96396C3A0C4874C3E2B7A49744038D552DE65A3E83CC9E636861BDBEE46299DBAE98F77900EEACD1140C007C3F46F99EEB59169B84758C3533E8F4DFE16BFA1A2B7385955CD2DF0099E2B6A8B888F6CE3979B5900DA3AA5F978B8324E9EC3B1BD6F64D2050203010001";

    /**
     * The chosen key encrypts the device id into e_model. The test key is used while the SDK runs
     * against the test environment, the prod key otherwise.
     */
    private String selectPublicKey() {
        return FeatureToggle.isTestEnvironment() ? testPublicKey : prodPublicKey;
    }

    /**
     * 检查升级
     *
     * @param callback
     */
    public void checkUpdate(Context context, final UpgradeCallback callback) {
        // 构造升级参数
        CheckUpdateConfig config = new CheckUpdateConfig();

        config.setAppId("YOUR_APP_ID");
        String versionName = getVersionName(AppInfo.getVersionName(context));
        config.setAppVersion(versionName);
        config.setOsVersion(DeviceInfo.getOsVersion());
        // If the device id or key is empty, generateEModel leaves eModel unset, so e_model and
        // e_version are left out of the body below.
        config.generateEModel(DeviceInfo.getDeviceId(context), selectPublicKey());
        config.setEVersion("1.0");

        // 创建请求
        RequestBody body = null;
        JSONObject jsonObject = new JSONObject();

        // A JSONException stops the remaining puts, but the request is still sent with the fields
        // already added.
        try {
            jsonObject.put("appId", config.getAppId());
            jsonObject.put("os", config.getOs());
            jsonObject.put("appVersion", config.getAppVersion());
            jsonObject.put("osVersion", config.getOsVersion());
            if (!TextUtils.isEmpty(config.getEModel())) {
                jsonObject.put("e_model", config.getEModel());
                jsonObject.put("e_version", config.getEVersion());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MediaType contentType = MediaType.parse("application/json; charset=utf-8");
        body = RequestBody.create(contentType, jsonObject.toString());

        OcftLogger.verbose("https://update.example" + apiPath + "，|params = " + jsonObject.toString());

        Request request = new Request.Builder().url("https://update.example" + apiPath).post(body).build();
        // If init was never called, httpClient is null and newCall throws NullPointerException.
        // This catch prints it, and the callback is then never called.
        try {
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // Connection errors and timeouts report null data.
                    if (callback != null) callback.onFailure(null);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String body = null;
                    try {
                        // string() consumes the response body, so the same text is both logged and
                        // parsed.
                        body = response.body().string();
                        OcftLogger.verbose("https://update.example" + apiPath + "|body = " + body);
                        UpgradeResult result = parseResponse(body);

                        // The HTTP status and the server's code must both pass. "000000".equals
                        // stays false when parseResponse left code null after a parse error.
                        if (response.isSuccessful() && "000000".equals(result.getCode())) {
                            if (callback != null) callback.onSuccess(result.getData());
                        } else {
                            if (callback != null) callback.onFailure(result.getData());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (callback != null) callback.onFailure(null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getVersionName(String name) {
        OcftLogger.info("getVersionName ,name =" + name);
        String[] array = name.split("\\.");
        if (array.length > 0) {
            name = array[0];

            if (array.length >= 2) name += "." + array[1];
            if (array.length >= 3) name += "." + array[2];
        }
        return name;
    }

    /**
     * Missing fields become empty strings through optString. data is read as a string, so a nested
     * object arrives as its JSON text and is parsed again. If the body is not JSON, code stays
     * null and data is never set. If only data fails to parse, code and msg are kept and data
     * stays null.
     */
    private UpgradeResult parseResponse(String body) {
        UpgradeResult upgradeResult = new UpgradeResult();
        try {
            JSONObject jsonObject = new JSONObject(body);
            upgradeResult.setCode(jsonObject.optString("code"));
            upgradeResult.setMsg(jsonObject.optString("msg"));

            UpgradeBean dataBean = new UpgradeBean();
            String data = jsonObject.optString("data");
            if (!TextUtils.isEmpty(data)) {
                JSONObject obj = new JSONObject(data);
                dataBean.setCode(obj.optString("code"));
                dataBean.setMsg(obj.optString("msg"));
                dataBean.setPriority(obj.optString("priority"));
                dataBean.setDownloadUrl(obj.optString("downloadUrl"));
                dataBean.setMd5(obj.optString("md5"));
                dataBean.setSize(obj.optString("size"));
                dataBean.setVersion(obj.optString("version"));
                dataBean.setDescription(obj.optString("description"));
                dataBean.setLogo(obj.optString("logo"));
            }
            upgradeResult.setData(dataBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return upgradeResult;
    }
}
