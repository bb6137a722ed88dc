/*
 * Supplies TLS sockets whose peers are checked by a RaonTrustManager. The constructor builds one
 * SSLContext holding that trust manager and a fresh SecureRandom. Each createSocket overload
 * forwards its arguments unchanged to that context's socket factory, so every socket from one
 * instance shares the same trust decisions.
 */
package com.priretec.onepass.common.http;

import com.priretec.onepass.common.error.OPResultCode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class RaonSSLFactory extends SSLSocketFactory {

	/** SSL context */
	private SSLContext  sslContext = null;

	/**
	 * <b>RaonSSLFactory</b> 생성자. SSL 컨텍스트를 초기화한다.
	 * @param tm SSL Key Manager의 TrustManager
	 * @param protocol 프로토콜 값 (Not used)
	 */
	public RaonSSLFactory(RaonTrustManager tm, String protocol)
			throws KeyManagementException, NoSuchAlgorithmException {
		this.sslContext = SSLContext.getInstance(OPResultCode.decryptString(""));
		// Null key managers let the provider choose its defaults, while the trust manager array
		// holds only tm, so every peer check goes through RaonTrustManager.
		sslContext.init(null, new TrustManager[] { tm }, new SecureRandom());
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return null;
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return null;
	}

	/**
	 * Layers TLS over an already connected socket; autoClose decides whether closing the TLS
	 * socket also closes the underlying one.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		return sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		// The factory is fetched again on each call, but it always comes from the same context, so
		// trust settings match across overloads.
		return sslContext.getSocketFactory().createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return sslContext.getSocketFactory().createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException {
		return sslContext.getSocketFactory().createSocket(host, port,
				localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		return sslContext.getSocketFactory().createSocket(address, port,
				localAddress, localPort);
	}

	/**
	 * @return the sslContext
	 */
	public SSLContext getSSLContext() {
		return sslContext;
	}

}
