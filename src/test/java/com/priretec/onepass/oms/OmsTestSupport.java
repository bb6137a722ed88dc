package com.priretec.onepass.oms;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.priretec.onepass.oms.authdb.AuthenticatorCursorReader;

import java.lang.reflect.Field;

/** Drops the database helpers' singletons so that each test gets its own application's databases. */
public final class OmsTestSupport {
    private OmsTestSupport() {
    }

    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{com.priretec.onepass.oms.asm.storage.AsmDbHelper.class,
                com.priretec.onepass.oms.authdb.AuthDBHelper.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * The authenticator database made ahead (its onCreate stops at the hidden image-header table), with
     * untyped columns: the reader takes the index and the key-handle count as blobs.
     */
    public static SQLiteDatabase authDbWithOneAuthenticator(Application app, String aaid) {
        SQLiteDatabase raw = app.openOrCreateDatabase("authdb", 0, null);
        raw.execSQL("CREATE TABLE " + AuthenticatorCursorReader.AUTHENTICATOR_TBL + " (aaid, authenticatorindex,"
                + " authenticatorversion, authenticatortype, maxkeyhandles, userverification, keyprotection,"
                + " matcherprotection, tcdisplay, authenticationalg, publickeyalg, contenttype, attestfull,"
                + " attestsurrogate, attestprivkey, wrapkey, regcounter)");
        ContentValues a = new ContentValues();
        a.put(AuthenticatorCursorReader.AAID, aaid.getBytes());
        a.put(AuthenticatorCursorReader.AUTHENTICATOR_INDEX, "0");
        a.put(AuthenticatorCursorReader.MAX_KEY_HANDLES, new byte[]{1});
        a.put(AuthenticatorCursorReader.ATTEST_FULL, 1);
        raw.insertOrThrow(AuthenticatorCursorReader.AUTHENTICATOR_TBL, null, a);
        return raw;
    }
}
