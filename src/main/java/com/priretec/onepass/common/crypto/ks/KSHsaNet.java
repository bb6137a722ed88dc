/*
 * Runs a certificate exchange with a remote service over a lazily opened KSNet connection, using
 * frames of a message id byte, a two-byte length and a payload. makeHandshake opens the connection
 * on first use and runs the handshake exchange. getCnum then reads a number and sends one more
 * request, and getCertificate reads replies and stores the certificate and key on disk via
 * buildHeader. Shared fields hold the connection, whether it is open (alive), whether the
 * handshake ran, and the last status code. getCertificate reads before it sends, so it relies on a
 * request already sent on this connection, such as the id 103 message that getCnum sends last.
 */
package com.priretec.onepass.common.crypto.ks;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class KSHsaNet extends KSHsa {
    
    private static final String EMPTY = "";
	/**
	 * Set true when makeHandshake opens the connection; the getCnum failure paths clear it before
	 * closing, and getCertificate uses it to choose between -208 and -209.
	 */
	private boolean alive;

    /**
     * Last status, from the handshake or from decode3, which getCertificate returns.
     */
    private int result;

    /**
     * Null until makeHandshake creates it, then reused by every later send and receive.
     */
    private KSNet connection;

    private boolean handshaked;

    private String host;

    private int port;

    private String path;

    private int timeout;

    private boolean readable;

    private Context context;

    public KSHsaNet(String host, int port, String path, int timeout, Context context) {
        super(context);
        this.context = context;
        this.host = host;
        this.port = port;
        this.path = path;
        this.timeout = timeout;
    }

    public KSHsaNet(String certPw, String host, int port, String path, int timeout, Context context) {
        super(certPw, context);
        this.context = context;
        this.host = host;
        this.port = port;
        this.path = path;
        this.timeout = timeout;
    }

    // Frame layout: 1-byte message id, 2-byte big-endian length, then the payload.
    private void sendMessage(byte[] send, int id) throws IOException {
        byte[] msg = new byte[send.length + 3];

        msg[0] = (byte) id;
        int len = send.length;

        // Example: a 300-byte payload gives a 303-byte frame with msg[1] = 0x01 and msg[2] = 0x2C,
        // since 1 * 256 + 44 = 300.
        msg[1] = (byte) ((len >>> 8) & 0xff);
        msg[2] = (byte) (len & 0xff);
        System.arraycopy(send, 0, msg, 3, send.length);

        connection.write(msg);
    }

    /**
     * Writes the inherited cert and key into a directory built from the certificate's organization
     * and subject DN, then zeroes and drops both buffers; any exception yields false, so they are
     * cleared only on success.
     */
    private boolean buildHeader() {

        try {
            KSX509Util ksX509Util;
            ksX509Util = new KSX509Util(super.cert);

            KSLogger.trace(KSDH.decodeString(""));
            String organization = new String(ksX509Util.subjectName.getO());
            KSLogger.trace(KSHsm.decodeString(""));

            String base;
            if(organization.equals("")) {
                base = "";
            } else if(organization.equals("")) {
                base = "";
            } else if(organization.equals("")) {
                base = "";
            } else if(organization.equals("")) {
                base = "";
            } else if(organization.equals("")) {
                base = "";
            } else if(organization.equals("")) {
                base = "";
            } else {
                String root = KSDH.decodeString("");
                base = root + organization + KSHsm.decodeString("") + "";
                File dir1 = new File(root + organization);
                // Stops an organization value with parts like ".." from placing either directory
                // outside the root.
                if(!isWithin(new File(root), dir1) || !isWithin(new File(root), new File(base))) {
                    throw new IOException();
                }
                if(!dir1.exists()) {
                	dir1.mkdir();
                }
                
                File dir = new File(base);
                if(!dir.exists()) {
                	dir.mkdir();
                }
            }

            KSLogger.trace(KSHsm.decodeString(""));
            KSCertificateLoader.initDir();

            KSLogger.trace(KSDH.decodeString(""));
            String dirPrefix = base + KSHsm.decodeString("");
            String filePath = dirPrefix + ksX509Util.getSubjectDn();
            // The subject DN becomes a path part, so it gets the same containment check before
            // anything is created.
            if(!isWithin(new File(dirPrefix), new File(filePath))) {
                throw new IOException();
            }
            new File(filePath).mkdir();
            KSLogger.trace(KSDH.decodeString("") + filePath + KSHsm.decodeString(""));
            KSLogger.printHex(KSDH.decodeString(""), super.cert );
            KSUtil.saveFileAppend(filePath + KSDH.decodeString(""), super.cert, false);
            KSUtil.saveFileAppend(filePath + KSHsm.decodeString(""), super.key, false);

            // Overwrites in place after both saves, so any other reference to the same array also
            // sees zeros, not just this field.
            for(int i = 0; i < super.cert.length; i++) {
                super.cert[i] = 0;
            }
            KSLogger.trace(KSDH.decodeString(""));
            KSLogger.printHex(KSHsm.decodeString(""), super.cert );
            super.cert = null;

            for(int i = 0; i < super.key.length; i++) {
                super.key[i] = 0;
            }
            KSLogger.trace(KSDH.decodeString(""));
            KSLogger.printHex(KSHsm.decodeString(""), super.key );
            super.key = null;

            KSLogger.trace(KSDH.decodeString(""));
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * keeps a base of /a/b from matching /a/bc, because "/a/bc" does not start with "/a/b/".
     */
    private static boolean isWithin(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if(!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    private byte[] receiveMessage() throws Exception {
        byte[] header = new byte[3];
        connection.readFully(header);

        // Unsigned big-endian length in the range 0 to 65535; the id byte header[0] is not
        // checked. Example: bytes 0x20 and 0x01 give 8193, which is rejected.
        int len = (header[1] & 0xff) * 256 + (header[2] & 0xff);
        if(len < 0 || len > 8192)
            throw new Exception(KSHsm.decodeString("") + len);

        byte[] body = new byte[len];
        connection.readFully(body);

        return body;
    }

    public void close() {
        try {
            connection.close();
        } catch(KSNetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -207 if the handshake fails, any non-zero decode3 status as is, and -208 if saving
     * fails. An IOException gives -208 while alive, otherwise -209, and any other exception gives
     * -210. On success it returns result, which is 0. The finally block closes the connection on
     * every path taken after the handshake, early returns included.
     */
    public int getCertificate() {

        try {
            makeHandshake();
        } catch(Exception e) {
            return -207;
        }

        try {
            setReadable(true);

            decode2(receiveMessage());

            byte[] send = encode3();

            sendMessage(send, 105);

            result = decode3(receiveMessage());
            if(result != 0)
                return result;

            if(!buildHeader())
                return -208;
        } catch(IOException e) {
            if(alive)
                result = -208;
            else
                result = -209;
        } catch(Exception e) {
            result = -210;
        } finally {
            if(alive)
                close();
        }

        return result;
    }

    /**
     * Throws KSException if the external storage state check fails. Any failure during the
     * exchange returns null, and clearing alive first makes sure the connection is closed only
     * once.
     */
    public String getCnum() throws KSException {

        KSLogger.d("", KSDH.decodeString(""));

        if(!Environment.getExternalStorageState().equals(KSHsm.decodeString("")))
            throw new KSException(KSDH.decodeString(""));

        KSLogger.d("", KSHsm.decodeString(""));

        try {
            KSLogger.trace(KSDH.decodeString(""));
            makeHandshake();

            KSLogger.trace(KSHsm.decodeString(""));
            sendMessage(encode1(), 101);

            KSLogger.trace(KSDH.decodeString(""));
            String cnum = new String(decode1(receiveMessage()));

            KSLogger.trace(KSHsm.decodeString("") + cnum);
            // Marks the handshake done before the id 103 request, so later makeHandshake calls on
            // this connection skip the exchange.
            handshaked = true;

            KSLogger.trace(KSDH.decodeString(""));
            sendMessage(encode2(), 103);

            KSLogger.trace(KSHsm.decodeString(""));

            return cnum;
        } catch(IOException e) {
            if(alive) {
                alive = false;
                close();
            }
            return null;
        } catch(KSException e) {
            if(alive) {
                alive = false;
                close();
            }
            return null;
        } catch(Exception e) {
            if(alive) {
                alive = false;
                close();
            }
            return null;
        }
    }

    /**
     * One exchange: sends an id 1 frame and returns the status decoded from the reply.
     */
    public int handshake() throws Exception {
        sendMessage(encode0(), 1);
        return decode0(receiveMessage());
    }

    public boolean isReadable() {
        return readable;
    }

    /**
     * A -100 status is retried once. handshaked ends true whatever status came back, so only an
     * exception leaves it false and lets a later call try again.
     */
    public void makeHandshake() throws Exception {

        if(connection == null) {
            connection = new KSNet(host, port, path, timeout);
            setAlive(true);
        }

        if(!handshaked) {

            result = handshake();
            if(result == -100) {
                result = handshake();
            } else if(result > 0) {
                handshaked = true;
            }
        }

        handshaked = true;
    }

    public void setAlive(boolean value) {
        alive = value;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }
}
