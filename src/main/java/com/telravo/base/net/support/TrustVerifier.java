/*
 * Process-wide switch for stricter HTTPS checks. While enabled is false, the hostname verifier and
 * the trust manager from createSslConfig defer to platform defaults. While it is true, the
 * hostname must also equal the session's peer host, and server chains go through
 * SslHelper.verifyCertificates with the allowed issuer fragments. The flag and the issuers are
 * read at each verification, so changes apply to later handshakes on objects already handed out.
 */
package com.telravo.base.net.support;

import com.telravo.base.net.https.SslHelper;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 功 能：https证书验证
 */
public class TrustVerifier {

    /**
     * Fragments that can be passed to setAllowedIssuers. Nothing here applies them on its own.
     */
    public final static String[] trustedIssuers = new String[]{"GeoTrust", "Symantec", "DigiCert", "VeriSign"};

    /**
     * Created eagerly. enabled starts false and allowedIssuers starts null.
     */
    private static TrustVerifier instance = new TrustVerifier();
    private boolean enabled;
    /**
     * If checking is enabled while this is null, verifyCertificates throws NullPointerException on
     * the first certificate. The trust manager reports that as a CertificateException.
     */
    private String[] allowedIssuers;

    public static TrustVerifier getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAllowedIssuers(String[] allowedIssuers) {
        this.allowedIssuers = allowedIssuers;
    }

    public String[] getAllowedIssuers() {
        return allowedIssuers;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession sslSession) {
            if (!getInstance().isEnabled()) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
            }
            // Both checks must pass: an exact, case-sensitive match with the peer host, then the
            // platform verifier. A null on either side rejects.
            return sslSession.getPeerHost() != null && hostname != null && hostname.equals(sslSession.getPeerHost())
                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
        }
    };

    public SslHelper.SslConfig createSslConfig() {
        // A new trust manager is built on each call and given to SslHelper.create, so the returned
        // socket factory uses it.
        return SslHelper.create(new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // In disabled mode a platform trust manager is looked up on every call.
                if (!isEnabled()) {
                    platformTrustManager().checkServerTrusted(chain, authType);
                    return;
                }
                Exception err = null;
                // Checks run in order: empty chain, then missing auth type, then issuer and
                // signature checks. The first failure is the one reported.
                if (chain == null || chain.length == 0) {
                    err = new CertificateException("Certificate chain is invalid.");
                } else if (authType == null || authType.length() == 0) {
                    err = new CertificateException("Authentication type is invalid.");
                } else {
                    try {
                        SslHelper.verifyCertificates(chain, getAllowedIssuers());
                    } catch (Exception ex) {
                        err = ex;
                    }
                }
                if (err != null) {
                    // Only the message is carried over. The original type and cause are dropped,
                    // and a null message stays null.
                    throw new CertificateException(err.getMessage());
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // Always returns an empty array, in either mode.
                return new X509Certificate[0];
            }
        });
    }

    /**
     * Same lookup as SslHelper's default trust manager. Here failures become CertificateException,
     * which checkServerTrusted may throw, instead of AssertionError.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }

}
