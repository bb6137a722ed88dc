/*
 * This screen collects a drawn pattern, turns the cipher data held by the pattern view into
 * several hex-encoded result extras, and hands them to a listener or the calling activity.
 * onCreate reads the launch extras into a TransKeyCipher and a TransKeyViewData, passes both to
 * the pattern view, applies colors, sizes and header art, then runs a validation check that can
 * end the screen at once. After that, pattern callbacks drive the flow: onPatternDetected either
 * reports a too-short pattern or calls submitResult, which builds its intent through
 * buildResultIntent.
 */
package com.quarira.transkey.pattern;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.Toast;

import com.quarira.transkey.CipherStrings;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyUtils;
import com.quarira.transkey.TransKeyViewData;
import com.quarira.transkey.Utils;
import com.quarira.transkey.crypto.RsaEncryptor;
import com.quarira.transkey.pattern.zhanghai.BasePatternActivity2;
import com.quarira.transkey.pattern.zhanghai.PatternCell;
import com.quarira.transkey.pattern.zhanghai.PatternDisplayMode;
import com.quarira.transkey.pattern.zhanghai.PatternErrorType;
import com.quarira.transkey.pattern.zhanghai.PatternListener;
import com.quarira.transkey.sha.HmacHasher;
import com.quarira.transkey.util.KeyboardProvider;
import com.quarira.transkey.util.LogUtil;
import com.quarira.transkey.util.PatternType;
import com.quarira.transkey.util.SecureRandomSource;

import java.util.List;

public class TransKeyPatternActivity2 extends BasePatternActivity2 implements PatternListener  {
	 
	private final String logTag = getClass().getSimpleName();

    /**
     * Masks uiMode down to the night bits only, so onCreate can compare the result directly with
     * Configuration.UI_MODE_NIGHT_YES.
     */
    public static int getUIMode(Context context) { return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK; }
	
	public static final int minPatternSize = 1;
	TransKeyCipher transKeyCipher;
	TransKeyViewData transKeyViewData;
	
	public TransKeyPatternActivity2() {
	}

	@Override
	protected boolean isStealthMode() {
		return false;
	}


	@Override
	protected boolean isPatternValid(List<PatternCell> pattern) {
        // any pattern is accepted
		return true;
	}

