/*
 * Builds TLS socket factories paired with the X509 trust manager they were set up with, and checks
 * certificate chains against issuer name fragments. build picks the trust manager in this order:
 * the one passed in, then one made from any certificate streams, then the platform default. Client
 * keys can come from a BKS keystore. platformTrustManager and platformHostnameVerifier send every
 * call to the platform defaults. verifyCertificates stands apart and is called from
 * TrustVerifier's trust manager.
 */
package com.telravo.base.net.https;

import com.telravo.base.net.util.NetErrorLogger;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 功 能：https证书提取
 */
public class SslHelper {

    /**
     * Output of build. socketFactory comes from an SSLContext that was given exactly this
     * trustManager, so the two always agree.
     */
    public static class SslConfig {

        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;

    }

    /**
     * Each call goes through defaultTrustManager(), so a fresh factory lookup happens every time.
     * If the platform has no X509 trust manager, an AssertionError escapes.
     */
    public static X509TrustManager platformTrustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager().checkClientTrusted(chain, authType);
        }
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager().checkServerTrusted(chain, authType);
        }
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager().getAcceptedIssuers();
        }
    };

    /**
     * Uses whatever default hostname verifier HttpsURLConnection holds at the moment of each call.
     */
    public static HostnameVerifier platformHostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
        }
    };

    /**
     * Passing a null KeyStore makes the factory use the platform's default trust anchors, and the
     * first X509TrustManager found is returned. Failures become AssertionError, an Error, so catch
     * blocks that only catch Exception don't stop it.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager manager = findX509TrustManager(factory.getTrustManagers());
            if (manager == null) throw new AssertionError("No X509TrustManager available");
            return manager;
        } catch (GeneralSecurityException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * With no trust manager, keystore or certificates, build falls back to the platform trust
     * manager and sets up no client keys.
     */
    public static SslConfig createDefault() {
        return build(null, null, null);
    }

    /**
     * A non-null trust manager is installed as given. Passing null gives the same result as
     * createDefault.
     */
    public static SslConfig create(X509TrustManager trustManager) {
        return build(trustManager, null, null);
    }

    /**
     * build is private, and its only callers here (createDefault and create) pass a null keystore,
     * a null password and no certificate streams. So keyManagers and trustManagers stay null, and
     * the trust manager comes from the argument or the platform default.
     */
    private static SslConfig build(X509TrustManager trustManager, InputStream certificate, String password, InputStream... certificates) {
        SslConfig config = new SslConfig();
        try {
            KeyManager[] keyManagers = loadKeyManagers(certificate, password);
            TrustManager[] trustManagers = loadTrustManagers(certificates);
            if (trustManager == null) {
                // loadTrustManagers returns null when no streams are given or loading fails. The
                // search is then skipped and the platform default is used.
                if (trustManagers != null) {
                    trustManager = findX509TrustManager(trustManagers);
                }
                if (trustManager == null) {
                    trustManager = defaultTrustManager();
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            config.socketFactory = sslContext.getSocketFactory();
            config.trustManager = trustManager;
            return config;
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Both the stream and the password are needed. The BKS keystore is loaded and its keys are
     * opened with the same password. Any failure is logged and null is returned, so the context
     * gets no client keys.
     */
    private static KeyManager[] loadKeyManagers(InputStream keystore, String keystorePassword) {
        if (keystore != null && keystorePassword != null) {
            try {
                KeyStore clientKeyStore = KeyStore.getInstance("BKS");
                clientKeyStore.load(keystore, keystorePassword.toCharArray());
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(clientKeyStore, keystorePassword.toCharArray());
                return keyManagerFactory.getKeyManagers();
            } catch (Exception e) {
                NetErrorLogger.log(e);
            }
        }
        return null;
    }

    /**
     * Each stream becomes one certificate entry, aliased by its position ("0", "1", ...), and is
     * closed once read. Any failure is logged and null is returned, so build falls back to the
     * platform default.
     */
    private static TrustManager[] loadTrustManagers(InputStream... certificates) {
        if (certificates != null && certificates.length > 0) {
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                KeyStore serverKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null) starts an empty keystore. setCertificateEntry throws on a keystore
                // that was never loaded.
                serverKeyStore.load(null);
                int index = 0;
                for (InputStream certificate : certificates) {
                    String certificateAlias = Integer.toString(index++);
                    serverKeyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                    if (certificate != null) {
                        try {
                            certificate.close();
                        } catch (IOException e) {
                            NetErrorLogger.log(e);
                        }
                    }
                }
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(serverKeyStore);
                return trustManagerFactory.getTrustManagers();
            } catch (Exception e) {
                NetErrorLogger.log(e);
            }
        }
        return null;
    }

    /**
     * Returns the first X509TrustManager in array order, or null if there is none. The array
     * itself must not be null.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager tm : trustManagers) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    /**
     * Plain substring match: true when any fragment appears in the issuer DN or subject DN name.
     * For example, "DigiCert" matches "CN=DigiCert Global Root CA, O=DigiCert Inc". A null issuers
     * array throws NullPointerException.
     */
    private static boolean matchesIssuer(X509Certificate certificate, String[] issuers) {
        String issuer = certificate.getIssuerDN().getName();
        String subject = certificate.getSubjectDN().getName();
        for (String name : issuers) {
            if (issuer != null && issuer.contains(name)) {
                return true;
            }
            if (subject != null && subject.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * First pass: walks the chain in order and runs checkValidity on each certificate up to and
     * including the first one that matches an issuer fragment. If none matches, it throws
     * CertificateException. Second pass: checks signatures. A single certificate must verify with
     * its own public key.
     */
    public static void verifyCertificates(X509Certificate[] chain, String[] issuers) throws Exception {
        boolean match = false;
        for (X509Certificate cert : chain) {
            cert.checkValidity();
            if (matchesIssuer(cert, issuers)) {
                match = true;
                break;
            }
        }
        if (!match) throw new CertificateException("颁发证书机构不正确！");
        // Publickey verification
        if (chain.length == 1) {
            chain[0].verify(chain[0].getPublicKey());
        } else {
            int index = 0;
            for (int i = 0; i < chain.length - 1; ++i) {
                // Java evaluates left to right, so chain[index] is read, index is incremented, and
                // then chain[index] supplies the key. Step i therefore verifies chain[i] with
                // chain[i+1]'s public key. For three certificates: 0 is checked with 1, then 1
                // with 2.
                chain[index++].verify(chain[index].getPublicKey());
            }
        }
    }

}
