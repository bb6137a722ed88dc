package com.priretec.onepass.oms.asm.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.crypto.OPCryptoManager;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.OmsTestSupport;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.priretec.onepass.oms.asm.api.proc_tz.ASMRegProcTZ;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.auth.RegistrationProcessor;
import com.priretec.onepass.oms.authdb.AuthDBHelper;
import com.priretec.onepass.oms.authdb.TokenTableReader;
import com.priretec.onepass.oms.deregister.RegisterCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * J2 Register as ASMRequester sends it (process() with the client's main handler). The first request
 * looks for installed authenticators in the authenticator database, which does not open: its
 * image-header table has a hidden name, so its CREATE TABLE fails and the SQLiteException leaves
 * process(). The client gets no answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ASMRegisterJobTest {
    private Message answer;

    @Before
    public void setUp() throws Exception {
        OmsTestSupport.resetSingletons();
    }

    @Test
    public void registerStopsWhereTheAuthenticatorDatabaseOpens() {
        Bundle request = new Bundle();
        request.putString("message", "{\"requestType\":\"Register\",\"asmVersion\":{\"major\":1,\"minor\":0},"
                + "\"authenticatorIndex\":0,\"args\":{\"appID\":\"https://rp.example\",\"username\":\"user\","
                + "\"finalChallenge\":\"Y2hhbGxlbmdl\",\"attestationType\":15879}}");

        ASMProcessorActivity asm = asmAnsweringHere();
        try {
            asm.process(request, 16384 + 1, RuntimeEnvironment.getApplication());
            fail();
        } catch (SQLiteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("CREATE TABLE  ("));
            boolean onCreate = false;
            for (StackTraceElement el : e.getStackTrace()) {
                onCreate |= el.getClassName().equals(AuthDBHelper.class.getName()) && el.getMethodName().equals("onCreate");
            }
            assertTrue(onCreate);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(answer);
    }

    @Test
    public void teeRegistrationRefusesACommandWithoutAnAppIdAsTheOtherPathDoes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase raw = OmsTestSupport.authDbWithOneAuthenticator(app, "AAID#0001");
        raw.execSQL("CREATE TABLE " + TokenTableReader.configTable
                + " (aaid, passcode, tokenvalue, tokencreationtime, userverify, tokenlifetime)");
        ContentValues c = new ContentValues();
        c.put(TokenTableReader.aaid, "AAID#0001".getBytes());
        raw.insertOrThrow(TokenTableReader.configTable, null, c);
        raw.setVersion(1);
        raw.close();

        RegisterCommand cmd = new RegisterCommand(); // no extra data: the command carries no app id
        cmd.setVersion((byte) 0);
        cmd.setFacetId("https://rp.example".getBytes());
        cmd.setKeyHandle(new byte[32]);
        cmd.setAuthType((short) 15879);
        cmd.setChallenge(new byte[32]);
        byte[] tlv = cmd.toBytes();
        final boolean[] keyMade = new boolean[1];
        TEE tee = new TEE() {
            public void createKey(byte[] keyId) { keyMade[0] = true; }
            public void readyToSign(byte[] keyId) { }
            public PublicKey getPublicKey(byte[] keyId) { return null; }
            public byte[] Sign(byte[] message) { return null; }
            public void removeKey(byte[] keyId) { }
            public byte[] getLastKey() { return null; }
            public PrivateKey getPrivateKey(byte[] keyId) { return null; }
        };

        byte[] refused = new RegistrationProcessor().processRegistrationWithKey(app, tlv, new byte[16], null);
        assertNotNull(refused);
        assertArrayEquals(refused, new RegistrationProcessor().processRegistration(app, tlv, tee));
        assertFalse(keyMade[0]);
    }

    @Test
    public void pinAutoRegistrationAnswersTheErrorWhenTheWrapKeyDoesNotDerive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase raw = OmsTestSupport.authDbWithOneAuthenticator(app, "AAID#0001");
        raw.setVersion(1);
        raw.close();
        ASMProcessorActivity asm = asmAnsweringHere();
        ASMAccessPinDlgHelper pin = new ASMAccessPinDlgHelper(asm, null, AuthDBHelper.getInstance(app), null);
        pin.setContext(app);
        Bundle addInfo = new Bundle();
        addInfo.putString("key_id", "keyid");

        // with CMVP on, the crypto helper is loaded by a hidden class name, so no wrap key derives
        Field helper = OPCryptoHelper.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        OPCryptoManager.enableCMVP(true);
        try {
            pin.successAutoRegist("123456".getBytes(), "AAID#0001".getBytes(), addInfo);
        } finally {
            OPCryptoManager.enableCMVP(false);
            helper.set(null, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(answer);
        assertTrue(answer.getData().getString("message"), answer.getData().getString("message").contains("\"statusCode\":1"));
    }

    @Test
    public void privateCertIssueErrorIsAnsweredWithItsWholeCode() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase raw = OmsTestSupport.authDbWithOneAuthenticator(app, "AAID#0001");
        raw.setVersion(1);
        raw.close();
        ASMProcessorActivity asm = asmAnsweringHere();
        ASMRegisterHandler handler = new ASMRegisterHandler(asm, "{}", AsmDbHelper.getInstance(app),
                AuthDBHelper.getInstance(app));
        handler.setContext(app);
        // the registration gave no public key: the issue stops with 206089
        handler.sendEmptyMessage(ASMRegProc.Stage12_IssuePrivateCert);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(answer);
        assertTrue(answer.getData().getString("message"), answer.getData().getString("message").contains("\"statusCode\":206089"));
    }

    @Test
    public void trustZoneRegisterAnswersAnUnknownAuthenticatorIndex() {
        Application app = RuntimeEnvironment.getApplication();
        ASMProcessorActivity asm = asmAnsweringHere();
        ASMRegProcTZ proc = new ASMRegProcTZ(asm, "{\"requestType\":\"Register\",\"authenticatorIndex\":7}",
                AsmDbHelper.getInstance(app), null);
        proc.sendEmptyMessage(ASMRegProc.Stage01_Start);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(answer);
        assertTrue(answer.getData().getString("message"), answer.getData().getString("message").contains("\"statusCode\":1"));
    }

    /** An ASM whose answers to the client land in {@link #answer}. */
    private ASMProcessorActivity asmAnsweringHere() {
        ASMProcessorActivity asm = new ASMProcessorActivity();
        asm.setFidoClientResponseHandler(new OPHandler() {
            @Override
            public void handleMessage(Message msg) {
                answer = Message.obtain(msg);
            }
        });
        return asm;
    }
}
