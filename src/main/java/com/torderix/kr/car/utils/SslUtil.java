/*
 * Builds an SSLSocketFactory and returns a HostnameVerifier for HTTPS connections, both from
 * platform defaults. getTrustAllManagers initializes the default TrustManagerFactory with a null
 * KeyStore, which makes it use the system's default trust store, and getSSLSocketFactory feeds
 * those managers into a new SSLContext with no key managers, so no client certificate is offered.
 * Checked security exceptions are rethrown unchecked.
 */
package com.torderix.kr.car.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslUtil {

    /**
     * 获取SslSocketFactory
     */
    public static SSLSocketFactory getSSLSocketFactory() {

        try {
            TrustManager[] trustManagers = getTrustAllManagers();
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());

            return sslContext.getSocketFactory();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static TrustManager[] getTrustAllManagers() {

        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            return trustManagerFactory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    public static HostnameVerifier getTrustAllHostnameVerifier() {
        // Returns the platform default verifier.
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
