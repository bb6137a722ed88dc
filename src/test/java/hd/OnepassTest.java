package hd;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.util.AppPrefs;

import com.priretec.onepass.MainProcessor;
import com.priretec.onepass.OPRegisterProcess;
import com.priretec.onepass.Pkcs7SignTask;
import com.priretec.onepass.activity.OPBackgroundActivity;
import com.priretec.onepass.api.OPTokenManager;
import com.priretec.onepass.api.OnePassManager;
import com.priretec.onepass.common.CustomDataBuilder;
import com.priretec.onepass.common.RaonResultCode;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.fido.client.asm.protocol.ASMRequest;
import com.priretec.onepass.fido.client.asm.protocol.ASMResponse;
import com.priretec.onepass.fido.client.asm.protocol.GetRegistrationOut;
import com.priretec.onepass.fido.client.asm.ui.AsmListContext;
import com.priretec.onepass.fido.client.process.UAFClient;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.onepass.param.OPRequestTokenParams;
import com.priretec.onepass.struct.AuthenticatorTypeList;
import com.priretec.onepass.struct.AuthenticatorVendorInfo;
import com.priretec.onepass.struct.InfoJob;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static kr.or.fendabex.smart.ShellTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three FIDO jobs as MainActivity and the bridge drive them: the page stores the client ID,
 * then register / login / deregister go through OnePassManager into MainProcessor. Each stops where
 * the SDK reads the device ID under a hidden Settings.Secure name: the value is null and the
 * NullPointerException ends the job on the main thread; no result reaches the listener. The steps
 * past that point (append-job commands, job order, failure message) are called directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnepassTest {

    private Activity activity;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppPrefs.saveSP(activity, Onepass.PREF_CLIENT_ID, "client-01");
        Onepass.getInstance(activity).setListener(new OnepassListener() {
            @Override
            public void onFailure(int type, int code, String msg, Bundle bundle) {
                results.add("failure " + type + " " + code);
            }

            @Override
            public void onSuccess(int type, String msg, Bundle bundle) {
                results.add("success " + type);
            }
        });
    }

    private void assertStopsAtDeviceId(Runnable job) {
        job.run();
        Throwable stop = null;
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Throwable t) {
            stop = t;
        }
        assertTrue(String.valueOf(stop), stop instanceof NullPointerException);
        StackTraceElement top = stop.getStackTrace()[0];
        assertEquals("com.priretec.onepass.common.util.OPDeviceManager", top.getClassName());
        assertEquals("getDeviceID", top.getMethodName());
        boolean viaJobList = false;
        for (StackTraceElement e : stop.getStackTrace()) {
            viaJobList |= e.getClassName().equals("com.priretec.onepass.MainProcessor") && e.getMethodName().equals("requestJobList");
        }
        assertTrue(viaJobList);
        assertTrue(results.toString(), results.isEmpty());
    }

    @Test
    public void registerStopsAtTheHiddenDeviceIdName() {
        assertStopsAtDeviceId(() -> Onepass.forActivity(activity).register());
    }

    @Test
    public void loginStopsAtTheHiddenDeviceIdName() {
        assertStopsAtDeviceId(() -> Onepass.forActivity(activity).login());
    }

    @Test
    public void deregisterStopsAtTheHiddenDeviceIdName() {
        assertStopsAtDeviceId(() -> Onepass.forActivity(activity).deregister());
    }

    @Test
    public void loginRefusedWhileRegisterIsBusyKeepsTheSiteIdOfTheRegister() {
        String siteId = Onepass.siteId;
        try {
            Onepass.siteId = "site-register";
            Onepass.forActivity(activity).register();
            Onepass.siteId = "site-login";
            Onepass.forActivity(activity).login();
        } finally {
            Onepass.siteId = siteId;
        }
        assertEquals("[failure 3 206073]", results.toString());
        assertEquals("site-register", SessionState.getDescription());
    }

    @Test
    public void finishingTheBackgroundScreenBeforeAnyWasOpenedDoesNotCrash() {
        OPBackgroundActivity.finishBackground();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReusedSignTaskLeavesTheSignedListOfTheEarlierJobOutOfItsNextResult() throws Exception {
        List<Bundle> signed = new ArrayList<>();
        Pkcs7SignTask task = new Pkcs7SignTask(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                signed.add(msg.getData());
            }
        });
        task.startJob(InfoJob.fromJSON("{\"job\":\"p7Sign\",\"transactionList\":[\"AAAA\"]}"));
        await(() -> signed.size() >= 1);
        assertEquals(1, signed.size());
        task.setContext(activity);
        task.startJob(InfoJob.fromJSON("{\"job\":\"p7Sign\"}"));
        await(() -> signed.size() >= 2);
        assertEquals(2, signed.size());
        assertTrue(signed.get(0).containsKey(OnePassManager.Key.P7SIGNED_DATALIST));
        assertFalse(signed.get(1).containsKey(OnePassManager.Key.P7SIGNED_DATALIST));
    }

    @Test
    public void tokenSavesWithoutSecureChannelAreLeftOutOfTheCommands() throws Exception {
        InfoJob job = new InfoJob();
        job.setAppendJobList(new JSONArray("[{\"job\":\"tokenSave\"},{\"job\":\"bioTokenSave\"}]"));
        assertEquals("{\"customCmds\":[]}", new String(OPBase64URLHelper.decodeUrlString(CustomDataBuilder.buildCommands(job, activity, null))));
    }

    @Test
    public void jobsWithoutAnOrderKeepTheirServerOrder() throws Exception {
        JSONArray sorted = RaonUtil.sortJsonArray(new JSONArray("[{\"job\":\"Reg\"},{\"job\":\"complete\"}]"), "order");
        assertEquals("[{\"job\":\"Reg\"},{\"job\":\"complete\"}]", sorted.toString());
    }

    @Test
    public void anUnmappedErrorKeepsTheServerMessage() {
        assertEquals("server message", RaonResultCode.getFormatedMessage(206099, "server message", activity));
    }

    @Test
    public void aRefusedTokenSaveLeavesTheNextTokenRequestFree() throws Exception {
        OPTokenManager tokens = new OPTokenManager(activity);
        OPRequestTokenParams params = new OPRequestTokenParams.Builder()
                .setResponseCallback(new OnePassManager.ResponseCallback() {
                    @Override
                    public void onSuccess(Bundle resultBundle) {}

                    @Override
                    public void onFailure(int errorCode, String message, Bundle resultBundle) {}
                })
                .setTopsUrl("https://rp.example").setSiteId("site").setSvcId("svc")
                .setTokenKey("token-01").setUserId("user").setTokenData(new byte[0]).build();
        List<Integer> codes = new ArrayList<>();
        MainProcessor.setLogCollectBlock(false);
        try {
            for (int i = 0; i < 2; i++) {
                try {
                    tokens.saveToken(params);
                } catch (OPException e) {
                    codes.add(e.getCode());
                }
            }
        } finally {
            MainProcessor.setLogCollectBlock(false);
        }
        assertEquals("[406028, 406028]", codes.toString());
    }

    @Test
    public void aBioCertUpdateWhosePendingKeyCannotBeReadEndsTheRegisterWithItsError() throws Exception {
        List<Bundle> done = new ArrayList<>();
        Constructor<OPRegisterProcess> make = OPRegisterProcess.class.getDeclaredConstructor(Context.class, String.class, String.class, Handler.class);
        make.setAccessible(true);
        OPRegisterProcess register = make.newInstance(activity, "app", "device", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done.add(msg.getData());
            }
        });
        Field job = OPRegisterProcess.class.getDeclaredField("selectedJob");
        job.setAccessible(true);
        job.set(register, "updateCert");
        Bundle result = new Bundle();
        result.putString("UAFIntentType", "UAF_OPERATION_RESULT");
        result.putString("message", "{}");
        register.handleResult(3501, -1, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, done.size());
        assertEquals(206074, done.get(0).getInt("resultCode"));
    }

    @Test
    public void aServerFaceAuthenticatorOfTheAlternateFaceTypeIsListed() {
        AuthenticatorTypeList types = new AuthenticatorTypeList(activity);
        AuthenticatorVendorInfo face = new AuthenticatorVendorInfo();
        face.verificationType = AuthenticatorTypeList.FACE_OEZ;
        types.addAuthenticatorInfo(face);
        assertEquals(1, types.getAuthTypeCount());
    }

    // FIDO client (fido.client): error codes handed back to the SDK, and the ASM message objects.

    @Test
    public void aPickedAuthenticatorThatCannotDeregisterReachesTheCallerWithItsWholeErrorCode() {
        List<Bundle> uafResults = new ArrayList<>();
        UAFClient.getInstance().setResponseHandler(new OPHandler() {
            @Override
            public void handleMessage(Message msg) {
                uafResults.add(msg.getData());
            }
        }, 3501);
        AuthenticatorInfo info = new Gson().fromJson("{\"aaid\":\"0012#0001\"}", AuthenticatorInfo.class);
        UAFProcessor.setSelected(new AuthenticatorInfo[][] {{info}});
        SessionState.setAsmListUiListener((items, data, callback) -> callback.onResult(items[0], data));
        try {
            new AsmListContext().startRequest("Dereg", "https://rp.example", new Intent(), activity);
        } finally {
            SessionState.setAsmListUiListener(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, uafResults.size());
        assertEquals(209020, uafResults.get(0).getInt("errorCode"));
    }

    @Test
    public void anAsmResponseKeepsItsOwnSubTypeWhenAnotherAsmObjectIsMadeBeforeItIsWritten() {
        ASMResponse response = new ASMResponse(RaonResultCode.decode(""));
        response.setResponseData(new GetRegistrationOut());
        new ASMRequest(null);
        assertTrue(response.getMessage(), response.getMessage().startsWith("{"));
    }
}
