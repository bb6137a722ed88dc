/*
 * Shows an untitled dialog that hosts a live iris preview and starts identification through the
 * supplied iris manager. The constructor only stores the context, the manager and the
 * authentication listener. onCreate inflates the layout, finds the cancel button, the preview view
 * and the help text by resource name, sizes the preview, and then calls startIdentify with the
 * caller's listener. A separate close listener, set through onClickCloseIrisListener, receives
 * cancel taps. setIrisGuideText depends on onCreate having already run.
 */
package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.oms.asm.command.RegisterOut;
import com.priretec.onepass.oms.deregister.DeregisterResponse2;
import com.samsung.android.authfw.pass.sdk.authenticator.IrisManager;

public class SPassIrisDialog extends Dialog implements View.OnClickListener {
    private static final String CLASS_NAME = SPassIrisDialog.class.getSimpleName();

    /**
     * Callback run when the user cancels; the dialog itself does not dismiss or stop
     * identification here.
     */
    public interface setOnCloseIrisListener {
        void onClickClose();
    }

    private Context mContext;
    private IrisManager mIrisManager;
    private View mViewIrisView;
    private Button mBtnIrisCancel;
    private TextView mTvIrisHelpMsg;

    private IrisManager.IrisAuthenticateListener mIrisAuthenticateListener;
    /**
     * Stays null until onClickCloseIrisListener is called, and a cancel tap before that throws a
     * NullPointerException.
     */
    private setOnCloseIrisListener mSetOnCloseIrisListener;

    public SPassIrisDialog(Context context, IrisManager irisManager, IrisManager.IrisAuthenticateListener irisAuthenticateListener, int themeResId) {
        super(context, themeResId);
        OnePassLogger.d(CLASS_NAME, "SPassIrisDialog", DeregisterResponse2.decodeText(""));
        this.mContext = context;
        this.mIrisManager = irisManager;
        this.mIrisAuthenticateListener = irisAuthenticateListener;
        OnePassLogger.d(CLASS_NAME, "SPassIrisDialog",  RegisterOut.decryptString(""));
    }

    /**
     * Makes the preview span the full screen width in pixels, with the given height. It reads the
     * view's existing layout params, so the view must already be attached to the inflated layout.
     */
    private void setIrisPreviewHeight(int irisViewHeight) {
        OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), RegisterOut.decryptString(""));
        OnePassLogger.i(CLASS_NAME, DeregisterResponse2.decodeText(""), new StringBuilder().insert(0, RegisterOut.decryptString("")).append(irisViewHeight).toString());
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        ViewGroup.LayoutParams layoutParams = mViewIrisView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = irisViewHeight;
        mViewIrisView.setLayoutParams(layoutParams);
        OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), RegisterOut.decryptString(""));
    }

    /**
     * Resolves a resource by name and type in the app's own package through getIdentifier, which
     * returns 0 when no such resource exists. Callers then get 0, and passing that to findViewById
     * or setContentView fails.
     */
    public int getResourceId(String pVariableName, String pResourcename) {
        int id = 0;
        id = mContext.getResources().getIdentifier(pResourcename, pVariableName, mContext.getPackageName());
        return id;
    }

    @Override
    public void onClick(View view) {
        // The id is looked up again on every click and compared with the tapped view's id, so only
        // the cancel button triggers the close callback.
        if (view.getId() == getResourceId(DeregisterResponse2.decodeText(""), RegisterOut.decryptString(""))) {
            mSetOnCloseIrisListener.onClickClose();
        }
    }

    public void onClickCancel(View view) {
        mSetOnCloseIrisListener.onClickClose();
    }

    public void onClickCloseIrisListener(setOnCloseIrisListener pListener) {
        mSetOnCloseIrisListener = pListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), RegisterOut.decryptString(""));

        // Must come before setContentView, because the window rejects feature requests once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // Dimming is requested but set to 0, so content behind the dialog stays undimmed.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.0f;
        this.getWindow().setAttributes(lpWindow);

        setContentView(getResourceId(DeregisterResponse2.decodeText(""), RegisterOut.decryptString("")));

        // The light status bar setting comes from the shared UI design singleton, so the system
        // bar icons match the host app's theme.
        boolean ischnagedStatusbar = OPUIDesign.getInstance().getLightStatusBar();
        OnePassLogger.i(CLASS_NAME, DeregisterResponse2.decodeText(""), new StringBuilder().insert(0, RegisterOut.decryptString("")).append(ischnagedStatusbar).toString());

        if( ischnagedStatusbar ) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        mBtnIrisCancel = (Button) findViewById(getResourceId(DeregisterResponse2.decodeText(""), RegisterOut.decryptString("")));
        // The preview is found as an ImageView but held as a plain View, since the sizing and
        // startIdentify only need a View.
        mViewIrisView = (ImageView ) findViewById(getResourceId(DeregisterResponse2.decodeText(""), RegisterOut.decryptString("")));
        mTvIrisHelpMsg = (TextView) findViewById(getResourceId(DeregisterResponse2.decodeText(""), RegisterOut.decryptString("")));
        // Without an iris manager, the preview keeps its layout size and identification never
        // starts, but the dialog still shows.
        if(mIrisManager != null) {
            setIrisPreviewHeight(mIrisManager.getMinimumIrisViewSize().getHeight());
        }

        mBtnIrisCancel.setOnClickListener(this);
        if(mIrisManager != null) {
            // Starts only after the preview has been sized, so the manager draws into a view at
            // least its minimum height.
            mIrisManager.startIdentify(mViewIrisView, mIrisAuthenticateListener);
        }

        OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), RegisterOut.decryptString(""));
    }

    /**
     * mTvIrisHelpMsg is null until onCreate has run, so calling this earlier throws.
     */
    public void setIrisGuideText(CharSequence pText) {
        mTvIrisHelpMsg.setText(pText);
    }

    @Override
    public void show() {
        super.show();
        OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), RegisterOut.decryptString(""));
        OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), RegisterOut.decryptString(""));

    }

}
