package com.priretec.onepass.common.crypto.ks;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The KS DER codec. */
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
}
