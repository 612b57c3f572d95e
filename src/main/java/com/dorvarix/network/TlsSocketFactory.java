/*
 * An SSLSocketFactory for the Apache client that makes its sockets from its own TLS SSLContext,
 * layering TLS over an existing connection and checking the host name on each layered socket.
 */
package com.dorvarix.network;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory 
{
	/**
	 * Created per instance; init(null, null, null) in the constructor gives it the default key and
	 * trust managers.
	 */
	SSLContext sslContext=SSLContext.getInstance("TLS");
	
	public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException 
	{
		super(truststore);
		// Use the platform's default trust managers
		sslContext.init(null, null, null);
	}
	
	@Override
	public Socket createSocket(Socket socket,String host,int port,boolean autoClose) throws IOException, UnknownHostException 
	{
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// The verifier set by the caller, browser-compatible in ApiClient, runs right after the
		// socket is made; a mismatch throws, so the socket is never returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}
	
	@Override
	public Socket createSocket() throws IOException 
	{
		return sslContext.getSocketFactory().createSocket();
	}
}
