/*
 * Builds a TLS context from a trust manager factory and installs its socket factory as the default
 * for every HttpsURLConnection opened afterwards.
 */
package com.privaria.register;

import android.util.Log;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Sets the TLS socket factory of HttpsURLConnection: with a certificate stream, only servers
 * signed by that certificate are trusted; with null, the platform's trust store is used.
 */
public class HttpsUtil {
    private static final String TAG = "VEyes_HttpsUtil";

    public static void initHttpsUrlConnection(InputStream certificate) {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            if (certificate != null) {
                Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(certificate);
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty key store, which is needed before the
                // certificate can be added; that one entry becomes the only trust anchor.
                ks.load(null, null);
                ks.setCertificateEntry("server", cert);
                tmf.init(ks);
            } else {
                tmf.init((KeyStore) null);
            }
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        } catch (Exception e) {
            // On any failure the default socket factory stays as it was and the error is only
            // logged; the certificate stream is not closed here.
            Log.e(TAG, "initHttpsUrlConnection", e);
        }
    }
}
