package com.priretec.onepass.oms.asm.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.priretec.onepass.oms.OmsTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsmDbHelperTest {
    private AsmDbHelper db;

    @Before
    public void setUp() throws Exception {
        OmsTestSupport.resetSingletons();
        db = AsmDbHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static ChallengeData registration(String keyId, String keyHandle) {
        ChallengeData d = new ChallengeData();
        d.setChallenge("AAID#0001");
        d.setUsername("https://app.example/facets");
        d.setRpId(keyId);
        d.setAppId(keyHandle);
        d.setNonce("caller");
        d.setUserId("persona");
        d.setTimestamp(1L);
        return d;
    }

    @Test
    public void registrationIsKeptOnlyOnceCommitted() {
        db.clearChallenges();
        db.insertChallengeData(registration("k1", "kh1"));
        db.flushChanges();
        assertNull(db.getAppIds("AAID#0001", "caller", "persona"));

        db.clearChallenges();
        db.insertChallengeData(registration("k1", "kh1"));
        db.commitChanges();
        db.flushChanges();

        assertArrayEquals(new String[]{"https://app.example/facets"}, db.getAppIds("AAID#0001", "caller", "persona"));
        assertArrayEquals(new String[]{"k1"}, db.getKeyIds("AAID#0001", "https://app.example/facets"));
        assertEquals("kh1", db.getKeyHandle("AAID#0001", "https://app.example/facets", "caller", "persona", "k1"));
        assertNull(db.getKeyHandles("AAID#0001", "https://app.example/facets", "other", "persona"));

        assertTrue(db.deleteRegistration("https://app.example/facets", "k1"));
        assertNull(db.getKeyIds("AAID#0001", "https://app.example/facets"));
    }

    @Test
    public void authenticatorIsFoundUnderTheIndexGetInfoReportsAndKeepsItsUvToken() {
        AuthenticatorRecord r = new AuthenticatorRecord();
        r.setAaid("AAID#0001");
        r.setAuthenticationAlg((short) 2);
        r.setAuthenticatorIndex((short) 3);
        assertTrue(db.insertRecord(r));

        assertEquals("AAID#0001", db.getAuthenticator((short) 3).getAaid());
        assertNull(db.getAuthenticator((short) 2));

        // the ASM token comes from SecureRandom under a hidden algorithm name: none is made
        db.refreshDigest();
        assertNull(db.getASMToken("AAID#0001"));
        assertTrue(db.updateUVToken("AAID#0001", new byte[]{1, 2}));
        assertArrayEquals(new byte[]{1, 2}, db.getUVToken("AAID#0001"));

        assertEquals(0, db.getNextIndex());
        assertTrue(db.updateNextIndex((short) 1));
        assertEquals(1, db.getNextIndex());
    }

    @Test
    public void keyMaterialStringLeavesThePrivateKeyOut() {
        KeyMaterial k = new KeyMaterial();
        k.setAlias("key1");
        k.setPublicKey(new byte[]{1, 2});
        k.setPrivateKey(new byte[]{7, 8, 9});
        assertTrue(k.toString().contains("key1") && k.toString().contains("[1, 2]"));
        assertFalse(k.toString().contains("7, 8, 9"));
    }
}
