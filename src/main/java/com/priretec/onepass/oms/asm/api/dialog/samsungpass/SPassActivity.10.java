package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.fido.common.FidoConstants;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.onepass.oms.asm.storage.AsmStringCodec;
import com.samsung.android.authfw.pass.sdk.authenticator.IrisManager;

// Samsung Pass dialog activity: click handling, activity lifecycle, error reporting
// and iris view visibility.
public class SPassActivity extends ASMSuperProcessorActivity implements View.OnClickListener {
    private boolean isActivateAuthencator = false;
    private boolean isFinish = false;
    private IrisManager mIris = null;
    private View mIrisView = null;
    private String mJob = null;
    private ResultReceiver mResultReceiver;
    private SPassFingerDialog mSPassFingerDialog = null;
    private SPassIrisDialog mSPassIrisDialog = null;
    private SpassDesign mSpassDesign;
    private int mVerifyType;
    private byte[] MAGIC_CODE;
    private String SERVICE_EVENT_ID = null;
    private String SERVICE_USER_ID = null;
    private String APP_ID = null;
    private String SERVICE_BIZ_CODE;
    private AdditionalInfoContext mAdditionalInfoContext;
    private int currentType;
    private String mReg;

    public void setIrisViewVisible(boolean isVisible) {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
        if (this.mIrisView == null) {
            OnePassLogger.w("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
            return;
        }
        findViewById(getResourceId(FidoConstants.xorChars(""), AsmStringCodec.decode("")));
        View view;
        int visibility;
        if (isVisible) {
            view = this.mIrisView;
            visibility = 0;
        } else {
            view = this.mIrisView;
            visibility = 4;
        }
        view.setVisibility(visibility);
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
    }

    public void onClick(View v) {
        int i = v.getId();
        if (i == getResourceId(FidoConstants.xorChars(""), AsmStringCodec.decode(""))) {
            onCancel();
        } else if (i == getResourceId(FidoConstants.xorChars(""), AsmStringCodec.decode(""))) {
            Button authButton = (Button) findViewById(getResourceId(FidoConstants.xorChars(""), AsmStringCodec.decode("")));
            if (authButton != null) {
                authButton.setEnabled(false);
            }
            doExcute();
        } else if (i == getResourceId(FidoConstants.xorChars(""), AsmStringCodec.decode(""))) {
            Button bt2 = (Button) findViewById(getResourceId(FidoConstants.xorChars(""), AsmStringCodec.decode("")));
            if (bt2 != null) {
                bt2.setEnabled(false);
            }
            doExcute();
        }
    }

    public void onClickCancel(View view) {
        onCancel();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassLogger.d("SPassActivity", AsmStringCodec.decode(""), FidoConstants.xorChars(""));
        String appId = getIntent().getStringExtra("appid");
        OnePassLogger.i("SPassActivity", AsmStringCodec.decode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(appId).toString());
        if (appId != null) {
            this.MAGIC_CODE = appId.getBytes();
        }
        this.mSpassDesign = SpassDesign.getInstance();
        AdditionalInfoContext additionalCtx = AdditionalInfoContext.fromJSON(getIntent().getStringExtra(AsmStringCodec.decode("")));
        this.mAdditionalInfoContext = additionalCtx;
        if (additionalCtx != null) {
            this.mJob = additionalCtx.getJobType();
        }
        this.mVerifyType = getIntent().getIntExtra("veriyType", 1);
        this.mReg = getIntent().getStringExtra("reg");
        this.mResultReceiver = (ResultReceiver) getIntent().getParcelableExtra("receiver");
        if (this.mAdditionalInfoContext != null) {
            OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
            this.SERVICE_EVENT_ID = this.mAdditionalInfoContext.getServiceEventId();
            this.SERVICE_USER_ID = this.mAdditionalInfoContext.getServiceUserId();
            this.APP_ID = this.mAdditionalInfoContext.getServiceAppId();
        }
        if (this.SERVICE_EVENT_ID == null) {
            OnePassLogger.e("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
            onSPassError(1001);
        } else if (this.SERVICE_USER_ID == null) {
            OnePassLogger.e("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
            onSPassError(1002);
        } else if (this.APP_ID == null) {
            OnePassLogger.e("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
            onSPassError(1003);
        } else {
            OPUIDesign op = OPUIDesign.getInstance();
            op.changeStatusBarColor(this);
            if (op.getNavigationBarColor() > 0) {
                getWindow().setNavigationBarColor(getResources().getColor(op.getNavigationBarColor()));
            } else if (op.getNavigationBarColor() == -1) {
                getWindow().setNavigationBarColor(getResources().getColor(getResourceId(FidoConstants.xorChars(""), AsmStringCodec.decode(""))));
            }
            if (op.isLightNavigationBar()) {
                setLightNavigationBar();
            }
            OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().insert(0, AsmStringCodec.decode("")).append(op.getLightStatusBar()).toString());
            if (op.getLightStatusBar() && !op.isLightNavigationBar()) {
                getWindow().getDecorView().setSystemUiVisibility(8192);
            }
            if (InitializePass(this.mVerifyType)) {
                return;
            }
            OnePassLogger.e("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
            onSPassError(1012);
        }
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
    }

    protected void onDestroy() {
        super.onDestroy();
        OnePassLogger.d("SPassActivity", AsmStringCodec.decode(""), FidoConstants.xorChars(""));
        if (this.mSPassFingerDialog != null) {
            this.mSPassFingerDialog.dismiss();
        }
        if (this.mSPassIrisDialog != null) {
            this.mSPassIrisDialog.dismiss();
        }
        dismissLodingView();
        OnePassLogger.d("SPassActivity", AsmStringCodec.decode(""), FidoConstants.xorChars(""));
    }

    protected void onPause() {
        super.onPause();
        OnePassLogger.d("SPassActivity", AsmStringCodec.decode(""), FidoConstants.xorChars(""));
        if (this.mSPassFingerDialog != null && this.mSPassFingerDialog.isShowing()) {
            if (!this.isActivateAuthencator && !this.isFinish) {
                OnePassLogger.i("SPassActivity", AsmStringCodec.decode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(this.isActivateAuthencator).toString());
                onCancel();
            }
            this.mSPassFingerDialog.dismiss();
        }
        if (this.mIris != null) {
            OnePassLogger.i("SPassActivity", AsmStringCodec.decode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(this.mIris.isEnabled()).toString());
            if (this.mIris.isEnabled() && !this.isActivateAuthencator && !this.isFinish) {
                OnePassLogger.i("SPassActivity", AsmStringCodec.decode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(this.isActivateAuthencator).toString());
                onCancel();
            }
        }
        if (this.mSPassIrisDialog != null) {
            this.mSPassIrisDialog.dismiss();
        }
        dismissLodingView();
        OnePassLogger.d("SPassActivity", AsmStringCodec.decode(""), FidoConstants.xorChars(""));
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onResume() {
        super.onResume();
    }

    public void onSPassError(int errorCode) {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
        String logName;
        String logMessage;
        if (this.isFinish) {
            OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
            logName = FidoConstants.xorChars("");
            logMessage = AsmStringCodec.decode("");
        } else {
            dismissLodingView();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("resultCode", -2);
            bundle.putInt(FidoConstants.xorChars(""), errorCode);
            intent.putExtra("data", bundle);
            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
            doFinish(intent);
            logName = AsmStringCodec.decode("");
            logMessage = FidoConstants.xorChars("");
        }
        OnePassLogger.d("SPassActivity", logName, logMessage);
    }

    public void unBind() {
        OnePassLogger.d("SPassActivity", AsmStringCodec.decode(""), FidoConstants.xorChars(""));
        this.currentType = 2;
        this.SERVICE_BIZ_CODE = "";
        if (createLodingView()) {
            prepareUnBind();
        }
        OnePassLogger.d("SPassActivity", AsmStringCodec.decode(""), FidoConstants.xorChars(""));
    }

    public void onSPassVerifyError() {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
        dismissLodingView();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", -1);
        intent.putExtra("data", bundle);
        setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
        doFinish(intent);
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
    }

    protected void onStart() {
        super.onStart();
        OnePassLogger.d("SPassActivity", AsmStringCodec.decode(""), FidoConstants.xorChars(""));
        if (this.isActivateAuthencator) {
            onSPassError(1026);
            this.isActivateAuthencator = false;
        }
        OnePassLogger.d("SPassActivity", AsmStringCodec.decode(""), FidoConstants.xorChars(""));
    }
}
