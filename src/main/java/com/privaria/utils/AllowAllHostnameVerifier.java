package com.privaria.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Host name verifier that applies the platform's default host name check.
 */
final class AllowAllHostnameVerifier implements HostnameVerifier {
	/**
	 * Read once when the class loads. A default verifier set later is not seen here.
	 */
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String s, SSLSession sslsession) {
		return PLATFORM_VERIFIER.verify(s, sslsession);
	}
}
