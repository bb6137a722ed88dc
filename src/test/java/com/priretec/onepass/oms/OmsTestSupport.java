package com.priretec.onepass.oms;

import java.lang.reflect.Field;

/** Drops the database helpers' singletons so that each test gets its own application's databases. */
public final class OmsTestSupport {
    private OmsTestSupport() {
    }

    /**
     * Clears the static mInstance of both helpers, so the next getInstance builds a helper on the
     * current test's application. Renaming that field breaks every test that calls this.
     */
    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{com.priretec.onepass.oms.asm.storage.AsmDbHelper.class,
                com.priretec.onepass.oms.authdb.AuthDBHelper.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
