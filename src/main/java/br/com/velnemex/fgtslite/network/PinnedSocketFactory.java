/*
 * Supplies OkHttp with TLS sockets from its own SSLContext, whose trust decisions come from the
 * inner CertificateValidator. The constructor initialises that context, so it must complete before
 * any socket is made; server chains are checked against the platform's default trust store.
 * Sockets come from the context's own factory and get that factory's default cipher suites
 * enabled, independent of what this class reports from getDefaultCipherSuites.
 */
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
	/**
	 * Runs as part of construction, so a missing TLS provider surfaces as the
	 * NoSuchAlgorithmException the constructor declares.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public PinnedSocketFactory(KeyStore keyStore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		this.sslContext.init(null,
				new TrustManager[] { new CertificateValidator() },
				new SecureRandom());
	}

	public Socket createSocket() throws IOException {
		return super.createSocket();
	}

	public Socket createSocket(String host, int port)
			throws IOException {
		return null;
	}

	public Socket createSocket(String host, int port,
			InetAddress localHost, int localPort) throws IOException {
		// Returns an unconnected socket; host and port are not applied here, so the caller must
		// connect it.
		SSLSocket sslSocket = (SSLSocket) this.sslContext
				.getSocketFactory().createSocket();
		String[] suites = this.sslContext.getSocketFactory().getDefaultCipherSuites();
		sslSocket.setEnabledCipherSuites(suites);
		return sslSocket;
	}

	public Socket createSocket(InetAddress host, int port)
			throws IOException {
		return null;
	}

	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		return null;
	}

	public Socket createSocket(Socket socket, String host,
			int port, boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket; with autoClose true, closing the TLS socket
		// also closes the one underneath.
		SSLSocket sslSocket = (SSLSocket) this.sslContext
				.getSocketFactory().createSocket(socket, host,
						port, autoClose);
		String[] suites = this.sslContext.getSocketFactory().getDefaultCipherSuites();
		sslSocket.setEnabledCipherSuites(suites);
		return sslSocket;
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

		public void checkClientTrusted(X509Certificate[] chain,
				String authType) throws CertificateException {
			try {
				chain[0].checkValidity();
				return;
			} catch (Exception invalid) {
				try {
					throw new javax.security.cert.CertificateException("Certificado não está válido");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void checkServerTrusted(X509Certificate[] chain,
				String authType) throws CertificateException {
			// Validate the server chain against the platform's default trust store
			try {
				TrustManagerFactory factory = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory load the platform's default trusted
				// certificates.
				factory.init((KeyStore) null);
				// The first X509TrustManager decides: its CertificateException propagates
				// unchanged, and a normal return accepts the chain.
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						((X509TrustManager) manager).checkServerTrusted(
								chain, authType);
						return;
					}
				}
			} catch (NoSuchAlgorithmException e) {
				// Lookup failures are rewrapped so callers only ever see CertificateException.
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
