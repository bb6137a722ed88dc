/*
 * Runs one UAF operation at a time through a process-wide singleton. startUafOperation clears the
 * shared ASMManager and UAFProcessor state, then initialises the ASMs and passes the intent to
 * UAFProcessor. Results come back as messages to handlerUAFClient and go on to
 * UAFProcessor.handleResponse. Every error path, and every success path that reaches sendResult,
 * hands a Bundle to the response handler registered through setResponseHandler, then releases the
 * instance. The handler must be registered before the operation starts, because without it results
 * are only logged.
 */
package com.priretec.onepass.fido.client.process;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.RaonResultCode;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.fido.client.asm.process.ASMManager;
import com.priretec.onepass.fido.uaf.application.ReturnUAFRequest;
import com.priretec.onepass.fido.uaf.application.UAFMessage;
import com.priretec.onepass.fido.uaf.exception.ErrorCode;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.onepass.fido.uaf.protocol.DeregistrationRequest;
import com.priretec.onepass.fido.uaf.protocol.RegistrationRequest;
import com.priretec.onepass.ResponseManager;

public class UAFClient {

  private static final String CLASS_NAME = "UAFClient";
  /**
   * Singleton slot. release clears it, so the next getInstance call builds a new, empty client.
   */
  private static UAFClient mUAFClient = null;
  /**
   * Destination of every result. While it is null, sendResult drops the bundle and skips release.
   */
  private OPHandler mHandlerMainResponse = null;
  private Context mContext = null;
  /**
   * Authenticator list indexed by the position encoded in a request code; getAaid reads it.
   * resetState clears it.
   */
  private AuthenticatorInfo[] arrSendAAID = null;
  private static boolean isKFTC = false;
  private Intent mIntent = null;
  /**
   * Intent type of the current operation, copied into error bundles. It stays null if the starting
   * intent had no extras.
   */
  private String uafType;
  /**
   * Becomes msg.what of each outgoing result message. release sets it to -1.
   */
  private int mRequestCode;
  /**
   * Receives per-ASM results. msg.what carries the request code and the bundle carries
   * "resultCode". A missing key reads as 0, which takes the failure branch.
   */
  OPHandler handlerUAFClient = new OPHandler() {
    @Override
    public void handleMessage(Message msg) {
      OnePassLogger.d(CLASS_NAME, ResponseManager.decodeXor(""), ErrorCode.xorDecode(""));
      RaonUtil.endTiming(ResponseManager.decodeXor(""));
      final Bundle data = msg.getData();
      int resultCode = data.getInt("resultCode");
      int requestCode = msg.what;
      OnePassLogger.i(CLASS_NAME, ErrorCode.xorDecode(""), ResponseManager.decodeXor("") + resultCode);
      // -1 marks a successful result
      if (resultCode == -1) {
        try {
          // The whole result bundle is wrapped in an intent so UAFProcessor can read it as
          // activity-style extras.
          Intent intent = new Intent();
          intent.putExtras(msg.getData());
          UAFProcessor.handleResponse(mContext, requestCode, resultCode, intent);
        } catch (UAFException e) {
          OnePassLogger.e(CLASS_NAME, ErrorCode.xorDecode(""), ResponseManager.decodeXor("") + e.getMessage());
          // Shared ASM and processor state is cleared before reporting, so the next operation does
          // not inherit a half-finished one.
          ASMManager.resetState();
          UAFProcessor.clearState();
          Intent intent = new Intent();
          intent.putExtra("UAFIntentType", uafType);
          intent.putExtra("errorCode", e.getExceptionCode());
          intent.putExtra("message", e.getErrorReason());
          // Attaches the AAID of the authenticator that produced this result, found by decoding
          // requestCode in getAaid.
          intent.putExtra(ErrorCode.xorDecode(""), getAaid(requestCode));
          if (e.getErrorData() != null && !e.getErrorData().isEmpty()) {
            intent.putExtra(ResponseManager.decodeXor(""), e.getErrorData());
          }
          // Every error report uses result code 0.
          sendResult(intent.getExtras(), 0);
        } catch (Exception e) {
          OnePassLogger.e(CLASS_NAME, ErrorCode.xorDecode(""), ResponseManager.decodeXor("") + e.getMessage());
          ASMManager.resetState();
          UAFProcessor.clearState();
          Intent intent = new Intent();
          intent.putExtra("UAFIntentType", uafType);
          // A fixed error code covers any exception that is not a UAFException. No reason field is
          // added beyond the exception message.
          intent.putExtra("errorCode", 209255);
          intent.putExtra("message", e.getMessage());
          sendResult(intent.getExtras(), 0);
        }
      } else {
        OnePassLogger.i(CLASS_NAME, ErrorCode.xorDecode(""), ResponseManager.decodeXor(""));
        // only the last remaining ASM reports the failure
        int asmCount = ASMManager.availableASMCount;
        // Example: with three ASMs, the first two failures lower the count from 3 to 2 and then to
        // 1, and only the third failure sends the error result.
        if (asmCount == 1) {
          ASMManager.resetState();
          UAFProcessor.clearState();
          Intent intent = new Intent();
          intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
          int creax = data.getInt("errorCode");
          // A missing or zero error code is replaced with a fixed non-zero code, so the receiver
          // always gets one.
          if (creax == 0) {
            creax = 206046;
          }
          intent.putExtra("errorCode", creax);
          sendResult(intent.getExtras(), 0);
        } else {
          // The failure is absorbed and shared state is kept, so the remaining ASMs can still
          // answer.
          ASMManager.availableASMCount--;
        }
      }
      OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), ResponseManager.decodeXor(""));
    }
  };

  /**
   * Clears only per-operation data. The response handler, request code and context stay in place.
   */
  private void resetState() {
    OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));

    uafType = null;
    arrSendAAID = null;

    OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));
  }

  /**
   * Turns any dispatch failure into an error result instead of throwing. UAF errors carry their
   * code and reason, and other exceptions carry the fixed code and their message.
   */
  private void processIntent(Context context, Intent intent) {
    OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));

    try {
      UAFProcessor.dispatchIntent(context, intent);
    } catch (UAFException e) {
      OnePassLogger.e(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString("") + e.getMessage());
      ASMManager.resetState();
      UAFProcessor.clearState();

      Intent intentErr = new Intent();
      intentErr.putExtra("UAFIntentType", uafType);
      intentErr.putExtra("errorCode", e.getExceptionCode());
      intentErr.putExtra("message", e.getErrorReason());
      intentErr.putExtra("message", e.getErrorReason());

      sendResult(intentErr.getExtras(), 0);
    } catch (Exception e) {
      OnePassLogger.e(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString("") + e.getMessage());
      ASMManager.resetState();
      UAFProcessor.clearState();

      Intent intentErr = new Intent();
      intentErr.putExtra("UAFIntentType", uafType);
      intentErr.putExtra("errorCode", 209255);
      intentErr.putExtra("message", e.getMessage());

      sendResult(intentErr.getExtras(), 0);
    }

    OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));
  }

  /**
   * Builds the instance lazily on the first call and again after release.
   */
  public static UAFClient getInstance() {
    OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));

    if (mUAFClient == null) {
      mUAFClient = new UAFClient();
    }

    OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));

    return mUAFClient;
  }

  /**
   * Maps a request code back to the AAID at that position. Example: 16385 (0x4001) gives position
   * 1 and 8192 (0x2000) gives position 0. Because the 0x4000 flag is checked first, 0x6002 gives
   * position 8194. A code with neither flag gives -1.
   */
  private String getAaid(int requestCode) {
    OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));
    OnePassLogger.i(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString("") + requestCode);

    String result = "";
    int position = -1;
    int plus = 0;

    // the request code carries the authenticator index above a 0x4000 or 0x2000 flag
    if ((requestCode & 0x4000) == 16384) {
      plus = 16384;
      position = requestCode - plus;
    } else if ((requestCode & 0x2000) == 8192) {
      plus = 8192;
      position = requestCode - plus;
    }

    // Returns "" when the array is null, the position is negative or past the end, or the entry is
    // null.
    if (position >= 0 && arrSendAAID != null) {
      if (arrSendAAID.length > position) {
        AuthenticatorInfo aaid = arrSendAAID[position];
        if (aaid != null) {
          result = aaid.getAAID();
        }
      }
    } else {
      OnePassLogger.w(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));
    }
    OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));

    return result;
  }

  /**
   * Drops all references, including the singleton itself and the session AAID choices. A caller
   * must call getInstance and setResponseHandler again before the next operation.
   */
  private void release() {
    OnePassLogger.d(CLASS_NAME, "release", RaonResultCode.unscramble(""));

    resetState();
    mHandlerMainResponse = null;
    mRequestCode = -1;
    mContext = null;
    mUAFClient = null;
    SessionState.setChoices((String[]) null);

    OnePassLogger.d(CLASS_NAME, "release", ReturnUAFRequest.decodeString(""));
  }

  /**
   * Parses a UAF message, detects the request type from its operation, and stores the allowed
   * AAIDs in SessionState. Empty input, any parse exception, or an unrecognised operation leaves
   * the choices null.
   */
  private void handleRequestJson(String json) {
    OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));
    try {
      if (json == null || json.isEmpty()) {
        OnePassLogger.w(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));
        SessionState.setChoices((String[]) null);
        OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));
        return;
      }

      OnePassLogger.i(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString("") + json);

      UAFMessage uafMessage = UAFMessage.fromJson(json);
      String requestString = uafMessage.getUafProtocolMessage();
      String op = PatternParser.parseOperation(requestString);
      // indexOf is case-sensitive, so a "Dereg" operation does not enter this "Reg" branch.
      if (op.indexOf("Reg") != -1) {

        RegistrationRequest request = new RegistrationRequest();
        request.fromJSON(requestString);
        SessionState.setChoices(request.getPolicy().getAaids());
      } else if (op.indexOf("Auth") != -1) {

        AuthenticationRequest request = new AuthenticationRequest();
        request.fromJSON(requestString);
        SessionState.setChoices(request.getPolicy().getAaids());

      } else if (op.indexOf("Dereg") != -1) {

        DeregistrationRequest request = new DeregistrationRequest();
        request.fromJSON(requestString);

        // Copies each authenticator's AAID, keeping the order of the request.
        String[] aaids = new String[request.getAuthenticators().length];
        for (int i = 0; i < aaids.length; i++) {
          aaids[i] = request.getAuthenticators()[i].aaid;
        }
        SessionState.setChoices(aaids);

      } else {
        SessionState.setChoices((String[]) null);
      }

    } catch (Exception e) {
      OnePassLogger.e(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString("") + e.getMessage());
      SessionState.setChoices((String[]) null);
    }
    OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));
  }

  /**
   * Handler to which per-ASM result messages are posted.
   */
  public OPHandler getUafHandler() {
    return handlerUAFClient;
  }

  public OPHandler getMainResponseHandler() {
    return mHandlerMainResponse;
  }

  /**
   * Order matters: shared state is reset first, then context, intent and type are stored, then the
   * ASMs are initialised, and only then is the intent dispatched. Errors from this stage carry
   * only the type and error code, with no message.
   */
  public void startUafOperation(Context context, Intent intent) {
    OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));

    ASMManager.resetState();
    UAFProcessor.clearState();
    resetState();

    mIntent = intent;
    mContext = context;
    // Without extras, uafType stays null, and error bundles then carry a null type.
    if (mIntent != null && mIntent.getExtras() != null) {
      uafType = mIntent.getExtras().getString("UAFIntentType");
    }
    try {
      ASMManager.initFromContext(context);
      processIntent(context, intent);
    } catch (UAFException e) {
      OnePassLogger.e(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString("") + e.getMessage());
      ASMManager.resetState();
      UAFProcessor.clearState();

      Intent intentErr = new Intent();
      intentErr.putExtra("UAFIntentType", uafType);
      intentErr.putExtra("errorCode", e.getExceptionCode());

      sendResult(intentErr.getExtras(), 0);
    } catch (Exception e) {
      OnePassLogger.e(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString("") + e.getMessage());
      ASMManager.resetState();
      UAFProcessor.clearState();

      Intent intentErr = new Intent();
      intentErr.putExtra("UAFIntentType", uafType);
      intentErr.putExtra("errorCode", 209255);

      sendResult(intentErr.getExtras(), 0);
    }
    OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));

  }

  /**
   * Puts resultCode into the caller's bundle itself and tags the message with the stored request
   * code.
   */
  public void sendResult(Bundle bundle, int resultCode) {
    OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));
    OnePassLogger.i(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString("") + resultCode);

    Message msg = new Message();
    msg.what = mRequestCode;
    bundle.putInt("resultCode", resultCode);

    msg.setData(bundle);

    if (mHandlerMainResponse == null) {
      OnePassLogger.w(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));
    } else {
      mHandlerMainResponse.sendMessage(msg);
      // Release runs only after the message is queued. Once it returns, this object is no longer
      // the singleton.
      release();
    }
    OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));

  }

  /**
   * Must be called before startUafOperation; otherwise results have nowhere to go.
   */
  public void setResponseHandler(OPHandler handler, int requestCode) {
    OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));
    OnePassLogger.i(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString("") + requestCode);

    mHandlerMainResponse = handler;
    mRequestCode = requestCode;

    OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));


  }

  /**
   * Stored by reference. Array positions must match those encoded in the request codes that
   * getAaid decodes.
   */
  public void setAuthenticatorInfos(AuthenticatorInfo[] arrSendAAID) {
    OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));

    this.arrSendAAID = arrSendAAID;
    OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), ReturnUAFRequest.decodeString(""));

  }


  /**
   * Returns the same array that was stored, or null after a reset.
   */
  public AuthenticatorInfo[] getAuthenticatorInfos() {
    return arrSendAAID;
  }
}
