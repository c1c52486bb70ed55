/*
 * Builds SSLContext objects for HTTPS connections. createSslContext loads the X.509 certificate
 * from the "lin.cer" asset into an in-memory PKCS12 store and uses that store for both the key
 * managers and the trust managers. createTrustAllSslContext relies on trustAllManager, which
 * checks server chains against the platform's default trust store. allowAllHostnames accepts every
 * host name, and checked exceptions are rethrown unchecked through rethrowUnchecked.
 */
package org.bradalix.lib;

import android.annotation.SuppressLint;
import android.app.Application;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL相关用到的工具
 */

public class SslUtils {

    //SSLContext创建tls需要用到的cer证书，SSLContext创建以https开头url需要用到的证书key库

    public static SSLContext createSslContext(Application app) throws KeyStoreException,
            NoSuchAlgorithmException, KeyManagementException, CertificateException, UnrecoverableKeyException {

        try {


            SSLContext sslContext = SSLContext.getInstance("SSL"
            );
            // The asset must exist; its IOException, like every failure in this block, is rethrown
            // unchecked by the catch below.
            InputStream cerFile = app.getAssets().open("lin.cer");

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca = cf.generateCertificate(cerFile);

            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // Loading with a null stream creates an empty store; setCertificateEntry throws
            // KeyStoreException on a store that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("tsl", ca);
            String algorithm = KeyManagerFactory.getDefaultAlgorithm();
            KeyManagerFactory keyManagerFactory =
            KeyManagerFactory.getInstance(algorithm);
            // The store holds only a certificate entry and no private key, so these key managers
            // have no client key to offer.
            keyManagerFactory.init(keyStore,null);

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trust anchors are limited to the asset certificate stored under alias "tsl".
            trustManagerFactory.init(keyStore);


            sslContext.init(keyManagerFactory.getKeyManagers(),
                    trustManagerFactory.getTrustManagers(),
                    new SecureRandom());
            cerFile.close();
            return sslContext;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    //SSLContext创建以http开头的url需要用到的证书,使用系统信任的证书校验服务器
    @SuppressLint("TrulyRandom")
    public static SSLContext createTrustAllSslContext() {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // Only a trust manager is supplied, so server chains are judged by trustAllManager.
            sslContext.init(null, new TrustManager[]{
                    trustAllManager
            }, new SecureRandom());
            return sslContext;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    private static TrustManager trustAllManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
            //do nothing
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
            try {
                // A null KeyStore initialises the factory with the platform's default trust store.
                // Its first trust manager does the check, and any CertificateException propagates
                // unchecked and fails the handshake.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                ((X509TrustManager) tmf.getTrustManagers()[0]).checkServerTrusted(chain, authType);
            } catch (Throwable throwable) {
                throw rethrowUnchecked(throwable);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // An empty array means no issuers are advertised as acceptable.
            return new X509Certificate[0];
        }
    };

    //HttpsURLConnection使用对https开头服务器的主机名的验证规则
    public static HostnameVerifier allowAllHostnames = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    //检查异常强转为运行时，作为中转
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
        // Erasure makes the cast unchecked, so the original exception escapes without wrapping;
        // the return type only lets callers write throw rethrowUnchecked(...).
        throw (T) e;
    }
}
