/*
 * Starts a pattern-change dialog and reports its outcome through a ResponseCallback. Callers fill
 * a PatternChangeParams builder, whose build() validates the inputs, then pass it to change().
 * change() builds a request Bundle, stores the callback and launches PatternDlgHelper with this
 * instance's handler. The helper's result messages reach that handler, which reads the "res" code
 * and calls onSuccess or onFailure with a remapped code.
 */
package com.priretec.onepass.pattern.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.error.OPInvalidParameterException;
import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.oms.asm.utility.RandomKeyGenerator;
import com.priretec.onepass.pattern.DialogTagDecoder;
import com.priretec.onepass.pattern.PatternDlgHelper;
import com.priretec.onepass.pattern.core.PatternProcessor;
import com.priretec.onepass.pattern.patternlock.PatternLockStrings;

public class PatternManager
{
  /**
   * Plain static field, so one value is shared by all PatternManager instances.
   */
  private static boolean failAuthFlag;
  /**
   * Each change() call replaces this, so a later call redirects the results of any dialog still
   * open.
   */
  private ResponseCallback callback;
  private final String emptyString;
  OPHandler handler;

  public PatternManager()
  {
    this.emptyString = "";
    // Needs change() to have set the callback first; a message arriving earlier throws a
    // NullPointerException.
    this.handler = new OPHandler()
    {
      @Override
      public void handleMessage(Message message)
      {
        super.handleMessage(message);
        Bundle data = message.getData();
        int i = data.getInt("res");
        // Zero means success, and the whole Bundle goes to onSuccess.
        if (i == 0)
        {
            PatternManager.this.callback.onSuccess(data);
            return;
        }

        // Map Android-side and generic failures into the SDK's result code range
        if (!OPResultCode.isAndroid(i)){
            // Outside the Android range only 1 is remapped, to 209003; other nonzero codes pass
            // through unchanged.
            if (i == 1)
                    i = 209003;
        }else{
            // Android codes move into the 200000 band, so an accepted 15 is reported as 200015.
            i += 200000;
        }
        PatternManager.this.callback.onFailure(i, PatternLockStrings.decode(""), data);

      }
    };
  }

  public static boolean isSendFailAuthToServer()
  {
    return failAuthFlag;
  }

  public static void sendFailAuthToServer(boolean failAuthFlag)
  {
    PatternManager.failAuthFlag = failAuthFlag;
  }

  public void change(PatternChangeParams params)
  {
    OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
    Bundle bundle = new Bundle();
    // A new generator per call supplies this request's sequence key.
    RandomKeyGenerator rkg= new RandomKeyGenerator();
    bundle.putString("", rkg.nextSeqNumberKey());
    bundle.putString("", "");
    bundle.putString("", OPDeviceManager.getDeviceID(params.context));
    bundle.putString("", params.keyId);
    bundle.putString("", params.siteId);
    bundle.putString("", params.svcId);
    // Stored before the dialog starts so the handler finds it when results arrive.
    this.callback = params.callback;
    new PatternDlgHelper(params.context, handler, 7).innerAsyncChangeDlg(bundle, params.context);

    return;

  }


  public static final class PatternChangeParams
  {
    private PatternManager.ResponseCallback callback;
    private Context context;
    private String keyId;
    private String siteId;
    private String svcId;

    /**
     * Checks context, callback, keyId, siteId and svcId in that order and throws on the first
     * missing one; the returned copy is unaffected by later setter calls on this builder.
     */
    public PatternManager.PatternChangeParams build() throws OPInvalidParameterException {
      if (this.context == null) {
        throw new OPInvalidParameterException(DialogTagDecoder.decode(""));
      }
      if (this.callback == null) {
        throw new OPInvalidParameterException(PatternProcessor.decode(""));
      }
      if (OPByteUtils.isEmpty(this.keyId)) {
        throw new OPInvalidParameterException(DialogTagDecoder.decode(""));
      }
      if (OPByteUtils.isEmpty(this.siteId)) {
        throw new OPInvalidParameterException(PatternProcessor.decode(""));
      }
      if (OPByteUtils.isEmpty(this.svcId)) {
        throw new OPInvalidParameterException(DialogTagDecoder.decode(""));
      }
      PatternChangeParams  chgBioPrompts = new PatternManager.PatternChangeParams();
      chgBioPrompts.siteId = this.siteId;
      chgBioPrompts.keyId = this.keyId;
      chgBioPrompts.svcId = this.svcId;
      chgBioPrompts.callback = this.callback;
      chgBioPrompts.context = this.context;
      return chgBioPrompts;
    }

    /**
     * Appends context and callback through their own toString, and closes each string field with
     * an apostrophe.
     */
    @Override
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      sb.append(PatternProcessor.decode(""));
      sb.append(this.context);
      sb.append(DialogTagDecoder.decode(""));
      sb.append(this.callback);
      sb.append(PatternProcessor.decode(""));
      sb.append(this.siteId);
      sb.append('\'');
      sb.append(DialogTagDecoder.decode(""));
      sb.append(this.svcId);
      sb.append('\'');
      sb.append(PatternProcessor.decode(""));
      sb.append(this.keyId);
      sb.append('\'');
      sb.append('}');
      return sb.toString();
    }

    public PatternManager.PatternChangeParams setCallback(PatternManager.ResponseCallback callback) {
      this.callback = callback;
      return this;
    }

    public PatternManager.PatternChangeParams setContext(Context context) {
      this.context = context;
      return this;
    }

    public PatternManager.PatternChangeParams setKeyId(String keyId) {
      this.keyId = keyId;
      return this;
    }

    public PatternManager.PatternChangeParams setSiteId(String siteId) {
      this.siteId = siteId;
      return this;
    }

    public PatternManager.PatternChangeParams setSvcId(String svcId) {
      this.svcId = svcId;
      return this;
    }
  }


  /**
   * onSuccess gets the message Bundle; onFailure gets the remapped code and the same Bundle.
   */
  public static abstract interface ResponseCallback
  {
    public abstract void onFailure(int resultCode, String message, Bundle data);

    public abstract void onSuccess(Bundle data);
  }
}
