/*
 * Shows the authenticators that a pending UAF registration or authentication can use, lets the
 * user pick one, and reports the outcome to the caller through a ResultReceiver carried in the
 * launching intent. onCreate loads the grouped authenticators from UAFProcessor. With exactly one
 * group, it sends requests for that group's authenticators straight through ASMRequester;
 * otherwise initView and buildAuthenticatorButtons draw a grid of toggle buttons, one per entry of
 * the shared AuthenticatorTypeList. A checked button holds the chosen AuthenticatorInfo on a keyed
 * view tag, and submitSelection collects those into an AAID list that it sends with RESULT_OK.
 * Every failure goes through failWithError, which resets ASMManager and UAFProcessor state, sends
 * an error bundle with RESULT_CANCELED and finishes the activity.
 */
package com.priretec.onepass.fido.client.asm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.res.ResourcesCompat;

import com.priretec.onepass.common.StringDecoder;
import com.priretec.onepass.activity.OPBaseActivity;
import com.priretec.onepass.common.OnePassAlertDialog;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.config.ServerConfig;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.fido.client.asm.process.ASMManager;
import com.priretec.onepass.fido.client.asm.process.ASMRequester;
import com.priretec.onepass.fido.client.asm.protocol.StatusCode;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.exception.ErrorCode;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.metadata.Registry;
import com.priretec.onepass.fido.uaf.metadata.VerificationMethodDescriptor;
import com.priretec.onepass.fido.uaf.processor.RegReq;
import com.priretec.onepass.fido.uaf.protocol.AAIDList;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.onepass.fido.uaf.protocol.MatchCriteria;
import com.priretec.onepass.fido.uaf.protocol.Policy;
import com.priretec.onepass.fido.uaf.protocol.RegistrationRequest;
import com.priretec.onepass.struct.AuthenticatorListItems;
import com.priretec.onepass.struct.AuthenticatorTypeList;

import java.util.ArrayList;

/**
 * A class to manage the ui of Authenticator choice.
 */
public class AsmListActivity extends OPBaseActivity implements View.OnClickListener {

    private final static String CLASS_NAME = "AsmListActivity";

    public static final String DATA = "DATA";
    public static final String ERRORCODE = "ERRORCODE";
    public static final String ERRORMSG = "ERRORMSG";
    /**
     * RESULT is the bundle key under which submitSelection stores Activity.RESULT_OK next to the
     * list of chosen AAIDs.
     */
    public static final String RESULT = "RESULT";

    /**
     * Set in onPause and cleared in onResume. While it is true, initView returns without
     * rebuilding, so an orientation change delivered while paused keeps the old views.
     */
    private boolean isPaused = false;
    /**
     * Read from the launching intent in onCreate. Only "Reg" and "Auth" lead to requests or a
     * result; any other value ends in error 209020 once a selection is processed.
     */
    private String uafType;
    /**
     * Receives every outcome: the AAID list with RESULT_OK on success, or an error bundle with
     * RESULT_CANCELED. onCreate reads it before any path that can report, and onDestroy sets it to
     * null.
     */
    private ResultReceiver mResultReceiver = null;

    /**
     * Groups of authenticators as returned by UAFProcessor.getSelected(). When loading fails it is
     * never assigned and stays null, which makes initView return early.
     */
    private AuthenticatorInfo[][] arrAuthenticatorInfo;
    /**
     * Records each authenticator handed on for registration or authentication, in call order. Its
     * length is the total number of slots across all groups, counted in applySystemBarStyle, and
     * indexSendAAID is the next free slot, so one activity instance can record at most that many
     * additions.
     */
    private AuthenticatorInfo[] arrSendAAID;
    private int indexSendAAID = 0;

    static final String HeaderPrefix = "Choice ";
    static ExpandableListView expListView;
    /**
     * Toggle buttons of the current grid, replaced on each buildAuthenticatorButtons call. It is
     * null until the grid is first built and again after onDestroy, a case uncheckOthers checks
     * for.
     */
    ArrayList<ToggleButton> listTypeButton;

