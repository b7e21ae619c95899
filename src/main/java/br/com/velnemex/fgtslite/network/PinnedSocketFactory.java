package br.com.velnemex.fgtslite.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PinnedSocketFactory extends SSLSocketFactory {
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public PinnedSocketFactory(KeyStore paramKeyStore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		this.sslContext.init(null,
				new TrustManager[] { new CertificateValidator() },
				new SecureRandom());
	}

	public Socket createSocket() throws IOException {
		return super.createSocket();
	}

	public Socket createSocket(String paramString, int paramInt)
			throws IOException {
		return null;
	}

	public Socket createSocket(String paramString, int paramInt1,
			InetAddress paramInetAddress, int paramInt2) throws IOException {
		SSLSocket localSSLSocket = (SSLSocket) this.sslContext
				.getSocketFactory().createSocket();
		String[] arrayOfString = this.sslContext.getSocketFactory().getDefaultCipherSuites();
		localSSLSocket.setEnabledCipherSuites(arrayOfString);
		return localSSLSocket;
	}

	public Socket createSocket(InetAddress paramInetAddress, int paramInt)
			throws IOException {
		return null;
	}

	public Socket createSocket(InetAddress paramInetAddress1, int paramInt1,
			InetAddress paramInetAddress2, int paramInt2) throws IOException {
		return null;
	}

	public Socket createSocket(Socket paramSocket, String paramString,
			int paramInt, boolean paramBoolean) throws IOException {
		SSLSocket localSSLSocket = (SSLSocket) this.sslContext
				.getSocketFactory().createSocket(paramSocket, paramString,
						paramInt, paramBoolean);
		String[] arrayOfString = this.sslContext.getSocketFactory().getDefaultCipherSuites();
		localSSLSocket.setEnabledCipherSuites(arrayOfString);
		return localSSLSocket;
	}

	public String[] getDefaultCipherSuites() {
		return new String[0];
	}

	public String[] getSupportedCipherSuites() {
		return new String[0];
	}

	class CertificateValidator implements X509TrustManager {
		CertificateValidator() {
		}

		public void checkClientTrusted(X509Certificate[] paramArrayOfX509Certificate,
				String paramString) throws CertificateException {
			try {
				paramArrayOfX509Certificate[0].checkValidity();
				return;
			} catch (Exception localException) {
				try {
					throw new javax.security.cert.CertificateException("Certificado não está válido");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void checkServerTrusted(X509Certificate[] paramArrayOfX509Certificate,
				String paramString) throws CertificateException {
			// Validate the server chain against the platform's default trust store
			try {
				TrustManagerFactory factory = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						((X509TrustManager) manager).checkServerTrusted(
								paramArrayOfX509Certificate, paramString);
						return;
					}
				}
			} catch (NoSuchAlgorithmException e) {
				throw new CertificateException(e);
			} catch (KeyStoreException e) {
				throw new CertificateException(e);
			}
			throw new CertificateException("No default X509TrustManager available");
		}

		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}
}
