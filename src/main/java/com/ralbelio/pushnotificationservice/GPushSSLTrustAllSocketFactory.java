/*
 * Supplies an Apache HttpClient SSLSocketFactory whose sockets come from a TLS SSLContext. That
 * context is initialized with the platform's default key managers, trust managers and random
 * source. getSocketFactory builds an empty keystore for the superclass and returns null if any
 * step throws. Both createSocket overrides take their sockets from m_sslContext instead of the
 * superclass.
 */
package com.ralbelio.pushnotificationservice;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class GPushSSLTrustAllSocketFactory extends SSLSocketFactory {

    private SSLContext m_sslContext;

    public GPushSSLTrustAllSocketFactory(KeyStore keyStore) throws Throwable {

        super(keyStore);

        try {
            m_sslContext = SSLContext.getInstance("TLS");

            // system default trust managers validate the server certificate chain
            m_sslContext.init(null, null, null);

            this.setHostnameVerifier(BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        } catch (Exception e) {

        }
    }

    public static SSLSocketFactory getSocketFactory() {

        KeyStore trustStore;
        SSLSocketFactory factory = null;
        try {
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty in-memory keystore, so the superclass gets no
            // extra certificates.
            trustStore.load(null, null);

            factory = new GPushSSLTrustAllSocketFactory(trustStore);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return factory;
    }

    @Override
    public Socket createSocket() throws IOException {
        return m_sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket, such as a proxy tunnel. When autoClose is
        // true, closing the TLS socket closes the underlying one too.
        return m_sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
