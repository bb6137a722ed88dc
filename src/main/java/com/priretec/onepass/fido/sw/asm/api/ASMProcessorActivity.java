/*
 * Takes requests from a FIDO client as a Bundle, sends each one to a handler chosen by its request
 * type, and returns the reply through a handler supplied by the caller. process registers a
 * lifecycle observer and adds the BouncyCastle provider if it is missing. It then opens both
 * database helpers, installs authenticator data if none is found, and passes the request to
 * dispatchRequest, which keeps one handler in m_handler. That handler receives this object, so it
 * can open the user-name or transaction-confirmation dialogs and can end the request. The dialog
 * buttons and the ResultReceiver send their outcome back to m_handler as Messages. Every
 * asynchronous reply goes through responseToFidoClient, which releases state and posts once to the
 * handler set by setFidoClientResponseHandler, so that setter must be called before process.
 */
package com.priretec.onepass.fido.sw.asm.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.lifecycle.IOPLifeCycleListener;
import com.priretec.onepass.common.lifecycle.OPLifeCycle;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.api.OMSManager;
import com.priretec.onepass.oms.api.OMSPinDesign;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMDeregisterHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMGetInfoHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMGetRegistrationsHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMOpenSettingsHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.priretec.onepass.oms.asm.command.ASMRequest;
import com.priretec.onepass.oms.asm.command.ASMResponse;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.oms.asm.install.AuthenticatorDataInstaller;
import com.priretec.onepass.oms.asm.install.AuthenticatorInstaller;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.common.StringDecoder;
import com.priretec.onepass.oms.deregister.UserNameKeyHandle;
import com.priretec.onepass.oms.authdb.AuthDBHelper;

import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Implements the lifecycle listener so that onStopBackground is called once process has registered
 * mOPLifeCycle as an observer.
 */
public class ASMProcessorActivity implements IOPLifeCycleListener {
    private static final String CLASS_NAME = "ASMProcessorActivity";
    /**
     * Static, so it is shared by every instance; process and getInfo overwrite it from each
     * request, and null means the request carried no list.
     */
    public static String[] ALLOWED_AAID_LIST = null;
    /**
     * The only result code that onReceiveResult acts on; results with any other code are ignored.
     */
    public static int DIALOG_RESULT = 100;
    AsmDbHelper m_asmDbHelper;
    AuthDBHelper m_authDbHelper;
    /**
     * The single active request handler; dispatchRequest replaces it and release clears it to
     * null.
     */
    Handler m_handler;
    String m_requestType;
    /**
     * Used for exactly one reply: responseToFidoClient nulls it after sending, so it has to be set
     * again before the next request is processed.
     */
    private OPHandler m_handlerFidoClientResponse = null;
    /**
     * Becomes msg.what of the reply, so the client's handler can match the reply to its request;
     * it stays -1 until process sets it.
     */
    private int m_requestCode = -1;
    private Context m_context;

    /**
     * Shared by both transaction-confirmation dialogs; it holds whichever dialog was opened last,
     * and the button listeners dismiss that one.
     */
    private Dialog m_dlg_confirm_tc;

    private TextView m_txt_tc;
    private ImageView m_image_tc;

    /**
     * Index of the chosen entry in the user-name dialog; it is reset to 0 on each open to match
     * the preselected item.
     */
    private int m_selected_UserName;

    private OPLifeCycle mOPLifeCycle = null;

    /**
     * Created with a null Handler, so onReceiveResult runs on whatever thread delivers the result
     * instead of being posted to a looper.
     */
    private ResultReceiver resultReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            OnePassLogger.d(CLASS_NAME, OMSManager.decodeString(""), StringDecoder.decode(""));

            OnePassLogger.i(CLASS_NAME, OMSManager.decodeString(""), StringDecoder.decode("") + resultCode);
            OnePassLogger.i(CLASS_NAME, OMSManager.decodeString(""), StringDecoder.decode("") + resultData);

