package com.priretec.onepass.oms.deregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.priretec.onepass.fido.common2.CodedException;

import org.junit.Test;

public class GetInfoResponse2Test {

    @Test
    public void successCarriesVersionAndErrorOnlyStatus() throws Exception {
        GetInfoResponse2 ok = new GetInfoResponse2();
        ok.setStatus((short) 0);
        ok.setVersion((byte) 1);
        GetInfoResponse2 parsed = GetInfoResponse2.parse(ok.toBytes());
        assertEquals(0, parsed.getStatus().shortValue());
        assertEquals(1, parsed.getVersion().byteValue());
        assertNull(parsed.getRecords());

        GetInfoResponse2 err = new GetInfoResponse2();
        err.setStatus((short) 1);
        byte[] bytes = err.toBytes();
        assertEquals(10, bytes.length);
        assertEquals(1, GetInfoResponse2.parse(bytes).getStatus().shortValue());
    }

    @Test
    public void wrongTagOrLengthIsRejected() throws Exception {
        GetInfoResponse2 ok = new GetInfoResponse2();
        ok.setStatus((short) 1);
        byte[] bytes = ok.toBytes();
        bytes[0] = 0;
        try {
            GetInfoResponse2.parse(bytes);
            fail();
        } catch (CodedException expected) {
        }
        try {
            GetInfoResponse2.parse(new byte[]{0x01, 0x36, 0x09, 0x00});
            fail();
        } catch (CodedException expected) {
        }
    }
}
