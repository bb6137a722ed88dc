package com.quarira.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.quarira.transkey.pattern.zhanghai.PatternCell;
import com.quarira.transkey.pattern.zhanghai.PatternView2;
import com.quarira.transkey.sha.HmacHasher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.NoSuchAlgorithmException;

/**
 * The keypad's cipher, behind the licence check: blocks made and encrypted as the keypads do
 * (TransKeyView.handleCharacter, setIntentData) and read back in MainActivity's way
 * (TransKeyCipher("SEED"), setSecureKey, decrypt).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransKeyCipherTest {

    private static final byte[] KEY = CipherStrings.hexToBytes("0F1E2D3C4B5A69788796A5B4C3D2E1F0");

    /** [keypad type + 1, key index + 1, 14 bytes]; the space key is [6, 37], padding [0, 0]. */
    private static byte[] block(int b0, int b1) {
        byte[] block = new byte[16];
        block[0] = (byte) b0;
        block[1] = (byte) b1;
        for (int i = 2; i < 16; i++) {
            block[i] = (byte) (i * 7);
        }
        return block;
    }

    private static String encrypt(TransKeyCipher keypad, byte[]... blocks) {
        StringBuilder hex = new StringBuilder();
        for (byte[] b : blocks) {
            hex.append(CipherStrings.asHexString(keypad.encryptData(b, 16)));
        }
        return hex.toString();
    }

    private static TransKeyCipher mainActivityCipher(byte[] secureKey) {
        TransKeyCipher cs = new TransKeyCipher("SEED");
        cs.setSecureKey(secureKey);
        return cs;
    }

    @Test
    public void seedCbcIsSeedAndKeyBlocksStopAtTheHiddenKeyTables() {
        // RFC 4269 test vector: one block under a zero IV
        TransKeyCipher kat = new TransKeyCipher(new byte[16]);
        assertEquals("5EBAC6E0054E166819AFF1CC6D346CDB", CipherStrings.asHexString(
                kat.encryptData(CipherStrings.hexToBytes("000102030405060708090A0B0C0D0E0F"), 16)));

        TransKeyCipher keypad = new TransKeyCipher("SEED");
        keypad.generateSecureKey();
        byte[] key = block(5, 3);
        byte[] encrypted = keypad.encryptData(key, 16);
        assertArrayEquals(key, mainActivityCipher(keypad.getSecureKey()).decryptData(encrypted, 16));

        // padding alone reads as no input; a key (here the space key) stops at the hidden key tables
        byte[] plain = new byte[2];
        assertTrue(mainActivityCipher(keypad.getSecureKey()).getDecryptCipherData(
                encrypt(keypad, block(0, 0), block(0, 0)), plain));
        assertArrayEquals(new byte[2], plain);
        assertFalse(mainActivityCipher(keypad.getSecureKey()).getDecryptCipherData(
                encrypt(keypad, block(6, 37), block(0, 0)), plain));
    }

    @Test
    public void tamperedOrForeignInputIsRefused() {
        // padding, which alone decodes (as no input) under the right key
        String cipherData = encrypt(mainActivityCipher(KEY), block(0, 0), block(0, 0));
        byte[] plain = new byte[2];
        assertTrue(mainActivityCipher(KEY).getDecryptCipherData(cipherData, plain));

        char[] tampered = cipherData.toCharArray();
        tampered[8] = tampered[8] == '0' ? '1' : '0';   // a bit of the first block
        assertFalse(mainActivityCipher(KEY).getDecryptCipherData(new String(tampered), plain));

        byte[] otherKey = KEY.clone();
        otherKey[0] ^= 1;
        assertFalse(mainActivityCipher(otherKey).getDecryptCipherData(cipherData, plain));
        assertFalse(mainActivityCipher(KEY).getDecryptCipherData(cipherData.substring(2), plain));
        assertFalse(new TransKeyCipher("").getDecryptCipherData(cipherData, plain));
    }

    /** The HMAC in front of cipherDataEx uses an algorithm whose name is hidden: the check stops there. */
    @Test
    public void cipherDataExStopsAtTheHiddenHmacAlgorithm() {
        String cipherData = encrypt(mainActivityCipher(KEY), block(6, 37));
        try {
            HmacHasher.hmac(cipherData.toLowerCase(), KEY, 16);
            fail("the HMAC algorithm name is hidden");
        } catch (IllegalStateException e) {
            assertTrue(e.getCause() instanceof NoSuchAlgorithmException);
        }
        assertFalse(mainActivityCipher(KEY).getDecryptCipherDataEx("00000000000000000000000000000000" + cipherData,
                new byte[1]));
    }

    @Test
    public void unwrapActivityFindsTheActivityOrElseGivesNull() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertSame(activity, TransKeyUtils.unwrapActivity(new ContextWrapper(activity)));
        assertNull(TransKeyUtils.unwrapActivity(new ContextWrapper(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void patternViewLaysOutAndDrawsAFourByFourGrid() {
        PatternView2 view = new PatternView2(RuntimeEnvironment.getApplication());
        view.setPatternSize(4, 4);
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 400, 400);
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));

        ViewGroup lastRow = (ViewGroup) view.getChildAt(view.getChildCount() - 2);
        PatternCell lastCell = (PatternCell) lastRow.getChildAt(lastRow.getChildCount() - 2);
        assertEquals(15, lastCell.index);
    }
}