            // The Message is built only for DIALOG_RESULT; msg.what is copied from the handler's
            // current stage, so the handler re-enters the stage that opened the dialog. If the
            // handler is none of the three listed types, what keeps its default of 0.
            if (resultCode == DIALOG_RESULT) {
                Message msg = Message.obtain();
                if (m_handler instanceof ASMRegisterHandler) {
                    msg.what = ((ASMRegisterHandler) m_handler).getCurrentStage();
                } else if (m_handler instanceof ASMAuthenticateHandler) {
                    msg.what = ((ASMAuthenticateHandler) m_handler).getCurrentStage();

                } else if (m_handler instanceof ASMDeregisterHandler) {
                    msg.what = ((ASMDeregisterHandler) m_handler).getCurrentStage();
                }
                // The dialog's payload arrives nested under the "data" key of resultData, and only
                // that inner Bundle is forwarded.
                msg.setData(resultData.getBundle("data"));
                if (m_handler != null) {
                    m_handler.sendMessage(msg);
                } else {
                    OnePassLogger.d(CLASS_NAME, OMSManager.decodeString(""), StringDecoder.decode(""));
                }
                // The receiver is dropped after one dialog result has been delivered, so each
                // receiver serves a single dialog.
                resultReceiver = null;
            }

            OnePassLogger.d(CLASS_NAME, OMSManager.decodeString(""), StringDecoder.decode(""));
        }
    };

    /**
     * Only writes log entries; the context, database helpers and handlers are all supplied later
     * by process, getInfo or setContext.
     */
    public ASMProcessorActivity() {
        OnePassLogger.d(CLASS_NAME, "ASMProcessorActivity", OPBase64URLHelper.decodeString(""));
        OnePassLogger.i(CLASS_NAME, "ASMProcessorActivity", OPBase64URLHelper.decodeString(""));
        OnePassLogger.i(CLASS_NAME, "ASMProcessorActivity", OPBase64URLHelper.decodeString(""));
        OnePassLogger.d(CLASS_NAME, "ASMProcessorActivity", OPBase64URLHelper.decodeString(""));
    }

    /**
     * Adds the spongycastle provider only when the provider lookup returns null, so repeated
     * requests add it at most once.
     */
    private void checkBouncyCastleProvider() {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
        if (Security.getProvider("") == null) {
            OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
            Security.addProvider(new BouncyCastleProvider());
        }

        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
    }

    /**
     * Reads the request JSON from "message" and the optional additional-info JSON, then starts the
     * matching handler. Register, Authenticate and Deregister receive the context and additional
     * info and start at startStage. GetInfo, GetRegistrations and OpenSettings are started by
     * sending an empty message with what 1. A request that cannot be parsed and an unknown type
     * both reply with status 1.
     */
    private void dispatchRequest(Bundle bundle) {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
        final String requestMessage = bundle.getString("message");
        final String requestType = getRequestType(requestMessage);
        AdditionalInfoContext additionalInfoContext = null;
        // Additional info is parsed only when its key is present; otherwise the staged handlers
        // receive null.
        if (bundle.getString(OPBase64URLHelper.decodeString("")) != null) {
            additionalInfoContext = AdditionalInfoContext.fromJSON(bundle.getString(OPBase64URLHelper.decodeString("")));
        }

        if (requestType == null) {
            OnePassLogger.e(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));

            returnErrorResponse(1);
            return;
        }

        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("") + requestType);
        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("") + requestMessage);

        // Types are compared with equalsIgnoreCase, so "register" and "REGISTER" both select the
        // Register branch.
        if (requestType.equalsIgnoreCase("GetInfo")) {
            m_handler = new ASMGetInfoHandler(m_context, requestMessage, m_asmDbHelper);
            m_handler.sendEmptyMessage(1);

        } else if (requestType.equalsIgnoreCase("Register")) {
            // The handler receives this object, which lets it open the dialogs below and finish
            // the request through responseToFidoClient or the returnXxx helpers.
            m_handler = new ASMRegisterHandler(this, requestMessage, m_asmDbHelper, m_authDbHelper);
            ((ASMRegisterHandler) m_handler).setContext(m_context);
            ((ASMRegisterHandler) m_handler).setAdditionalInfo(additionalInfoContext);
            ((ASMRegisterHandler) m_handler).startStage();

        } else if (requestType.equalsIgnoreCase("Authenticate")) {
            m_handler = new ASMAuthenticateHandler(this, requestMessage, m_asmDbHelper, m_authDbHelper);
            ((ASMAuthenticateHandler) m_handler).setContext(m_context);
            ((ASMAuthenticateHandler) m_handler).setAdditionalInfo(additionalInfoContext);
            ((ASMAuthenticateHandler) m_handler).startStage();

        } else if (requestType.equalsIgnoreCase("Deregister")) {
            m_handler = new ASMDeregisterHandler(this, requestMessage, m_asmDbHelper, m_authDbHelper);
            ((ASMDeregisterHandler) m_handler).setContext(m_context);
            ((ASMDeregisterHandler) m_handler).setAdditionalInfo(additionalInfoContext);
            ((ASMDeregisterHandler) m_handler).startStage();

        } else if (requestType.equalsIgnoreCase("GetRegistrations")) {
            m_handler = new ASMGetRegistrationsHandler(this, requestMessage, m_asmDbHelper);
            ((ASMGetRegistrationsHandler) m_handler).setContext(m_context);
            ((ASMGetRegistrationsHandler) m_handler).sendEmptyMessage(1);

        } else if (requestType.equalsIgnoreCase("OpenSettings")) {
            m_handler = new ASMOpenSettingsHandler(this, requestMessage, m_asmDbHelper);
            ((ASMOpenSettingsHandler) m_handler).setContext(m_context);
            ((ASMOpenSettingsHandler) m_handler).sendEmptyMessage(1);

        } else {
            returnErrorResponse(1);

        }
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));


    }

    /**
     * Any exception from parseRequest is caught and turned into null, the same result as a null
     * parse, so the caller handles both cases as one bad request.
     */
    private String getRequestType(String message) {
        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("") + message);
        ASMRequest req = null;
        try {
            req = ASMRequest.parseRequest(message);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("") + e.getMessage());

            return null;
        }

        if (req == null) {
            OnePassLogger.w(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
            return null;
        }

        String ret = req.getRequestType();

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));

        return ret;
    }

    /**
     * Gets both database helpers through getInstance and returns false if either one is null;
     * process then sends the DB error reply instead of handling the request.
     */
    private boolean initASM() {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
        m_asmDbHelper = AsmDbHelper.getInstance(m_context);
        m_authDbHelper = AuthDBHelper.getInstance(m_context);

        if (m_asmDbHelper == null || m_authDbHelper == null) {
            OnePassLogger.w(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
            OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));

            return false;
        }

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));

        return true;
    }

    /**
     * Treats any non-null result from loadAllAuthenticators as already installed, so an empty
     * non-null list also skips installation. Otherwise it installs the authenticators, then their
     * data, then refreshes the ASM digest and seeds the configs.
     */
    private void installAuthenticatorIfNot(Context context) {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));

        if (m_authDbHelper.loadAllAuthenticators() != null) {
            OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));

            // already installed

        } else {
            // install new one

            AuthenticatorInstaller.install(context);
            AuthenticatorDataInstaller.install(context);

            m_asmDbHelper.refreshDigest();
            m_authDbHelper.seedConfigs();
        }

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
    }

    /**
     * Calls release on the handler only for the four listed types; GetRegistrations and
     * OpenSettings handlers are simply dropped. It also removes the lifecycle observer and clears
     * the handler and context, so getResourceId and the dialogs need a new context before they are
     * used again.
     */
    private void release() {
        OnePassLogger.d(CLASS_NAME, "release", OPBase64URLHelper.decodeString(""));

        if (m_handler != null) {
            if (m_handler instanceof ASMRegisterHandler) {
                ((ASMRegisterHandler) m_handler).release();

            } else if (m_handler instanceof ASMAuthenticateHandler) {
                ((ASMAuthenticateHandler) m_handler).release();

            } else if (m_handler instanceof ASMDeregisterHandler) {
                ((ASMDeregisterHandler) m_handler).release();

            } else if (m_handler instanceof ASMGetInfoHandler) {
                ((ASMGetInfoHandler) m_handler).release();
            }
        }

        if (mOPLifeCycle != null) {
            mOPLifeCycle.removeObserver();
        }

        m_handler = null;
        m_context = null;

        OnePassLogger.d(CLASS_NAME, "release", OPBase64URLHelper.decodeString(""));
    }

    /**
     * Replies with status code 200242 and result code -1; process calls it when initASM fails.
     */
    private void returnDBErrorResponse() {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));

        ASMResponse asmResponse = new ASMResponse();
        asmResponse.setStatusCode(200242);
        // toJson18 serializes the response, and that JSON is what the client reads from the
        // "message" key.
        String getInfoResponse = asmResponse.toJson18();

        Intent intent = new Intent();
        intent.putExtra("message", getInfoResponse);

        Bundle bundle = new Bundle();
        bundle.putString("message", getInfoResponse);
        responseToFidoClient(bundle, -1);

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
    }

    /**
     * Uses err directly as the status code; this class passes 1 for requests that cannot be parsed
     * or have an unknown type.
     */
    private void returnErrorResponse(int err) {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("") + err);

        ASMResponse asmResponse = new ASMResponse();
        asmResponse.setStatusCode(err);
        String getInfoResponse = asmResponse.toJson18();

        Intent intent = new Intent();
        intent.putExtra("message", getInfoResponse);

        Bundle bundle = new Bundle();
        bundle.putString("message", getInfoResponse);
        responseToFidoClient(bundle, -1);

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
    }

    /**
     * Decodes the whole byte array at full size because inSampleSize is 1. If the bytes are not a
     * decodable image, decodeByteArray returns null and the drawable wraps a null bitmap. A null
     * buffer throws at buffer.length.
     */
    public static BitmapDrawable toBitmapDrawable(Resources resources, byte[] buffer) {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, op);
        BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
        return drawable;
    }

    /**
     * Handles GetInfo synchronously and returns the handler's Intent directly, without going
     * through the client response handler or the lifecycle observer.
     */
    public Intent getInfo(Context context, Intent i) {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));

        // The AAID list comes from an optional extra; if the extra is absent, the static list is
        // cleared so a list from an earlier request is not reused.
        if (i.hasExtra(OPBase64URLHelper.decodeString(""))) {
            ALLOWED_AAID_LIST = i.getStringArrayExtra(OPBase64URLHelper.decodeString(""));
        } else {
            ALLOWED_AAID_LIST = null;
        }

        m_context = context;
        initASM();

        final String message = i.getStringExtra("message");

        ASMGetInfoHandler processor = new ASMGetInfoHandler(context, message, m_asmDbHelper);

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
        return processor.getInfo();
    }

    /**
     * Handles GetRegistrations synchronously, using whatever m_asmDbHelper an earlier process or
     * getInfo call set.
     */
    public Intent getRegistrations(Context context, Intent i) {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));

        final String message = i.getStringExtra("message");

        ASMGetRegistrationsHandler processor = new ASMGetRegistrationsHandler(this, message, m_asmDbHelper);
        processor.setContext(context);

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
        return processor.getRegistrations(i);
    }

    /**
     * Looks up a resource by name and type in the context's own package; Resources.getIdentifier
     * returns 0 when no resource matches. m_context must be non-null.
     */
    public int getResourceId(String category, String resourceName) {
        return m_context.getResources().getIdentifier(resourceName, category, m_context.getPackageName());
    }

    /**
     * Writes the receiver into a Parcel and reads it back to get a binder-backed copy that can be
     * passed to another component. A send on the copy reaches onReceiveResult of the original
     * field. The parcel is recycled once the copy exists.
     */
    public ResultReceiver getResultReceiver() {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));

        Parcel parcel = Parcel.obtain();
        resultReceiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ResultReceiver receiverForSending = ResultReceiver.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
        return receiverForSending;
    }

    /**
     * Always removes the lifecycle observer, but releases the handler and context only when the
     * custom PIN view is disabled, so with a custom view the pending request survives a move to
     * the background.
     */
    @Override
    public void onStopBackground(boolean isKilled) {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));

        if (mOPLifeCycle != null) {
            mOPLifeCycle.removeObserver();
        }

        if (!OMSPinDesign.getInstance().isEnableCustomView()) {
            release();
        }

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
    }

    /**
     * Lists the user names in a single-choice dialog that cannot be cancelled. OK sends what 11
     * with userconfirm and the chosen index, and Cancel sends what 11 with usercancel. m_handler
     * is cast to ASMAuthenticateHandler, so this dialog belongs to an authenticate request.
     */
    public void openSelectUserNameDialog(UserNameKeyHandle[] userNames) {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
        final String[] userNameArr = new String[userNames.length];

        for (int i = 0; i < userNames.length; i++) {
            // Each user name is converted into a String so it can be shown as a list item.
            userNameArr[i] = new String(userNames[i].getUserName());
        }

        // With three names, tapping the second sets the index to 1; if the user presses OK without
        // tapping, usernameindex is 0, matching the item checked by default.
        m_selected_UserName = 0;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_context);
        alertDialog.setIcon(getResourceId(OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("")));
        alertDialog.setTitle(OPBase64URLHelper.decodeString(""));
        alertDialog.setCancelable(false);

        // Selection only updates m_selected_UserName; nothing is sent to the handler until a
        // button is pressed.
        alertDialog.setSingleChoiceItems(userNameArr, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_selected_UserName = which;
            }
        });
        alertDialog.setPositiveButton(OPBase64URLHelper.decodeString(""), new DialogInterface.OnClickListener() {    // 확인 버튼 이벤트 처리 부분
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
                Message msg = handler.obtainMessage();
                msg.what = 11; // user name selection result
                Bundle data = new Bundle();
                data.putBoolean("userconfirm", true);
                data.putInt("usernameindex", m_selected_UserName);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        });
        alertDialog.setNegativeButton(OPBase64URLHelper.decodeString(""), new DialogInterface.OnClickListener() {    // 취소 버튼 이벤트 처리 부분
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
                Message msg = handler.obtainMessage();
                msg.what = 11; // user name selection result
                Bundle data = new Bundle();
                data.putBoolean("usercancel", true);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
    }

    /**
     * Shows the transaction text in a dialog that cannot be cancelled, so the handler always gets
     * exactly one what-6 answer. userconfirm is true for the yes button and false for no, and both
     * buttons dismiss the dialog.
     */
    public void openTransactionContentConfirmDialog(String content) {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("") + content);

        // The theme, title, layout and view ids are all looked up by name through getResourceId.
        m_dlg_confirm_tc = new Dialog(m_context, getResourceId(OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("")));
        m_dlg_confirm_tc.setTitle(getResourceId(OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("")));
        m_dlg_confirm_tc.setCancelable(false);
        m_dlg_confirm_tc.setContentView(getResourceId(OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("")));

        m_txt_tc = (TextView) m_dlg_confirm_tc.findViewById(getResourceId(OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("")));
        m_txt_tc.setText(content);

        Button yes = (Button) m_dlg_confirm_tc.findViewById(getResourceId(OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("")));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
                Message msg = handler.obtainMessage();
                msg.what = 6; // transaction confirmation result
                Bundle data = new Bundle();
                data.putBoolean("userconfirm", true);
                msg.setData(data);
                handler.sendMessage(msg);
                m_dlg_confirm_tc.dismiss();
            }
        });

        Button no = (Button) m_dlg_confirm_tc.findViewById(getResourceId(OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("")));
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
                Message msg = handler.obtainMessage();
                msg.what = 6; // transaction confirmation result
                Bundle data = new Bundle();
                data.putBoolean("userconfirm", false);
                msg.setData(data);
                handler.sendMessage(msg);
                m_dlg_confirm_tc.dismiss();
            }
        });

        m_dlg_confirm_tc.show();

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
    }

    /**
     * Works like the text version, but decodes the PNG bytes into the image view and makes it
     * visible; the button replies are the same what-6 messages.
     */
    public void openTransactionImageConfirmDialog(byte[] png) {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));

        m_dlg_confirm_tc = new Dialog(m_context, getResourceId(OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("")));
        m_dlg_confirm_tc.setTitle(getResourceId(OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("")));
        m_dlg_confirm_tc.setCancelable(false);
        m_dlg_confirm_tc.setContentView(getResourceId(OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("")));

        m_image_tc = (ImageView) m_dlg_confirm_tc.findViewById(getResourceId(OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("")));
        // toBitmapDrawable decodes the bytes at full size, so the image is shown without scaling.
        m_image_tc.setImageDrawable(toBitmapDrawable(m_context.getResources(), png));

        m_image_tc.setVisibility(View.VISIBLE);

        Button yes = (Button) m_dlg_confirm_tc.findViewById(getResourceId(OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("")));
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
                Message msg = handler.obtainMessage();
                msg.what = 6; // transaction confirmation result
                Bundle data = new Bundle();
                data.putBoolean("userconfirm", true);
                msg.setData(data);
                handler.sendMessage(msg);
                m_dlg_confirm_tc.dismiss();
            }
        });

        Button no = (Button) m_dlg_confirm_tc.findViewById(getResourceId(OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("")));
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
                Message msg = handler.obtainMessage();
                msg.what = 6; // transaction confirmation result
                Bundle data = new Bundle();
                data.putBoolean("userconfirm", false);
                msg.setData(data);
                handler.sendMessage(msg);
                m_dlg_confirm_tc.dismiss();
            }
        });

        m_dlg_confirm_tc.show();

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
    }

    /**
     * The order matters: the AAID list, request code and context are stored first because
     * dispatchRequest and the handlers read them. The observer is registered before any work
     * begins, and the provider and databases must be ready before installation and dispatch. Only
     * a false from initASM leads to the DB error reply.
     */
    public void process(Bundle bundle, int requestCode, Context context) {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("") + requestCode);

        // Read without a key check; an absent key yields null, which clears any list left from an
        // earlier request.
        ALLOWED_AAID_LIST = bundle.getStringArray(OPBase64URLHelper.decodeString(""));

        m_requestCode = requestCode;
        m_context = context;

        // Registering here makes onStopBackground fire if the app goes to the background while
        // this request is still running.
        mOPLifeCycle = new OPLifeCycle(this);
        mOPLifeCycle.addObserver();

        checkBouncyCastleProvider();

        // asm을 초기화 합니다.
        if (initASM()) {
            // authenticator가 없으면 자동설치 합니다.
            installAuthenticatorIfNot(m_context);

            // accept request from fido client, request들을 적절한 핸들러에서 처리
            dispatchRequest(bundle);

        } else {
            // db operation error
            // return db error to fido client
            returnDBErrorResponse();
        }
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
    }

    /**
     * release runs before the message is sent, so the handler, observer and context are already
     * cleared when the client receives the reply. For request code 7 and an error of 1, the client
     * gets what 7 and a bundle holding the status-1 JSON under "message" plus resultCode -1.
     */
    public void responseToFidoClient(Bundle bundle, int resultCode) {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("") + bundle);
        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString("") + resultCode);

        release();
        Message msg = new Message();
        // The result code travels inside the reply bundle, because msg.what is already used for
        // the request code.
        bundle.putInt("resultCode", resultCode);
        msg.setData(bundle);
        msg.what = m_requestCode;
        m_handlerFidoClientResponse.sendMessage(msg);
        m_handlerFidoClientResponse = null;

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
    }

    /**
     * Lets handlers end the request with the generic status 1.
     */
    public void returnErrorResponseFromHelper() {
        returnErrorResponse(1);
    }

    /**
     * Lets handlers end the request with their own status code.
     */
    public void returnErrorResponseFromHelper(int err) {
        returnErrorResponse(err);
    }

    /**
     * Success reply: status code 0 with result code -1, sent through the same path as the error
     * replies.
     */
    public void returnNormalResponse() {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));

        ASMResponse asmResponse = new ASMResponse();
        asmResponse.setStatusCode(0);
        String getInfoResponse = asmResponse.toJson18();

        Intent intent = new Intent();
        intent.putExtra("message", getInfoResponse);

        Bundle bundle = new Bundle();
        bundle.putString("message", getInfoResponse);
        responseToFidoClient(bundle, -1);

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), OPBase64URLHelper.decodeString(""));
    }


    /**
     * Needed before getResourceId or the dialogs can run when the context was not set by process
     * or getInfo, or was cleared by release.
     */
    public void setContext(Context ctx) {
        m_context = ctx;
    }

    /**
     * Must be set before process, because responseToFidoClient sends to this handler and then
     * clears it.
     */
    public void setFidoClientResponseHandler(OPHandler handler) {
        m_handlerFidoClientResponse = handler;
    }
}