    /**
     * Number of groups found by the last applySystemBarStyle call, or zero when loading failed.
     * Being static, it is shared by every instance of the activity.
     */
    static int uiheaders;

    public final static String uiUAFType = "";
    public final static String uiUAFAppID = "";

    // load the selectable authenticators; returns the number of groups, or -1 on failure
    private int applySystemBarStyle()
    {
        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

        int errCode = -1;
        uiheaders = 0;

        // The loaded groups are used only when the array is both non-null and non-empty; anything
        // else falls through to choosing an error code.
        if (UAFProcessor.getSelected() != null
                && UAFProcessor.getSelected().length != 0) {
            arrAuthenticatorInfo = UAFProcessor.getSelected();
            uiheaders = arrAuthenticatorInfo.length;

            // Counts every slot, null ones included, to size arrSendAAID. For example, groups of 2
            // and 3 authenticators give 5 slots.
            int maxAuths = 0;
            for (AuthenticatorInfo[] r: arrAuthenticatorInfo) {
                for (AuthenticatorInfo a: r) {
                    maxAuths++;
                }
            }

            arrSendAAID = new AuthenticatorInfo[maxAuths];

            OnePassLogger.i(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode("") + uiheaders);
            OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

            // Returning the group count lets onCreate skip the chooser when there is exactly one
            // group.
            return uiheaders;
        }

        // Without a selection, only a registration whose policy lists at least one match criterion
        // gets 209008. Every other case gets 209005: a missing request, a missing policy, null or
        // empty criteria, or any type other than "Reg".
        if (uafType.equals("Reg") == true) {
            RegistrationRequest obj = UAFProcessor.getRegReq();

            if (obj != null) {
                Policy policy = obj.getPolicy();

                if (policy != null) {
                    ArrayList<MatchCriteria> match = policy.getMatchCriteria();

                    if (match != null && match.size() > 0) {
                        OnePassLogger
                                .e(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

                        errCode = 209008;
                    } else {
                        errCode = 209005;
                    }
                } else {
                    errCode = 209005;
                }
            } else {
                errCode = 209005;
            }
        } else {
            errCode = 209005;
        }

        // failWithError has already reported and finished the activity. The -1 sends onCreate to
        // initView, which returns at once because arrAuthenticatorInfo was never set.
        failWithError(errCode);
        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

        return -1;
    }

    // send result. This makes activity finished.
    private void sendResult(Bundle data) {
        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

        OnePassLogger.i(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode("") + data);

        mResultReceiver.send(RESULT_CANCELED, data);
        finish();

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
    }

    private void sendErrorResult(int errCode) {
        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

        OnePassLogger.i(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode("") + errCode);

        // The error bundle carries the flow type and the numeric code under fixed keys. The
        // activity finishes right after sending it.
        Bundle data = new Bundle();
        data.putString("UAFIntentType", uafType);
        data.putInt("errorCode", errCode);

        mResultReceiver.send(RESULT_CANCELED, data);
        finish();

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
    }

    // fail with error code
    private void failWithError(int errCode) {
        OnePassLogger.d(AsmListActivity.class.getSimpleName(), AAIDList.xorDecode(""), RegReq.xorDecode(""));
        OnePassLogger.i(AsmListActivity.class.getSimpleName(), AAIDList.xorDecode(""), RegReq.xorDecode("")
                + errCode);

        // Both processor states are cleared before the error bundle is handed to the receiver and
        // the activity finishes.
        ASMManager.resetState();
        UAFProcessor.clearState();
        sendErrorResult(errCode);

        OnePassLogger.d(AsmListActivity.class.getSimpleName(), AAIDList.xorDecode(""), RegReq.xorDecode(""));
    }

    // callback when selection done
    private void onSelectionDone() {

    }

    private void trySubmitSelection() {
        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

        // Turns a UAFException from submitSelection into an error result carrying the exception's
        // own code. The toggle handlers use it when SessionState.isEnabled() lets a single tap
        // submit.
        try {
            submitSelection();
        } catch (UAFException ex) {
            failWithError(ex.getExceptionCode());
            OnePassLogger.e(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode("")
                    + ex.getMessage());
        }

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
    }

    // submit selection to processor
    private void submitSelection() throws UAFException {
        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

        getIntent().getExtras().getString("");

        RaonUtil.endTiming(RegReq.xorDecode(""));
        RaonUtil.startTiming(AAIDList.xorDecode(""));

        Bundle data = new Bundle();
        ArrayList<String> result = new ArrayList<String>();

        int cnt_selected = 0;

        // Walks the buttons in grid order and counts only checked ones. After each tap,
        // uncheckOthers leaves at most one checked.
        for (int indexBT = 0; indexBT < listTypeButton.size(); indexBT++) {
            ToggleButton editAuth = listTypeButton.get(indexBT);
            if (editAuth.isChecked()) {
                // The chosen AuthenticatorInfo sits on a keyed tag, separate from the default tag
                // that holds the button's AuthenticatorListItems. A checked button whose keyed tag
                // is null fails the whole submission with 206012 and stops the method.
                AuthenticatorInfo selAuth = (AuthenticatorInfo) editAuth.getTag(RaonUtil
                        .getResourceId(RegReq.xorDecode(""), AAIDList.xorDecode(""), this));
                if (selAuth != null) {
                    cnt_selected++;

                    OnePassLogger.i(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode("")
                            + selAuth.getAAID());

                    // Both flow types record the authenticator in arrSendAAID and add its AAID to
                    // the result list. Any other type aborts with 209020 through the thrown
                    // exception.
                    if (uafType.equals("Reg")) {
                        addSelected(selAuth);
                        result.add(selAuth.getAAID());
                    } else if (uafType.equals("Auth")) {
                        addSelected(selAuth);

                        result.add(selAuth.getAAID());
                    } else {
                        OnePassLogger.e(CLASS_NAME, RegReq.xorDecode(""),
                                AAIDList.xorDecode(""));
                        OnePassLogger
                                .d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

                        throw new UAFException(209020);
                    }
                } else {
                    OnePassLogger.e(CLASS_NAME, RegReq.xorDecode(""),
                            AAIDList.xorDecode(""));

                    failWithError(206012);

                    OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
                    return;
                }
            }
        }

        onSelectionDone();

        // With at least one pick, the AAID list goes to the receiver with RESULT_OK and the
        // activity finishes. With none, a toast is shown and the activity stays open for another
        // try.
        if (cnt_selected > 0) {

            data.putInt(RESULT, Activity.RESULT_OK);

            data.putStringArrayList(RegReq.xorDecode(""), result);
            mResultReceiver.send(Activity.RESULT_OK, data);

            finish();
            OnePassLogger.d(CLASS_NAME, AAIDList.xorDecode(""), RegReq.xorDecode(""));
        } else {
            Toast.makeText(
                    this,
                    RaonUtil.getResourceId(RegReq.xorDecode(""), AAIDList.xorDecode(""), this),
                    Toast.LENGTH_SHORT).show();
            OnePassLogger.i(CLASS_NAME, RegReq.xorDecode(""),
                    AAIDList.xorDecode("") + cnt_selected);

            OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
        }
    }

    private void selectByAaid(String aaid) throws UAFException {
        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

        Intent intent = getIntent();
        String appID = intent.getExtras().getString("");

        RaonUtil.endTiming(RegReq.xorDecode(""));
        RaonUtil.startTiming(AAIDList.xorDecode(""));

        if (aaid != null && aaid.isEmpty() == false) {
            AuthenticatorInfo[][] arrLevel = arrAuthenticatorInfo;
            for (AuthenticatorInfo[] authenticatorInfos : arrLevel) {
                for (AuthenticatorInfo authenticatorInfo : authenticatorInfos) {
                    if (authenticatorInfo != null
                            && authenticatorInfo.getAAID().equalsIgnoreCase(aaid)) {
                        if (uafType.equals("Reg")) {
                            addSelected(authenticatorInfo);
                            ASMRequester.sendRegisterRequest(this, appID, authenticatorInfo);
                        } else if (uafType.equals("Auth")) {
                            addSelected(authenticatorInfo);
                            ASMRequester.sendAuthenticateRequest(this, appID, authenticatorInfo);
                        } else {
                            OnePassLogger.e(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
                            OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

                            throw new UAFException(209020);
                        }
                    }
                }
            }

            onSelectionDone();
        } else {
            OnePassLogger.e(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

            failWithError(209003);
        }

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
    }

    private void processAuthenticators(AuthenticatorInfo[] authenticators) throws UAFException {
        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

        Intent intent = getIntent();
        // The app ID for every request in this batch comes from the launching intent's extras.
        String appID = intent.getExtras().getString("");

        RaonUtil.endTiming(RegReq.xorDecode(""));
        RaonUtil.startTiming(AAIDList.xorDecode(""));

        // Each authenticator in the group is recorded and then sent straight to the ASM as a
        // registration or authentication request. A type other than "Reg" or "Auth" throws 209020
        // on the first element, before any request is sent.
        for (AuthenticatorInfo authenticatorInfo : authenticators) {
            if (uafType.equals("Reg")) {
                addSelected(authenticatorInfo);
                ASMRequester.sendRegisterRequest(this, appID, authenticatorInfo);
            } else if (uafType.equals("Auth")) {
                addSelected(authenticatorInfo);
                ASMRequester.sendAuthenticateRequest(this, appID, authenticatorInfo);
            } else {
                OnePassLogger.e(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
                OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

                throw new UAFException(209020);
            }
        }

        onSelectionDone();

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
    }

    // get AAID by authenticator code
    private String getAaidByCode(int authCode) {
        OnePassLogger.d(AsmListActivity.class.getSimpleName(), RegReq.xorDecode(""), AAIDList.xorDecode(""));
        OnePassLogger.i(AsmListActivity.class.getSimpleName(), RegReq.xorDecode(""),
                AAIDList.xorDecode(""));

        int InfoIdx = -1;

        if ((authCode & 0x4000) == 0x4000)
            InfoIdx = authCode - 0x4000;
        else if ((authCode & 0x2000) == 0x2000)
            InfoIdx = authCode - 0x2000;
        else
            InfoIdx = -1;

        String aaidString = "";
        if (InfoIdx < 0 || arrSendAAID.length <= InfoIdx || arrSendAAID[InfoIdx] == null) {
            aaidString = "";
        } else {
            AuthenticatorInfo authInfo = arrSendAAID[InfoIdx];
            aaidString = authInfo.getAAID();
        }

        OnePassLogger.d(AsmListActivity.class.getSimpleName(), RegReq.xorDecode(""), AAIDList.xorDecode(""));

        return aaidString;
    }

    private String getCallerName(Activity activity) {
        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

        String callerName = null;

        if (activity != null && activity.getComponentName() != null) {
            callerName = activity.getComponentName().flattenToString();
        } else {
            callerName = this.getPackageName();
        }

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

        return callerName;
    }

    // handle widget listeners
    @Override
    public void onClick(View v) {
        int id = v.getId();

        OnePassLogger.i(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode("") + id);

        // The submit button sends the current checks as the result; a UAFException becomes an
        // error result with its own code.
        if (v.getId() == RaonUtil.getResourceId(RegReq.xorDecode(""), AAIDList.xorDecode(""), this)) {
            OnePassLogger
                    .i(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

            try {
                submitSelection();
            } catch (UAFException e) {
                e.printStackTrace();
                failWithError(e.getExceptionCode());
            }
        } else if (v.getId() == RaonUtil.getResourceId(RegReq.xorDecode(""), AAIDList.xorDecode(""), this)) {
            OnePassLogger.i(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

            // In debug mode cancel first asks for confirmation: the negative button only dismisses
            // the dialog, and the positive one reports 209003. Outside debug mode, 209003 is
            // reported at once.
            if (ServerConfig.isDebugMode()) {
                AlertDialog.Builder builder = new OnePassAlertDialog(this);
                String string = getString(RaonUtil.getResourceId(RegReq.xorDecode(""), AAIDList.xorDecode(""), this));
                builder.setTitle(SessionState.getDisplayName(this)).setMessage(string)
                        .setNegativeButton(getString(RaonUtil.getResourceId(RegReq.xorDecode(""), AAIDList.xorDecode(""), this)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OnePassLogger.i(CLASS_NAME, ErrorCode.xorDecode(""),
                                        StatusCode.xorDecode(""));
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getString(RaonUtil.getResourceId(RegReq.xorDecode(""), AAIDList.xorDecode(""), this)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnePassLogger.i(CLASS_NAME, Registry.decodeXor(""),
                                VerificationMethodDescriptor.decodeXor(""));
                        dialog.dismiss();

                        int errCode = 209003;

                        failWithError(errCode);
                    }
                });
                builder.show();
            } else {
                int errCode = 209003;

                failWithError(errCode);
            }
        } else {
            // The class is compared exactly, so a ToggleButton subclass falls through and nothing
            // happens.
            if (v.getClass() == ToggleButton.class) {
                final ToggleButton tv = (ToggleButton) v;
                // A tap that unchecks the button drops its chosen authenticator, so
                // submitSelection no longer sees it.
                if (tv.isChecked() == false) {
                    tv.setTag(RaonUtil.getResourceId(RegReq.xorDecode(""), AAIDList.xorDecode(""), this), null);
                    OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
                    return;
                }

                // The default tag holds the AuthenticatorListItems set in
                // buildAuthenticatorButtons. Unchecking all other buttons first keeps at most one
                // choice active.
                final AuthenticatorListItems items = (AuthenticatorListItems) tv.getTag();
                int count = items.getCount();

                uncheckOthers(tv.getId());

                // An entry with one authenticator is chosen without asking. With several, a dialog
                // lists each as its title plus AAID, and the index the user picks maps straight
                // back into items.arrAuth.
                if (count == 1) {
                    AuthenticatorInfo authenticatorinfo = items.arrAuth.get(0);
                    tv.setTag(RaonUtil.getResourceId(RegReq.xorDecode(""),
                            AAIDList.xorDecode(""), this),
                            authenticatorinfo);
                    // When SessionState.isEnabled() is true, the tap submits at once; otherwise
                    // the choice waits on the keyed tag for the submit button.
                    if (SessionState.isEnabled())
                        trySubmitSelection();
                } else {
                    String[] names = new String[count];
                    for (int i = 0; i < count; i++) {
                        names[i] = (items.getAuthItem(i).getTitle()
                                + RegReq.xorDecode("") + items.getAuthItem(i).getAAID()
                                + AAIDList.xorDecode(""));
                    }
                    AlertDialog.Builder builder = new OnePassAlertDialog(this);
                    builder.setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AuthenticatorInfo authenticatorInfo = items.arrAuth.get(which);

                            tv.setTag(RaonUtil.getResourceId(StringDecoder.decodeXor(""),
                                    com.priretec.onepass.fido.uaf.exception.ErrorCode.xorDecode(""), AsmListActivity.this),
                                    authenticatorInfo);
                            if (SessionState.isEnabled())
                                trySubmitSelection();
                        }
                    });
                    // Dismissing the list without a pick unchecks the button, so it does not stay
                    // checked without a chosen authenticator.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            tv.setChecked(false);
                        }
                    });
                    builder.create();
                    builder.show();
                }
            }
        }

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
    }

