package com.priretec.onepass.oms.asm.api;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteException;

import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.OmsTestSupport;
import com.priretec.onepass.oms.authdb.AuthDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J1 GetInfo as ASMRequester sends it: the ASM asks the authenticator for its GetInfo TLV, which
 * reads the authenticator database. That database does not open (its image-header table has a
 * hidden name, so its CREATE TABLE fails); the handler swallows the error and gives no answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ASMGetInfoJobTest {

    @Before
    public void setUp() throws Exception {
        // A helper left over from an earlier test would still hold that test's application and
        // database.
        OmsTestSupport.resetSingletons();
    }

    @Test
    public void getInfoGivesNoAnswerAsTheAuthenticatorDatabaseDoesNotOpen() {
        Intent request = new Intent();
        request.putExtra("message", "{\"requestType\":\"GetInfo\",\"asmVersion\":{\"major\":1,\"minor\":0}}");

        // getInfo returns null instead of throwing, because the failure is swallowed inside.
        assertNull(new ASMProcessorActivity().getInfo(RuntimeEnvironment.getApplication(), request));
        try {
            // Opening the database directly lets the SQLiteException that getInfo hides come out.
            AuthDBHelper.getInstance(RuntimeEnvironment.getApplication()).loadAllAuthenticators();
            fail();
        } catch (SQLiteException e) {
            // The statement has nothing between CREATE TABLE and its column list.
            assertTrue(e.getMessage(), e.getMessage().contains("CREATE TABLE  ("));
        }
    }
}
