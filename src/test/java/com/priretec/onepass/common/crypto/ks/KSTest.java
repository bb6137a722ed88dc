package com.priretec.onepass.common.crypto.ks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** The KS DER codec and the KS socket reader. */
public class KSTest {

    @Test
    public void contextSpecificTagNumberIsReadForPrimitiveAndConstructedElements() throws Exception {
        KSDer der = new KSDer();
        assertEquals(1, der.dCONTEXTSPECIFIC(der.CONTEXTSPECIFIC0(new byte[]{5}, (byte) 1), 0).spec);
        assertEquals(3, der.dCONTEXTSPECIFIC(der.CONTEXTSPECIFIC(new byte[]{5}, (byte) 3), 0).spec);
    }

    @Test
    public void integerEncodingReadsBackAsTheSameValue() throws Exception {
        KSDer der = new KSDer();
        assertEquals(0, der.dINTEGER(der.INTEGER(0), 0).num);
        assertEquals(1024, der.dINTEGER(der.INTEGER(1024), 0).num);
    }

    @Test
    public void readFillsTheBufferWhenTheBytesArriveInTwoParts() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            Thread sender = new Thread(() -> {
                try (Socket peer = server.accept()) {
                    OutputStream out = peer.getOutputStream();
                    out.write(new byte[]{1, 2});
                    out.flush();
                    Thread.sleep(300);
                    out.write(new byte[]{3, 4});
                    out.flush();
                } catch (Exception ignored) {
                }
            });
            sender.start();
            KSNet net = new KSNet("127.0.0.1", server.getLocalPort());
            byte[] buffer = new byte[4];
            net.read(buffer);
            net.close();
            sender.join();
            assertArrayEquals(new byte[]{1, 2, 3, 4}, buffer);
        }
    }
}
