/*
 * Implements X509TrustManager by handing client and server certificate checks to the platform
 * default trust manager, and logs only when a check passes. If no default could be loaded, every
 * check throws CertificateException and no issuers are accepted.
 */
package com.ralbelio.pushnotificationservice;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class GPushX509TrustManager implements X509TrustManager {

    /**
     * Loaded once per instance at construction; null when the factory fails or offers no
     * X509TrustManager.
     */
    private final X509TrustManager m_defaultTrustManager = loadDefaultTrustManager();

    // the platform's default trust manager, which validates against the system trust store
    private static X509TrustManager loadDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The first X509TrustManager among the factory's managers is the one used.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager)
                    return (X509TrustManager) trustManager;
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void checkClientTrusted(X509Certificate[] x509Certs, String authType) throws CertificateException {
        if (m_defaultTrustManager == null)
            throw new CertificateException("no default trust manager available.");
        // The delegate throws CertificateException on rejection, so the log line below runs only
        // after success.
        m_defaultTrustManager.checkClientTrusted(x509Certs, authType);
        GPushBaseUtility.doPushServiceLogger("check client trusted succeed.");
    }

    public void checkServerTrusted(X509Certificate[] x509Certs, String authType) throws CertificateException {
        if (m_defaultTrustManager == null)
            throw new CertificateException("no default trust manager available.");
        m_defaultTrustManager.checkServerTrusted(x509Certs, authType);
        GPushBaseUtility.doPushServiceLogger("check server trusted succeed.");
    }

    public X509Certificate[] getAcceptedIssuers() {
        if (m_defaultTrustManager == null)
            return new X509Certificate[0];
        return m_defaultTrustManager.getAcceptedIssuers();
    }
}
