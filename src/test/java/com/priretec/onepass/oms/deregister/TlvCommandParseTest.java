package com.priretec.onepass.oms.deregister;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.priretec.onepass.fido.common2.CodedException;

import org.junit.Test;

public class TlvCommandParseTest {

    @Test
    public void fidoMessageShorterThanItsFixedFieldsIsRejected() {
        // tag 0x280B, length 7: six less than the 13 bytes of fixed fields
        byte[] raw = new byte[17];
        raw[0] = 0x0B;
        raw[1] = 0x28;
        raw[2] = 0x07;
        try {
            FidoMessage.parse(raw);
            fail();
        } catch (CodedException expected) {
        }
    }

    @Test
    public void responsesWithTheSameErrorStatusMatch() throws Exception {
        SignCmdResp resp = new SignCmdResp();
        resp.setStatus((short) 1);
        byte[] bytes = resp.encode();
        assertTrue(SignCmdResp.parse(bytes).matches(SignCmdResp.parse(bytes)));
    }
}
