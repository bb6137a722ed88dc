package com.priretec.onepass.oms.asm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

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
 * J1 GetInfo as ASMRequester sends it: the ASM answers through the authenticator's GetInfo TLV.
 * No authenticator is installed (its metadata and key assets have hidden names), so the request
 * ends with status 5 (no authenticator).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ASMGetInfoJobTest {

    @Before
    public void setUp() throws Exception {
        OmsTestSupport.resetSingletons();
    }

    @Test
    public void getInfoEndsWithNoAuthenticator() throws Exception {
        Intent request = new Intent();
        request.putExtra("message", "{\"requestType\":\"GetInfo\",\"asmVersion\":{\"major\":1,\"minor\":0}}");

        Intent response = new ASMProcessorActivity().getInfo(RuntimeEnvironment.getApplication(), request);

        assertNotNull(response);
        JSONObject message = new JSONObject(response.getStringExtra("message"));
        assertEquals(5, message.getInt("statusCode"));
    }
}