    private void uncheckOthers(int currentID) {
        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

        // Null when no grid has been built, for example after onCreate took the single-group path;
        // in that case only a warning is logged.
        if (listTypeButton == null) {
            OnePassLogger.w(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
        } else {
            for (int idx = 0; idx < listTypeButton.size(); idx++) {
                ToggleButton tv = listTypeButton.get(idx);
                // Button ids start at 1000, so the -1 passed from onResume matches none and every
                // button is unchecked. Each unchecked button also loses its keyed tag.
                if (tv.getId() != currentID) {
                    tv.setChecked(false);
                    tv.setTag(
                            RaonUtil.getResourceId(RegReq.xorDecode(""),
                                    AAIDList.xorDecode(""), this), null);
                }
            }
        }
        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

        int orientation = config.orientation;

        // Only landscape and portrait cause a rebuild. initView inflates a fresh layout with new
        // buttons, so any earlier check and choice are lost.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE
                || orientation == Configuration.ORIENTATION_PORTRAIT) {
            initView();
        }

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

        Intent intent = getIntent();
        uafType = intent.getExtras().getString("");

        // The receiver must be read before applySystemBarStyle, because that method's failure path
        // already reports through it.
        mResultReceiver = (ResultReceiver) intent.getParcelableExtra(RegReq.xorDecode(""));
        // Exactly one group skips the chooser and sends every authenticator in it directly. Any
        // other return, including -1 after a failure, goes to initView.
        if (applySystemBarStyle() == 1) {
            new String(AAIDList.xorDecode(""));
            try {
                processAuthenticators(arrAuthenticatorInfo[0]);
            } catch (UAFException e) {
                OnePassLogger.e(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode("")
                        + e.getMessage());
                failWithError(e.getExceptionCode());
            }
        } else {
            initView();
        }

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
    }