	@Override
	protected void cancelAndFinish() {
		// With a listener registered, the listener is told of the cancel and the activity is not
		// finished here; without one, the caller receives RESULT_CANCELED with no data.
		ITransKeyActionListener listener = transKeyViewData.listener;
		if (listener != null) {
			listener.cancel(null);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}


	/**
	 * Reads the cipher and view data back from patternView rather than from the fields, so it
	 * relies on onCreate having handed both objects to the view.
	 */
	private Intent buildResultIntent() {
		Intent intent = new Intent();
		
		CipherStrings cipher = patternView.getTransKeyCipher();
		TransKeyViewData viewData = patternView.getTransKeyViewData();

		intent.putExtra("mTK_secureKey", cipher.getSecureKey());
		intent.putExtra("mTK_dataLength", viewData.dataLength);

		String cipherText = CipherStrings.asHexString(viewData.cipherData);
		intent.putExtra("mTK_cipherData", cipherText);

        byte[] secureKey = cipher.getSecureKey();
        // The HMAC is taken over the lowercased hex, so its input has a fixed case whatever
        // asHexString emits; the MAC hex is then put in front, giving "mac + ciphertext".
        String cipherTextWithHMAC = CipherStrings.asHexString(HmacHasher.hmac(cipherText.toLowerCase(), secureKey, 16));
        cipherTextWithHMAC = new StringBuilder().insert(0, cipherTextWithHMAC).append(cipherText).toString();

        intent.putExtra("mTK_cipherDataEx",cipherTextWithHMAC);

        // Layout is prefix value, then secure key hex, then cipher data hex.
        String secureHexData = new StringBuilder().insert(0, KeyboardProvider.getKeyboardValue("")).append(CipherStrings.asHexString(cipher.getSecureKey())).append(CipherStrings.asHexString(viewData.cipherData)).toString();
		intent.putExtra("mTK_secureData", secureHexData);
		
        // Same as mTK_secureData, but with the encrypted timestamp placed between the prefix and
        // the rest.
        String timedAndHmacedHexData = new StringBuilder().insert(0, KeyboardProvider.getKeyboardValue("")).append(cipher.getEncHexTimestamp()).append(secureHexData).toString();
        intent.putExtra("mTK_secureDataWithTimestamp", timedAndHmacedHexData);

        // if an RSA key was set
		String rsaDataFmt = null;
		String rsaDataFmtWithTimestamp = null;

		String rsaKey = viewData.rsaKey;
		// The two RSA extras are only added when rsaKey is non-null and non-empty; otherwise they
		// are absent from the intent.
		if(rsaKey != null && !rsaKey.equals("")) {
		    rsaDataFmt = RsaEncryptor.buildPayload(viewData.rsaKey, cipherTextWithHMAC, secureKey);
			intent.putExtra("mTK_rsa_data_format", rsaDataFmt);
			rsaDataFmtWithTimestamp = new StringBuilder().insert(0, KeyboardProvider.getKeyboardValue("")).append(cipher.getEncHexTimestamp()).append(rsaDataFmt).toString();
			intent.putExtra("mTK_rsa_data_format_with_timestamp", rsaDataFmtWithTimestamp);
			
		}
		
		
		// pad the cipher text up to maxLength blocks, with random bytes if requested
		if (viewData.dataLength > 0 && viewData.dataLength < viewData.maxLength) {
          // Example: dataLength 3 and maxLength 8 give 5 extra encrypted 16-byte blocks appended
          // as hex. If dataLength is 0 or already reaches maxLength, nothing is appended.
          int numBlocks = viewData.maxLength - viewData.dataLength;

          for (int i=0; i<numBlocks; i++) {
            // Each pad block begins with two zero bytes, and its remaining 14 bytes are either
            // random or left zero.
            byte [] data = new byte[16];
            data[0] = 0;
            data[1] = 0;

            if (viewData.randomPadding) {
              SecureRandomSource rs = SecureRandomSource.getInstance();
              byte [] paddata = new byte[14];
              rs.nextBytes(paddata);
              System.arraycopy(paddata, 0, data, 2, paddata.length);
            }
            else {
              byte [] paddata = new byte[14];
              System.arraycopy(paddata, 0, data, 2, paddata.length);
            }

            byte [] encData = cipher.encryptData(data, 16);
            // Reassigning cipherText here means mTK_cipherData and mTK_cipherDataEx, already
            // stored, keep the unpadded text; only the padded extra below sees the appended
            // blocks.
            cipherText = new StringBuilder().insert(0, cipherText).append(Utils.byteArrayToHex(encData)).toString();
          }
        }

        // The MAC is recomputed over the padded text, so it matches mTK_cipherDataExPadding and
        // not mTK_cipherDataEx.
        String cipherTextWithHMACWithPadding = CipherStrings.asHexString(HmacHasher.hmac(cipherText.toLowerCase(), secureKey, 16));
        cipherTextWithHMACWithPadding = new StringBuilder().insert(0, cipherTextWithHMACWithPadding).append(cipherText).toString();
        intent.putExtra("mTK_cipherDataExPadding", cipherTextWithHMACWithPadding);

		
		return intent;
	}
	
	/**
	 * Returns RESULT_FIRST_USER with no data intent.
	 */
	protected void finishWithSuccess() {
		setResult(RESULT_FIRST_USER);
		finish();
	}
	

	@Override
	protected void submitResult() {

		// The listener path receives its own freshly built intent and leaves the activity open;
		// otherwise the caller gets RESULT_OK with these extras and the screen finishes.
		Intent intent = buildResultIntent();
		ITransKeyActionListener listener = transKeyViewData.listener;
		if (listener != null) {
			listener.done(buildResultIntent());
		} else {
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	// Set from isStealthMode first; when extras are present, transKeyViewData.inStealthMode
	// overrides it below.
	patternView.setInStealthMode(isStealthMode());
	patternView.setOnPatternListener(this);
	confirmButton.setContentDescription(KeyboardProvider.getKeyboardValue(""));
	confirmButton.setOnClickListener(new ActivityClickListener2(this));

	  Bundle b = getIntent().getExtras();

	  // Cipher setup, view configuration and validation all run only when the launch intent
	  // carries extras.
	  if (b != null) {
		// setup TransKeyCipher   	    
		transKeyCipher = new TransKeyCipher(b.getString("mTK_cryptAlgorithm"));
		// The last argument comes from mTK_Pbkdf_initalVector and is 0 when that extra is absent.
		transKeyCipher.setSecureKeyWithPBKDF(b.getByteArray("mTK_secureKey"), b.getByteArray(""), b.getByteArray(""), b.getInt("mTK_Pbkdf_initalVector", 0));
		
		// setup TransKeyViewData
		transKeyViewData = new TransKeyViewData(b);
		
		// uiMode has to be stored before the two night-mode override checks below read it.
		transKeyViewData.uiMode = getUIMode(appContext);

		patternView.setTransKeyViewData(transKeyViewData);
		patternView.setTalkBack(transKeyViewData.talkBack);
		patternView.setTransKeyCipher(transKeyCipher);
		
		// The first pattern color is replaced before setPatternColor runs, so the view receives
		// the overridden value.
		if (transKeyViewData.uiMode == Configuration.UI_MODE_NIGHT_YES && transKeyViewData.colorOverride == true) {
		  // we override, set the colors to this one
		  transKeyViewData.patternColor1 = Color.parseColor(KeyboardProvider.getKeyboardValue(""));
		}
		
		// complete ONLY color method
        patternView.setPatternColor(transKeyViewData.patternColor1, transKeyViewData.patternColor2,
				transKeyViewData.patternColor3, transKeyViewData.patternColor4, transKeyViewData.patternColor5);
		patternView.setInStealthMode(transKeyViewData.inStealthMode);
		patternView.setDotSizeRatio(transKeyViewData.dotSizeRatio);
		patternView.setLineSizeRatio(transKeyViewData.lineSizeRatio);
		patternView.setHitFactor(transKeyViewData.hitFactor);

        // set the globals here
        clearDelayMs = transKeyViewData.clearDelayMs;
        // statusId is copied into the base class and later serves as the minimum cell count in
        // onPatternDetected.
        statusId = transKeyViewData.statusId;
        titleText = transKeyViewData.titleText;
        messageText = transKeyViewData.messageText;
        titleId = transKeyViewData.titleId;
        textColor = transKeyViewData.textColor;
        
        messageView.setText(titleText);

        // titleId is used as the message text color, so in night mode with colorOverride the
        // parsed color replaces it before setTextColor.
        if (transKeyViewData.uiMode == Configuration.UI_MODE_NIGHT_YES && transKeyViewData.colorOverride == true) {
		  // we override, set the colors to this one
		  titleId = Color.parseColor(KeyboardProvider.getKeyboardValue(""));
		}
		messageView.setTextColor(titleId);
	
        if (transKeyViewData.hasBackgroundAnimation) {
        	// animation
            iconView.setBackgroundResource(headerId);
            // The cast only succeeds if headerId refers to an animation resource; any other
            // drawable throws ClassCastException here.
            AnimationDrawable frameAnimation = (AnimationDrawable) iconView.getBackground();
            frameAnimation.start();        	
        }
        else {
        	// image
        	String headerResourceName = KeyboardProvider.getKeyboardValue("");
        	// getIdentifier returns 0 when no resource matches, and that 0 is passed on to
        	// setBackgroundResource.
        	int headerResourceId = appContext.getResources().getIdentifier(headerResourceName, KeyboardProvider.getKeyboardValue(""), appContext.getPackageName());
        	iconView.setBackgroundResource(headerResourceId);
        }

        KeyboardProvider keyboardProvider = new KeyboardProvider(appContext.getApplicationContext(), transKeyViewData.validationKey);
        // A negative status counts as failure: the error message is a prefix followed by the
        // status number, the caller gets RESULT_CANCELED, a toast shows the same text, and the
        // screen finishes after all the setup above.
        int status = keyboardProvider.validate(PatternType.PATTERN);
        if (status < 0) {
		  // validation failed: report the error and finish
		  Intent intent = new Intent();
		  intent.putExtra("mTK_errorMessage", new StringBuilder().insert(0, KeyboardProvider.getKeyboardValue("")).append(status).toString());
		  setResult(RESULT_CANCELED, intent);
		  Toast.makeText(appContext, new StringBuilder().insert(0, KeyboardProvider.getKeyboardValue("")).append(status).toString(),
				  Toast.LENGTH_LONG).show();
		  finish();
		}

	  }
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPatternStart() {
        // A new pattern has begun, so clear and update the display accordingly
        cancelClear();
        patternView.setDisplayMode(PatternDisplayMode.NORMAL);
    }

    @Override
    public void onPatternCleared() {
        cancelClear();
    }

    @Override
    public void onPatternCellAdded(List<PatternCell> pattern) {
        // Vibrates once per added cell, and only when vibration is enabled in the view data.
        if(transKeyViewData.vibrateEnabled) {
            Utils.vibrate(appContext, transKeyViewData.vibrateIntensity, transKeyViewData.vibrateDuration);
	}
    }

    @Override
    public void onPatternDetected(List<PatternCell> pattern) {
        int patternSize = pattern.size();

        // Example: with statusId 4, a 3-cell pattern gives TOO_SHORT and nothing is submitted,
        // while a 4-cell pattern goes on to submitResult. isPatternValid is not consulted on this
        // path.
        if(patternSize < statusId) {
		TransKeyUtils.announceForAccessibility(patternView, KeyboardProvider.getKeyboardValue(""));
		LogUtil.log(logTag, KeyboardProvider.getKeyboardValue(""));
		updateStage(PatternErrorType.TOO_SHORT);
		return;
	} else {
			TransKeyUtils.announceForAccessibility(patternView, KeyboardProvider.getKeyboardValue(""));

			  submitResult();
		}
    	
    }
}
