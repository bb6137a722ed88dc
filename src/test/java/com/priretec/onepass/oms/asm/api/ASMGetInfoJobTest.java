package com.priretec.onepass.oms.asm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.OmsTestSupport;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMGetRegistrationsHandler;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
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
    private Message answer;

    @Before
    public void setUp() throws Exception {
        OmsTestSupport.resetSingletons();
    }

    @Test
    public void getInfoGivesNoAnswerAsTheAuthenticatorDatabaseDoesNotOpen() {
        Intent request = new Intent();
        request.putExtra("message", "{\"requestType\":\"GetInfo\",\"asmVersion\":{\"major\":1,\"minor\":0}}");

        assertNull(new ASMProcessorActivity().getInfo(RuntimeEnvironment.getApplication(), request));
        try {
            AuthDBHelper.getInstance(RuntimeEnvironment.getApplication()).loadAllAuthenticators();
            fail();
        } catch (SQLiteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("CREATE TABLE  ("));
        }
    }

    @Test
    public void getRegistrationsOfAnUnknownAuthenticatorAnswersWithAnError() {
        ASMProcessorActivity asm = new ASMProcessorActivity();
        asm.setFidoClientResponseHandler(new OPHandler() {
            @Override
            public void handleMessage(Message msg) {
                answer = Message.obtain(msg);
            }
        });
        new ASMGetRegistrationsHandler(asm, "{\"requestType\":\"GetRegistrations\",\"asmVersion\":{\"major\":1,\"minor\":0},"
                + "\"authenticatorIndex\":7}", AsmDbHelper.getInstance(RuntimeEnvironment.getApplication())).sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(answer);
        assertEquals("{\"statusCode\":1}", answer.getData().getString("message"));
    }
}
