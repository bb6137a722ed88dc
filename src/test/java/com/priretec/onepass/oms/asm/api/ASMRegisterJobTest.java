package com.priretec.onepass.oms.asm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.OmsTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J2 Register as ASMRequester sends it (process() with the client's main handler). The first request
 * installs the authenticator, which stops at its hidden asset names, so the handler finds no
 * authenticator under the requested index and answers the client with an error status.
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
    public void registerEndsAtTheAuthenticatorLookup() throws Exception {
        Bundle request = new Bundle();
        request.putString("message", "{\"requestType\":\"Register\",\"asmVersion\":{\"major\":1,\"minor\":0},"
                + "\"authenticatorIndex\":0,\"args\":{\"appID\":\"https://rp.example\",\"username\":\"user\","
                + "\"finalChallenge\":\"Y2hhbGxlbmdl\",\"attestationType\":15879}}");

        ASMProcessorActivity asm = new ASMProcessorActivity();
        asm.setFidoClientResponseHandler(new OPHandler() {
            @Override
            public void handleMessage(Message msg) {
                answer = Message.obtain(msg);
            }
        });
        asm.process(request, 16384 + 1, RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(answer);
        assertEquals(16385, answer.what);
        JSONObject message = new JSONObject(answer.getData().getString("message"));
        assertEquals(1, message.getInt("statusCode"));
    }
}
