package com.lanrivan.circle.component;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 信任所有证书、不校验主机名的SSLSocketFactory，交给HttpUtils访问https接口。
 */
public class EasySSLSocketFactory extends SSLSocketFactory {

	/** truststore不使用：所有证书都被信任 */
	public EasySSLSocketFactory(KeyStore truststore) throws GeneralSecurityException {
		super(createTrustAllContext().getSocketFactory());
		setHostnameVerifier(ALLOW_ALL_HOSTNAME_VERIFIER);
	}

	private static SSLContext createTrustAllContext() throws GeneralSecurityException {
		TrustManager trustAll = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { trustAll }, null);
		return context;
	}
}
