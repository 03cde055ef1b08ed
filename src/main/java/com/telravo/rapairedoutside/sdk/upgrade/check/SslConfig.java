/*
 * Supplies the upgrade request's TLS settings. The socket factory and trust manager come from one
 * lazily built SslHelper default config, and the hostname verifier is OkHttp's standard one.
 */
package com.telravo.rapairedoutside.sdk.upgrade.check;

import com.telravo.base.net.https.SslHelper;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * 升级请求的https配置：系统信任的证书，校验域名
 */
public class SslConfig {

    private static SslHelper.SslConfig config;

    private static synchronized SslHelper.SslConfig config() {
        // Being synchronized, the check builds the config once across threads, so the socket
        // factory and trust manager always come from the same instance.
        if (config == null) {
            config = SslHelper.createDefault();
        }
        return config;
    }

    public static SSLSocketFactory getSslSocketFactory() {
        return config().socketFactory;
    }

    public static X509TrustManager getTrustManager() {
        return config().trustManager;
    }

    public static HostnameVerifier getHostnameVerifier() {
        return OkHostnameVerifier.INSTANCE;
    }
}
