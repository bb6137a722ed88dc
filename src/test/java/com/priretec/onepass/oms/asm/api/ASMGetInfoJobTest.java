package com.priretec.onepass.oms.asm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.OmsTestSupport;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMGetRegistrationsHandler;
import com.priretec.onepass.oms.asm.command.AuthenticatorInfo;
import com.priretec.onepass.oms.asm.command.GetInfoResponse;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.asm.storage.AuthenticatorRecord;
import com.priretec.onepass.oms.authdb.AuthDBHelper;
import com.priretec.onepass.oms.authdb.AuthenticatorCursorReader;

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
    public void getInfoReportsEachFieldOfTheAuthenticatorRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the authenticator database made ahead and empty (its onCreate stops at the hidden image-header table)
        SQLiteDatabase raw = app.openOrCreateDatabase("authdb", 0, null);
        raw.execSQL("CREATE TABLE " + AuthenticatorCursorReader.AUTHENTICATOR_TBL + " (aaid, authenticatorindex)");
        raw.setVersion(1);
        raw.close();
        AuthenticatorRecord r = new AuthenticatorRecord();
        r.setAaid("AAID#0001");
        r.setAuthenticatorIndex((short) 3);
        r.setAuthenticationAlg((short) 2);
        r.setTcDisplay((short) 1);
        // AuthenticatorInstaller keeps the version list under authenticatorType and the PNG list under asmVersions
        r.setAuthenticatorType("[{\"major\":1,\"minor\":1}]");
        r.setTitle("Finger");
        r.setAssertionScheme("UAFV1TLV");
        r.setUserEnrolled(true);
        r.setAttachmentHint((short) 4);
        r.setUserVerification(8);
        r.setCounter(16);
        r.setTcContentType("text/plain");
        assertTrue(AsmDbHelper.getInstance(app).insertRecord(r));

        Intent request = new Intent();
        request.putExtra("message", "{\"requestType\":\"GetInfo\",\"asmVersion\":{\"major\":1,\"minor\":0}}");
        AuthenticatorInfo info = GetInfoResponse.parseResponse(new ASMProcessorActivity().getInfo(app, request)
                .getStringExtra("message")).getResponseData().getAuthenticators()[0];

        assertEquals(3, info.getAuthenticatorIndex());
        assertEquals(2, info.getAuthenticationAlgorithm());
        assertEquals(1, info.getTcDisplay());
        assertEquals(1, info.getAsmVersions()[0].getMinor());
        assertEquals("Finger", info.getTitle());
        assertEquals("UAFV1TLV", info.getAssertionScheme());
        assertTrue(info.isUserEnrolled());
        assertFalse(info.isSecondFactorOnly());
        assertEquals(4, info.getAttachmentHint());
        assertEquals(8, info.getUserVerification());
        assertEquals(16, info.getKeyProtection());
        assertEquals("text/plain", info.getTcDisplayContentType());
        // the authenticator is found again under the index it was reported with
        assertEquals("AAID#0001", AsmDbHelper.getInstance(app).getAuthenticator(info.getAuthenticatorIndex()).getAaid());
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
