/*
 * Exchanges framed tokens with a server over one TCP socket. Each frame is a type byte, a two-byte
 * big-endian length, then the payload. The constructors open the socket and wrap it in data
 * streams. The four-argument constructor retries on a second host and port when the first attempt
 * fails, and it also sets a read timeout. readToken and writeToken build and parse frames on those
 * streams; read, write and readFully move raw bytes; close releases the streams and the socket.
 */
package com.priretec.onepass.common.crypto.ks;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class KSNet {
	/**
	 * Type byte of the most recent frame read by readToken, overwritten on each call.
	 */
	protected byte tokenType;
	/**
	 * Milliseconds, so 300000 is five minutes. Only the four-argument constructor applies it.
	 */
	public static final int TIMEOUT = 300000; 

	/**
	 * Any IOException, including an unknown host, is replaced by a KSNetException. This
	 * constructor sets no read timeout.
	 */
	public KSNet(String Ip, int Port) throws KSNetException {
		InetAddress serverAddr = null;
        socket = null;
        output = null;
        input = null;

        try {
	        serverAddr = InetAddress.getByName(Ip);
	        socket = new Socket(serverAddr, Port);
	        output = new DataOutputStream(socket.getOutputStream());
	        input = new DataInputStream(socket.getInputStream());
        } catch (IOException e) {
        	throw new KSNetException(KSCertificateManager.decodeLiteral(""));
		}
	}

	public KSNet(String Ip, int Port, String altIp, int altPort) throws KSNetException {
		InetAddress serverAddr = null;
        socket = null;
        output = null;
        input = null;

        try {
	        serverAddr = InetAddress.getByName(Ip);
	        socket = new Socket(serverAddr, Port);
	        output = new DataOutputStream(socket.getOutputStream());
	        input = new DataInputStream(socket.getInputStream());
	        // Set only after the socket and both streams are open. A failure at any of those steps
	        // leaves the flag false, which triggers the fallback below.
	        connected = true;
        } catch (IOException e) {
		}

        KSLogger.d( "", KSCertificateManager.decodeLiteral("") + connected);

        // The second host is tried only when the first attempt failed. If it also fails, the
        // constructor throws.
        if(connected != true) { // Alter domain
	        try {
		        serverAddr = InetAddress.getByName(altIp);
		        KSLogger.d( "", KSCertificateManager.decodeLiteral("") );
		        KSLogger.d( "", KSCertificateManager.decodeLiteral("") + serverAddr + KSCertificateManager.decodeLiteral("") + altPort );
		        socket = new Socket(serverAddr, altPort);
		        KSLogger.d( "", KSCertificateManager.decodeLiteral("") );
		        output = new DataOutputStream(socket.getOutputStream());
		        input = new DataInputStream(socket.getInputStream());

	        } catch (IOException e) {
				throw new KSNetException(KSCertificateManager.decodeLiteral(""));
			}
        }

        try {
	        // A failure to set the timeout is printed and ignored, and the connection is still
	        // used.
	        socket.setSoTimeout(TIMEOUT);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Repeats reads into the unfilled tail until the array is full. For a 10-byte array that gets
	 * 4 bytes and then 6, the second read starts at offset 4. If the stream ends first, it returns
	 * without error and leaves the remaining bytes untouched.
	 */
	public void readFully(byte[] a) throws IOException {
		int i;
		int NofBytes = a.length;

		while (NofBytes > 0) {
			i = input.read(a, a.length - NofBytes, NofBytes );
			if (i == -1)
				break;
			else {
				NofBytes -= i;
			}
		}
	}
	

	/**
	 * Unlike readFully above, this throws EOFException if the stream ends before the array is
	 * filled.
	 */
	public void read(byte[] a) throws IOException {
		input.readFully(a);
	}
	

	public void write(byte[] a) throws IOException {
		output.write(a);
	}

	public byte[] readToken() throws KSNetException {
		byte[] tokenHdr = new byte[3];

		try{
			input.readFully(tokenHdr);
			tokenType = tokenHdr[0];
			int len = 0;
			// The 0xff masks stop sign extension. Header bytes 0x01, 0x02 give 1*256 + 2 = 258,
			// and 0x80 counts as 128, not -128.
			len = (((int) tokenHdr[1] & 0xff) * 256)
					+ ((int) tokenHdr[2] & 0xff);

			if(len < 0 || len > 65536)
				throw new KSNetException(KSCertificateManager.decodeLiteral("")+len);

			// A zero-length token yields null rather than an empty array, so callers must check
			// for null.
			if (len == 0)
				return null;
			else {
				byte[] tokenData = new byte[len];
				input.readFully(tokenData);

				return tokenData;
			}
		} catch (IOException e) {
			throw new KSNetException(KSCertificateManager.decodeLiteral(""));
		}

	}


	/**
	 * Only the low 16 bits of the payload length are written. A 300-byte payload gives header
	 * bytes 0x01 and 0x2C.
	 */
	public void writeToken(byte[] tokenData, byte tokenType) throws KSNetException {

		try{
			byte[] outputData = new byte[tokenData.length + 3];
			outputData[0] = tokenType;
			outputData[1] = (byte) ((tokenData.length >> 8) & 0xff);
			outputData[2] = (byte) (tokenData.length & 0xff);

			// Header and payload go into one array so that a single write sends the whole frame.
			System.arraycopy(tokenData, 0, outputData, 3, tokenData.length);

			output.write(outputData);

		} catch (IOException e) {
			throw new KSNetException(KSCertificateManager.decodeLiteral(""));
		}

	}


	/**
	 * Closes input, then output, then the socket. An IOException is rethrown as KSNetException
	 * with its message appended.
	 */
	public void close() throws KSNetException {
		try {
			if (input != null)
				input.close();
			if (output != null)
				output.close();
			if (socket != null)
				socket.close();
		} catch (IOException e) {
	        throw new KSNetException(KSCertificateManager.decodeLiteral("")+e.getMessage());
		}
	}


    /**
     * Set by the constructors and protected so subclasses can reach the open socket and streams.
     */
    protected Socket socket = null;
    protected DataOutputStream output = null;
    protected DataInputStream input = null;
	/**
	 * Only the four-argument constructor writes this flag.
	 */
	private boolean connected = false;
}
