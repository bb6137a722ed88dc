package com.priretec.onepass.oms.deregister;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.priretec.onepass.fido.common2.CodedException;

import org.junit.Test;

public class GetInfoResponse2Test {

    @Test
    public void successCarriesVersionAndErrorOnlyStatus() throws Exception {
        GetInfoResponse2 ok = new GetInfoResponse2();
        ok.setStatus((short) 0);
        ok.setVersion((byte) 1);
        byte[] bytes = ok.toBytes();
        // The success form is 15 bytes and includes the version byte.
        assertArrayEquals(new byte[]{0x01, 0x36, 0x0B, 0x00, 0x08, 0x28, 0x02, 0x00, 0x00, 0x00, 0x02, 0x28, 0x01, 0x00, 0x01}, bytes);
        assertEquals(0, GetInfoResponse2.parse(bytes).getStatus().shortValue());

        GetInfoResponse2 err = new GetInfoResponse2();
        err.setStatus((short) 1);
        bytes = err.toBytes();
        // An error carries only the status: 10 bytes against 15 for success.
        assertEquals(10, bytes.length);
        assertEquals(1, GetInfoResponse2.parse(bytes).getStatus().shortValue());
    }

    @Test
    public void wrongTagOrLengthIsRejected() throws Exception {
        GetInfoResponse2 ok = new GetInfoResponse2();
        ok.setStatus((short) 1);
        byte[] bytes = ok.toBytes();
        // With its first byte zeroed, the message must be refused with a CodedException.
        bytes[0] = 0;
        try {
            GetInfoResponse2.parse(bytes);
            fail();
        } catch (CodedException expected) {
        }
        try {
            // A bare four-byte header with no body after it is refused as well.
            GetInfoResponse2.parse(new byte[]{0x01, 0x36, 0x09, 0x00});
            fail();
        } catch (CodedException expected) {
        }
    }
}
