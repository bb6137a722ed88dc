package com.priretec.onepass.oms.authdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.oms.OmsTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthDBHelperTest {
    private static final byte[] AAID = "AAID#0001".getBytes();
    private AuthDBHelper db;

    @Before
    public void setUp() throws Exception {
        OmsTestSupport.resetSingletons();
        db = AuthDBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void keyInfoIsMatchedByAaidAndKeyId() {
        TokenBlobHolder k = new TokenBlobHolder();
        k.setAaid(AAID);
        k.setCertId(new byte[]{1, 2, 3});
        k.setAuthTag(new byte[]{9});
        k.setCounter(0);
        assertTrue(db.insertKeyInfo(k));

        assertNull(db.findKeyInfo(AAID, new byte[]{1, 2}));
        TokenBlobHolder found = db.findKeyInfo(AAID, new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{9}, found.getBlob());

        found.setCounter(found.getCounter() + 1);
        assertTrue(db.updateKeyInfo(found));
        assertEquals(1, db.findKeyInfo(AAID, new byte[]{1, 2, 3}).getCounter());

        assertTrue(db.deleteKeyInfo(AAID, new byte[]{1, 2, 3}));
        assertEquals(0, db.countKeyInfos());
    }

    @Test
    public void pngCharacteristicsStopAtTheirHiddenTableNames() {
        try {
            db.loadExtensions(AAID);
            fail();
        } catch (CodedException expected) {
        }
        try {
            db.loadPalettes(AAID, 0);
            fail();
        } catch (CodedException expected) {
        }
    }
}