    private void initView() {
        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
        // Rebuilding is ignored while paused; onResume clears the flag but does not rebuild by
        // itself.
        if (isPaused == true) {
            OnePassLogger.i(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode("") + isPaused);
            OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
            return;
        }

        // Null means loading failed and an error was already sent, so there is nothing to draw.
        if (arrAuthenticatorInfo == null) {
            OnePassLogger.w(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
            OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
            return;
        }

        int orientation = getResources().getConfiguration().orientation;

        // Layout and theme both follow the current orientation. buildAuthenticatorButtons uses the
        // same value to pick 8 columns in landscape and 4 otherwise.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(RaonUtil.getResourceId(
                    RegReq.xorDecode(""),
                    AAIDList.xorDecode(""), this));
            setTheme(RaonUtil.getResourceId(RegReq.xorDecode(""), AAIDList.xorDecode(""), this));
        } else {
            setContentView(RaonUtil.getResourceId(
                    RegReq.xorDecode(""),
                    AAIDList.xorDecode(""), this));
            setTheme(RaonUtil.getResourceId(RegReq.xorDecode(""), AAIDList.xorDecode(""), this));
        }

        buildAuthenticatorButtons(arrAuthenticatorInfo, orientation);
        Button submit = (Button) findViewById(RaonUtil.getResourceId(RegReq.xorDecode(""), AAIDList.xorDecode(""), this));
        Button cancel = (Button) (findViewById(RaonUtil.getResourceId(RegReq.xorDecode(""), AAIDList.xorDecode(""), this)));

        // A layout may lack the submit or cancel button, so each gets this activity as its
        // listener only when found.
        if (submit != null) {
            OnePassLogger.i(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode("")
                    + submit.getId());

            submit.setOnClickListener(this);
        }

        if (cancel != null) {
            OnePassLogger.i(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode("")
                    + cancel.getId());

            cancel.setOnClickListener(this);
        }

        TextView tv_list = (TextView) (findViewById(RaonUtil.getResourceId(RegReq.xorDecode(""), AAIDList.xorDecode(""), this)));
        if (tv_list != null) {
            RaonUtil.setTextViewTypeface(this, tv_list, true);
            // Only registration keeps the layout's heading text; other flow types replace it with
            // a different string resource.
            if (uafType.equals("Reg") == false)
                tv_list.setText(RaonUtil.getResourceId(RegReq.xorDecode(""), AAIDList.xorDecode(""), this));
        }

        TextView tv_signin = (TextView) (findViewById(RaonUtil.getResourceId(RegReq.xorDecode(""), AAIDList.xorDecode(""), this)));
        if (tv_signin != null) {
            RaonUtil.setTextViewTypeface(this, tv_signin, false);
        }

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
    }

    public void buildAuthenticatorButtons(AuthenticatorInfo[][] arrAuthenticatorInfo, final int orientation) {
        OnePassLogger.d(AsmListActivity.class.getSimpleName(), AAIDList.xorDecode(""), RegReq.xorDecode(""));
        OnePassLogger.i(AsmListActivity.class.getSimpleName(), AAIDList.xorDecode(""), RegReq.xorDecode("") + orientation);

        // Column limit per row: 8 in landscape, 4 in any other orientation.
        final int ColumnAuthType = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 8
                : 4;

        listTypeButton = new ArrayList<ToggleButton>();

        LinearLayout layout = (LinearLayout) findViewById(RaonUtil.getResourceId(AAIDList.xorDecode(""), RegReq.xorDecode(""), this));
        LayoutInflater inflater = (LayoutInflater) getSystemService(AAIDList.xorDecode(""));

        AuthenticatorTypeList authTypes = SessionState.getAuthenticatorTypes();

        // The grid is built from session-wide authenticator types. If they are missing, the flow
        // fails with 206082 before any view is added.
        if (authTypes == null) {
            OnePassLogger.e(AsmListActivity.class.getSimpleName(), RegReq.xorDecode(""), AAIDList.xorDecode(""));

            failWithError(206082);

            OnePassLogger.d(AsmListActivity.class.getSimpleName(), RegReq.xorDecode(""), AAIDList.xorDecode(""));
            return;
        } else {
            OnePassLogger.i(AsmListActivity.class.getSimpleName(), RegReq.xorDecode(""), AAIDList.xorDecode(""));
        }

        // Cleared first, then refilled from every slot of every group. Null slots are passed on
        // too and are only logged.
        authTypes.clearItems();

        for (AuthenticatorInfo[] a : arrAuthenticatorInfo) {
            for (AuthenticatorInfo aInfo : a) {
                if (aInfo == null) {
                    OnePassLogger.i(AsmListActivity.class.getSimpleName(), RegReq.xorDecode(""), AAIDList.xorDecode(""));
                }

                authTypes.addAuthenticator(aInfo);
            }
        }

        OnePassLogger.i(AsmListActivity.class.getSimpleName(), RegReq.xorDecode(""), AAIDList.xorDecode(""));

        int authTypeCound = authTypes.getAuthTypeCount();

        // Zero entries fail with 209005 and draw no row.
        if (authTypeCound <= 0) {
            OnePassLogger.e(AsmListActivity.class.getSimpleName(), RegReq.xorDecode(""), AAIDList.xorDecode(""));

            failWithError(209005);

            OnePassLogger.d(AsmListActivity.class.getSimpleName(), RegReq.xorDecode(""), AAIDList.xorDecode(""));
            return;
        }

        int maxrow = 1;
        int maxItemInRow = authTypeCound;

        // Row math: if the count reaches the column limit, rows = ceil(count / columns) and the
        // first row holds count / rows, plus one when the total count is odd. Example in portrait
        // with 6 entries: 2 rows of 3. With 3 entries: a single row of 3.
        if ((authTypeCound / ColumnAuthType) > 0) {
            // more than one row
            maxrow = authTypeCound / ColumnAuthType;
            if (authTypeCound % ColumnAuthType != 0)
                maxrow += 1;

            maxItemInRow = authTypeCound / maxrow;
            if (authTypeCound % 2 != 0) // 홀수라면
                maxItemInRow += 1;
        }

        // setInitPos restarts the iteration that getNextItems advances. The do-while always builds
        // at least one row, even if later items come back null.
        authTypes.setInitPos();
        int rowCount = 0;
        int currentItem = 0;
        do {
            LinearLayout titleview = (LinearLayout) inflater.inflate(
                    RaonUtil.getResourceId(RegReq.xorDecode(""), AAIDList.xorDecode(""), this), null);
            LinearLayout rowLayout = (LinearLayout) titleview.findViewById(RaonUtil.getResourceId(RegReq.xorDecode(""),
                            AAIDList.xorDecode(""),
                            this));

            for (int i = 0; i < maxItemInRow; i++) {
                View itemLayout = inflater.inflate(
                        RaonUtil.getResourceId(RegReq.xorDecode(""), AAIDList.xorDecode(""), this), null);
                ToggleButton typeButton = (ToggleButton) itemLayout
                        .findViewById(RaonUtil.getResourceId(RegReq.xorDecode(""),
                                AAIDList.xorDecode(""), this));

                AuthenticatorListItems item = authTypes.getNextItems();

                // A null entry skips the slot: no button is added to the row and currentItem does
                // not advance.
                if (item == null) {
                    OnePassLogger.w(AsmListActivity.class.getSimpleName(), RegReq.xorDecode(""),
                                    AAIDList.xorDecode(""));
                    continue;
                }

                typeButton.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(),
                                item.backImage, null));
                typeButton.setText("");
                typeButton.setTextOff("");
                typeButton.setTextOn("");

                typeButton.setTag(item);
                // Ids of the form 1000 + index let uncheckOthers tell buttons apart; the first
                // button gets 1000.
                typeButton.setId(1000 + currentItem);

                rowLayout.addView(itemLayout);
                listTypeButton.add(typeButton);

                currentItem++;

                typeButton.setOnClickListener(this);
            }

            // The next row holds what remains, reset to the first-row width when the remainder
            // still reaches the column limit. Example with 5 entries in portrait: maxrow is 2 and
            // the first row holds 5/2+1 = 3; then 5-3 = 2 remain, and since 2/4 is 0 the second
            // row holds 2.
            maxItemInRow = authTypeCound - currentItem;

            if ((maxItemInRow / ColumnAuthType) > 0) {
                maxItemInRow = authTypeCound / maxrow;
                if (authTypeCound % 2 != 0) // 홀수라면
                    maxItemInRow += 1;
            }
            rowCount++;

            // Each finished row is appended to the container below the rows added before it.
            layout.addView(titleview);
        } while (rowCount < maxrow);

        OnePassLogger.d(AsmListActivity.class.getSimpleName(), RegReq.xorDecode(""), AAIDList.xorDecode(""));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

        // Drops the button references together with the receiver, so no later report goes through
        // this instance.
        if (listTypeButton != null) {
            listTypeButton = null;
        }

        mResultReceiver = null;

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
    }

    @Override
    protected void onPause() {
        super.onPause();

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

        // From here until onResume, configuration changes do not rebuild the grid.
        isPaused = true;

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
    }

    @Override
    protected void onResume() {
        super.onResume();

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

        // Returning to the screen unchecks every button and clears each chosen authenticator, so
        // the user chooses again.
        uncheckOthers(-1);

        isPaused = false;
        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
    }

    @Override
    public void onBeforeFinish() {
        super.onBeforeFinish();

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

        // When the base class runs this hook, the flow is reported as cancelled with 209003, which
        // also resets processor state and finishes the activity.
        int errCode = 209003;

        failWithError(errCode);

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
    }

    private void addSelected(AuthenticatorInfo selAauth) {
        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));

        // Writes to the next free slot and advances the index; the slot count was fixed in
        // applySystemBarStyle from the total number of loaded authenticators.
        arrSendAAID[indexSendAAID++] = selAauth;

        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), AAIDList.xorDecode(""));
    }
}
