/*
 * Holds one TCP connection to a host and port, opened in the constructor and wrapped in data
 * streams for byte-array reads and writes. Every setup failure is logged through KswLog and
 * rethrown as ProtocolException carrying the cause's message. Callers use read, readFully and
 * write while the connection is open, then close, which releases input, output and socket in that
 * order.
 */
package app.asn1;

import com.dalleria.keystore.KswLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketConnection {
    protected Socket socket = null;
    protected DataOutputStream outputStream = null;
    protected DataInputStream inputStream = null;
    private boolean bWritingState = false;

    public SocketConnection(String host, int port) throws ProtocolException {
        try {
            // Name resolution and connection fail separately, but both end in a ProtocolException
            // with the underlying message.
            InetAddress address = InetAddress.getByName(host);
            this.socket = new Socket(address, port);
        } catch (UnknownHostException unknownHostException) {
            KswLog.logError(unknownHostException);
            throw new ProtocolException(unknownHostException.getMessage());
        } catch (IOException connectException) {
            KswLog.logError(connectException);
            throw new ProtocolException(connectException.getMessage());
        }
        try {
            this.outputStream = new DataOutputStream(this.socket.getOutputStream());
        } catch (IOException outputException) {
            KswLog.logError(outputException);
            throw new ProtocolException(outputException.getMessage());
        }
        try {
            this.inputStream = new DataInputStream(this.socket.getInputStream());
        } catch (IOException inputException) {
            KswLog.logError(inputException);
            throw new ProtocolException(inputException.getMessage());
        }
    }

    /**
     * Each resource is set to null only after it closes, so a repeat call skips it. An exception
     * while closing one resource ends the call before the ones after it are closed.
     */
    public void close() throws ProtocolException {

        if (this.inputStream != null) {
            try {
                this.inputStream.close();
                this.inputStream = null;
            } catch (IOException inputException) {
                throw new ProtocolException("inBound Close Error : " + inputException.getMessage());
            }
        }
        if (this.outputStream != null){
            try {
                this.outputStream.close();
                this.outputStream = null;
            } catch (IOException outputException) {
                throw new ProtocolException("outBound Close Error : " + outputException.getMessage());
            }
        }
        if (this.socket != null){
            try {
                this.socket.close();
                this.socket = null;
            } catch (IOException socketException) {
                throw new ProtocolException("socket Close Error : " + socketException.getMessage());
            }
        }
    }

    public void read(byte[] buffer) throws IOException {
        // One read may fill only part of the buffer, and the byte count is discarded; use
        // readFully when the exact length matters.
        this.inputStream.read(buffer);
    }

    /**
     * Loops until the whole buffer is filled; a 100-byte buffer served as 60 then 40 ends after
     * two reads.
     */
    public void readFully(byte[] buffer) throws IOException {
        int count;
        int remaining = buffer.length;
        int offset = 0;
        while (remaining > 0) {
            count = this.inputStream.read(buffer, offset, remaining);
            // If the stream ends before the buffer is full, an EOFException is thrown instead of
            // returning partial data.
            if (count == -1) {
                throw new EOFException();
            }
            remaining -= count;
            offset += count;
        }
    }

    public void write(byte[] buffer) throws IOException {
        // DataOutputStream writes the entire array, with no length prefix added.
        this.outputStream.write(buffer);
    }
}
