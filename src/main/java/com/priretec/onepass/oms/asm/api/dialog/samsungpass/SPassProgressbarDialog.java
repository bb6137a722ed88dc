/*
 * Shows a borderless, undimmed progress dialog whose layout is looked up by name at runtime.
 * Unlike the iris dialog, all window setup runs in the constructor, so the dialog is fully
 * configured as soon as it is built. It has no behavior of its own beyond that setup.
 */
package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.common.util.OPBase64URLHelper;

public class SPassProgressbarDialog extends Dialog {
    private static final String CLASS_NAME = SPassProgressbarDialog.class.getSimpleName();

    private Context mContext;

    public SPassProgressbarDialog(Context context, int themeResId) {
        super(context, themeResId);
        OnePassLogger.d(CLASS_NAME, CLASS_NAME, OPBase64URLHelper.decodeText(""));

        // Must be assigned before setContentView below, because getResourceId reads mContext and
        // would throw a NullPointerException otherwise.
        this.mContext = context;

        // Must come before setContentView, because the window rejects feature requests once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // Requests dimming with an amount of 0, leaving the screen behind fully visible.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.0f;
        this.getWindow().setAttributes(lpWindow);

        setContentView(getResourceId(ByteCodec.decodeText(""), OPBase64URLHelper.decodeText("")));

        // Follows the shared UI design setting, so the status bar icons match the rest of the app.
        boolean ischnagedStatusbar = OPUIDesign.getInstance().getLightStatusBar();
        OnePassLogger.i(CLASS_NAME, CLASS_NAME, new StringBuilder().insert(0, ByteCodec.decodeText("")).append(ischnagedStatusbar).toString());

        if( ischnagedStatusbar ) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        OnePassLogger.d(CLASS_NAME, CLASS_NAME, OPBase64URLHelper.decodeText(""));
    }

    /**
     * Returns 0 when the named resource is not in the app package, and setContentView then fails
     * with that id.
     */
    public int getResourceId(String pVariableName, String pResourcename) {
        int id = 0;
        id = mContext.getResources().getIdentifier(pResourcename, pVariableName, mContext.getPackageName());
        return id;
    }


}
