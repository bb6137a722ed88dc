package com.priretec.onepass.oms.asm.api;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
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
 * J2 Register as ASMRequester sends it (process() with the client's main handler). The first request
 * looks for installed authenticators in the authenticator database, which does not open: its
 * image-header table has a hidden name, so its CREATE TABLE fails and the SQLiteException leaves
 * process(). The client gets no answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ASMRegisterJobTest {
    /**
     * Set only if process() posts an answer to the handler. It must stay null.
     */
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

        ASMProcessorActivity asm = new ASMProcessorActivity();
        asm.setFidoClientResponseHandler(new OPHandler() {
            @Override
            public void handleMessage(Message msg) {
                // A copy is taken because the looper recycles msg once handleMessage returns.
                answer = Message.obtain(msg);
            }
        });
        try {
            asm.process(request, 16384 + 1, RuntimeEnvironment.getApplication());
            fail();
        } catch (SQLiteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("CREATE TABLE  ("));
            // The exception must pass through AuthDBHelper.onCreate, so the failure comes while
            // the tables are made, not from a later query.
            boolean onCreate = false;
            for (StackTraceElement el : e.getStackTrace()) {
                onCreate |= el.getClassName().equals(AuthDBHelper.class.getName()) && el.getMethodName().equals("onCreate");
            }
            assertTrue(onCreate);
        }
        // Runs whatever was posted to the main looper, so a late answer would be caught before the
        // null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(answer);
    }
}
