package com.priretec.onepass.oms.asm.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.OmsTestSupport;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.FingerprintUiHelper;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.asm.storage.AuthenticatorRecord;
import com.priretec.onepass.oms.auth.AuthVerifier;
import com.priretec.onepass.oms.authdb.AuthDBHelper;
import com.priretec.onepass.oms.authdb.TokenTableReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.lang.reflect.Field;

/** J3 Authenticate, from the handler's first stage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ASMAuthenticateJobTest {
    private Message answer;

    @Before
    public void setUp() throws Exception {
        OmsTestSupport.resetSingletons();
    }

    @Test
    public void authenticateWithoutKeyIdsIsAnswered() {
        Application app = RuntimeEnvironment.getApplication();
        // the AAIDs are hidden strings: ""
        SQLiteDatabase raw = OmsTestSupport.authDbWithOneAuthenticator(app, "");
        raw.setVersion(1);
        raw.close();
        AuthenticatorRecord r = new AuthenticatorRecord();
        r.setAaid("");
        AsmDbHelper asmDb = AsmDbHelper.getInstance(app);
        asmDb.insertRecord(r);

        ASMProcessorActivity asm = new ASMProcessorActivity();
        asm.setFidoClientResponseHandler(new OPHandler() {
            @Override
            public void handleMessage(Message msg) {
                answer = Message.obtain(msg);
            }
        });
        ASMAuthenticateHandler handler = new ASMAuthenticateHandler(asm, "{\"requestType\":\"Authenticate\","
                + "\"asmVersion\":{\"major\":1,\"minor\":0},\"authenticatorIndex\":0,"
                + "\"args\":{\"appID\":\"https://rp.example\",\"finalChallenge\":\"Y2hhbGxlbmdl\"}}",
                asmDb, AuthDBHelper.getInstance(app));
        handler.setContext(app);
        handler.setAdditionalInfo(new AdditionalInfoContext());
        handler.startStage();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(answer);
    }

    @Test
    public void verifyingAnAuthenticatorWithoutAStoredConfigAnswersFalse() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase raw = OmsTestSupport.authDbWithOneAuthenticator(app, "AAID#0001");
        raw.execSQL("CREATE TABLE " + TokenTableReader.configTable
                + " (aaid, passcode, tokenvalue, tokencreationtime, userverify, tokenlifetime)");
        raw.setVersion(1);
        raw.close();

        assertFalse(new AuthVerifier().verifyAuthenticator(app, "AAID#0002".getBytes()));
    }

    @Test
    public void releasingTheFingerprintHelperCancelsTheActiveAuthentication() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FingerprintManager fm = app.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager sensor = Shadow.extract(fm);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        FingerprintUiHelper helper = new FingerprintUiHelper(fm, null, new TextView(app), new TextView(app),
                null, null, null, app);
        helper.startListening(null);
        Field f = FingerprintUiHelper.class.getDeclaredField("mCancellationSignal");
        f.setAccessible(true);
        CancellationSignal signal = (CancellationSignal) f.get(helper);

        helper.release();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(signal.isCanceled());
    }
}
