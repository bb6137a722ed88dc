/*
 * Drives an on-screen keypad shown in a popup. Each key press becomes a 16-byte block holding the
 * keypad type + 1, the key index + 1 and optional random filler; the block is encrypted with
 * TransKeyCipher and appended to state.cipherData. At the same time a random printable character
 * is appended to state.dummyData, and a glyph or blank view is added to charLayout instead of real
 * text. init reads the configuration intent into a TransKeyState and a cipher, showKeypad or
 * changeOrientation builds a KeypadViewPopover inside the QuickAction popup, and onKey dispatches
 * every key back into this class. Finishing packs blocks, digests, key and lengths into an Intent
 * for the ITransKeyActionListener.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;

import com.me.zhanghai.android.patternlock.g_2;
import com.quarira.transkey.crypto.KeyDeriver;
import com.quarira.transkey.log.Log2;
import com.quarira.transkey.util.KeyedDigest;
import com.quarira.transkey.util.StringDecoder;

/**
 * Serves both as the click listener for the clear button and as the IKeypadActionListener that
 * every KeypadViewPopover built by createKeypad reports its key presses to.
 */
public class TransKeyPopOver implements View.OnClickListener, IKeypadActionListener{
	private final static String TAG = "TransKeyCtrl";
	/**
	 * Drawable name of the masked-character image, resolved by name at runtime; it is used for
	 * hidden characters and for the invisible spacer that forms part of the cursor.
	 */
	static String inputImageName = "transkey_input_password";
	/**
	 * Keypad type passed to the last showKeypad call; changeOrientation reads it to rebuild the
	 * same keypad.
	 */
	private int keypadType;
	private float baseTextSize;	// default editText size
	private QuickAction quickAction;
	ITransKeyActionListener actionListener;
	private LinearLayout charLayout;
	private HorizontalScrollView scrollView;
	private KeypadViewPopover keypadView;
	private EditText editText;	
	private Context context;
	private Resources resources;
	private int animStyle;
	private int soundId;
	private SoundPool soundPool;
	private float scaledDensity;
	private Handler handler = new Handler();
	/**
	 * Posted on handler hideDelay seconds after a character is shown, except in input mode 4.
	 * Every post is preceded by removeCallbacks, and delete, clear and finish remove it as well,
	 * so at most one copy is pending.
	 */
	private Runnable hideRunnable = new HideRunnable(this);
	ITransKeyCallbackListener callbackListener;
	/**
	 * Built by readIntent; it is null until init runs, so every method that reads it depends on
	 * init having been called first.
	 */
	private TransKeyState state = null;
	private TransKeyCipher cipher;
	/**
	 * Passed to every constructor except the one for keypad type 4; nothing in this class changes
	 * it from 0.
	 */
	private int keypadMode = 0;
	ITransKeyActionListenerEx actionListenerEx;
	/**
	 * Image-name prefixes indexed by restoreChars: 0 for lowercase letters, 1 for uppercase
	 * letters, 2 for digits and the first symbol range, 3 for the remaining symbols. Index 4 is
	 * not read in this class.
	 */
	static String[] CHAR_PREFIXES = { g_2.b(""),
	StringDecoder.decode(""),
	g_2.b(""),
	StringDecoder.decode(""),
	g_2.b("") };
	
	/**
	 * When the shift option is on, true means shift is locked. While it is false, handleCharKey
	 * drops back from keypad 6 to 5, or from 8 to 7, after one stored character.
	 */
	private boolean shifted = false;
	
	private Toast toast = null;
	
	private ImageButton clearButton = null;
	private boolean useClearButton = true;
	
	private boolean preventCapture = false;
	/**
	 * Delay in seconds before the last shown character is masked; it is multiplied by 1000 for
	 * postDelayed, so the default of 2 gives 2000 ms.
	 */
	private int hideDelay = 2;
	
	/**
	 * Caps in dp for the default keypad width: 700 in general, and smallWidthLimit (200) when
	 * keypad type 4 is requested.
	 */
	private final int widthLimit = 700;
	private final int smallWidthLimit = 200;
	private boolean reArrangeKeypad = true;
	
	/**
	 * Set by onKey for confirm and cancel and by finishTransKey, and reset by showKeypad and
	 * changeOrientation. finishWithError wipes the input only while it is true.
	 */
	boolean finished = false;
	/**
	 * Pixel width of the current keypad; switchKeypad reuses it so that a keypad rebuilt after
	 * shift or a group change keeps the same width.
	 */
	private int keypadWidth = 0;
	/**
	 * When true, handleCharKey fills bytes 2 to 15 of each block with random bytes. When false,
	 * those bytes stay zero, so the plaintext block depends only on keypad type and key.
	 */
	private boolean sameKeyEncrypt = true;
	
	private boolean hideInputLabel = false;
	
	private byte[] keySeed = null;
	
	private String dialogTitle = "";
	
	/**
	 * Static, so the value readIntent stores here from one intent is shared by every instance of
	 * this class.
	 */
	protected static String dummyString = "";
	
	/**
	 * putResultData adds the RSA-formatted extra only when rsaPublicKey is non-null and differs
	 * from this value.
	 */
	private final String placeholder = "";
	private String rsaPublicKey = "";
	
	/**
	 * Masks the newest character in input modes 2, 3 and 4 by replacing its view with the masked
	 * image; other modes leave charLayout unchanged. The cursor views are taken off first so that
	 * the last child is the character itself, and they are put back only if some were removed.
	 */
	final void refreshLastChar() {
    	TransKeyState st = this.state;
		if ((st.inputMode == 2) || (st.inputMode == 3) || (st.inputMode == 4)) {
			boolean cursorRemoved = false;
			
	        if (state.showCursor) {
	            cursorRemoved = removeCursor(charLayout);
	        }
	    	
	    	int childCount = charLayout.getChildCount();
	    	if (childCount > 0) {
		        if (state.inputMode == 4) {
		            // In mode 4 the replacement is inserted at index childCount-1. After the
		            // removal above that index is again the end of the list, so the result matches
		            // the other modes.
		            if (childCount >= 1) charLayout.removeViewAt(childCount-1);
		        } else {
		        	charLayout.removeViewAt(childCount-1);
		        }
	        	
	        	int inputId = context.getResources().getIdentifier(inputImageName, g_2.b(""), context.getPackageName());
	        	Drawable d = context.getResources().getDrawable(inputId);
	        	ImageView imageview = new MaskImageView(this, context);
	        	
	        	// Worked size: a 40x60 image with charReduceRate 40 and scale rate 1.0 gives
	        	// 24x36. If the edit text is 32 px high, 36 exceeds 32, so the factor 32*0.75/36 ≈
	        	// 0.667 yields 16x24, three quarters of the field height.
	        	if (state.charReduceRate > 0) {
	        		int w = (int)(d.getIntrinsicWidth() * (100 - state.charReduceRate) / 100.0F * keypadView.getEditCharScaleRate());
	        		int h = (int)(d.getIntrinsicHeight() * (100 - state.charReduceRate) / 100.0F * keypadView.getEditCharScaleRate());
	        		float tw = editText.getHeight();
	        		
	        		if (h > tw) {
	        			float factor = (float)(tw * 0.75 / h);
	        			w = (int)(w * factor);
	        			h = (int)(h * factor);
	        		}
	        		imageview.setLayoutParams(new LinearLayout.LayoutParams(w, h));
	        	}
	        	
	        	imageview.setImageDrawable(d);
	        	
		        if (state.inputMode == 4) {
		        	if (childCount >= 1) charLayout.addView(imageview, childCount-1);
		        } else {
		        	charLayout.addView(imageview);
		        }
	        	
	        	if (state.showCursor && cursorRemoved) addCursor(charLayout, context);
	    	}
		}
  }
	
  /**
   * Ties the hint and the clear button to whether anything is typed. Empty input shows the hint in
   * grey and hides the clear button; any input removes the hint and shows the button.
   */
  private void updateHint() {
  	TransKeyState st = this.state;
  	
  	if (st.inputLength == 0) {
  		if (editText != null) {
  			editText.setHint(st.hintText);
  			
  			editText.setVisibility(View.VISIBLE);
  			editText.setHintTextColor(0xff888888);
      	}
      	
    		if (clearButton != null && useClearButton) {
    			clearButton.setVisibility(View.INVISIBLE);
    		}
    	} else {
    		if (editText != null) {
    			editText.setHint("");
    		}
    		
    		if (clearButton != null && useClearButton) {
    			clearButton.setVisibility(View.VISIBLE);
    		}
    	}
    	
    	// Returns before updateSpaceKey once inputLength reaches maxLength, so the space key's
    	// clickable state is refreshed here only while input is below the limit.
    	if (st.maxLength <= st.inputLength) {
    		return;
    	}
  		
  		updateSpaceKey();
  	}
  	
    /**
     * Removes the last character view, the last 16-byte cipher block and the last dummy character
     * together, so the three stay the same length. Both branches of the mode test do the same view
     * work. Any pending hide is cancelled first so that it does not act after its view is gone.
     */
    private void deleteLastChar() {
    	if ((state.inputMode != 0) && (state.inputMode != 2) && (state.inputMode != 3) && (state.inputMode != 4)) {
	    	handler.removeCallbacks(hideRunnable); // disable hide runnable
	    	if (state.showCursor) removeCursor(charLayout);
	    	
	    	int childCount = charLayout.getChildCount();
	    	
	    	if (childCount > 0) {
	    		charLayout.removeViewAt(childCount-1);
	    		if (state.showCursor) addCursor(charLayout, context);
	    		scrollToEnd();
	    	} else if (childCount == 0) {
	    		if (state.showCursor) addCursor(charLayout, context);
	    	}
    	} else {
    		handler.removeCallbacks(hideRunnable); // disable hide runnable
    		if (state.showCursor) removeCursor(charLayout);
    		int childCount = charLayout.getChildCount();
    		if (childCount > 0) {
    			charLayout.removeViewAt(childCount-1);
    			if (state.showCursor) addCursor(charLayout, context);
    			scrollToEnd();
    		} else if (childCount == 0) {
    			if (state.showCursor) addCursor(charLayout, context);
    		}
    	}
    	
    	// Block and length are trimmed only when dummyData is non-empty. Example: inputLength 3
    	// holds 48 bytes; the first 32 are copied and inputLength becomes 2. A single block is
    	// dropped to null with length 0.
    	if (state.dummyData.length() > 0) {
    		try {
    			if (state.inputLength > 1) {
	      	  byte[] newByte = new byte[(state.inputLength - 1)*16];
	      	  System.arraycopy(state.cipherData, 0, newByte, 0, (state.inputLength - 1)*16);
	      	  state.cipherData = newByte;
	      	  state.inputLength--;
	        
    			} else {
    				state.cipherData = null;
    				state.inputLength = 0;
    			}
    		} catch (Exception e) {
    			// On failure the session ends through finishWithDone with the exception message,
    			// and dummyData is left untrimmed.
    			finishWithDone(e.getMessage());
    			Log2.log(StringDecoder.decode(""), e.getStackTrace().toString());
    			return;
    		}
        state.dummyData = state.dummyData.substring(0, state.dummyData.length()-1);
    	}
    }
    
    /**
     * Draws one blank black TextView per dummy character, so the field shows the right count
     * without any content. Text size is base*(100-rate)/100*scale; for example base 30, rate 40
     * and scale 1.0 give 18. The side margins of 2*scaledDensity give 6 px at density 3.
     */
    private void addDummyChars() {
    	if (state.dummyData.length() > 0) {
    		for (int i = 0; i < state.dummyData.length(); i++) {
    			// 입력값의 길이만큼 문자로 그대로 생성
    			TextView textView = new MaskTextView(this, context);
    			textView.setText("");
    			textView.setTextColor(Color.BLACK);
    			float textSize = baseTextSize;
    			if (state.charReduceRate > 0) {
    				textSize = (textSize*(100 - state.charReduceRate)/100.0f)*keypadView.getScaleRate();
    			}
    			textView.setTextSize(textSize);
    			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			params.rightMargin = (int)(2.0f * scaledDensity);
    			params.leftMargin = (int)(2.0f * scaledDensity);
    			params.gravity = Gravity.CENTER;
    			textView.setLayoutParams(params);
    			charLayout.addView(textView);
    		}
    		if (state.showCursor) addCursor(charLayout, context);
    	}
    }
    
    /**
     * Plays only when the ringer mode is 2 (AudioManager.RINGER_MODE_NORMAL), state.playSound is
     * set and loadSound obtained a nonzero sound id; keyEvent is not read.
     */
    private void playKeySound(TransKeyKeyEvent keyEvent) {
      AudioManager audiomanager = (AudioManager)context.getSystemService(g_2.b(""));
      if (audiomanager.getRingerMode() == 2 && state.playSound) {
        if (soundId != 0){
          soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
      }
    }
    
    /**
     * Rebuilds charLayout from the stored blocks. Each block is decrypted to read byte 0 as keypad
     * type + 1 and byte 1 as key index + 1, as handleCharKey wrote them. In modes 2 and 3 only the
     * last block is decrypted and shown as its glyph, and earlier ones get the masked image; in
     * other modes every block is decrypted.
     */
    private void restoreChars() {
      byte[] cipherData = new byte[16], decBlock;
      
      if (state.inputLength > 0) {
        
        for (int i = 0; i < state.inputLength; i++) {
          int inputId = 0;
          
          if (((state.inputMode != 2) && (state.inputMode != 3))
              || (i == state.inputLength - 1)) {
            System.arraycopy(state.cipherData, i*16, cipherData, 0, 16);
            decBlock = cipher.decryptData(cipherData, 16);
          
            // Keypad types 4 to 9 select key tables in TransKeyActivity, and any other type gives
            // encoded key 0. A space block stored as bytes (6, 37) decodes to type 5 and index 36
            // in smallKeys.
            int keypadType = decBlock[0]-1;
            int keypadData = decBlock[1]-1;
            int encodedKey;
            String imgPrefix;
            
            switch (keypadType) {
          
            case 4 :
              encodedKey = TransKeyActivity.numberPadKeys[keypadData];
              break;
              
            case 5 :
              encodedKey = TransKeyActivity.smallKeys[keypadData];
              break;
              
            case 6 :
              encodedKey = TransKeyActivity.capitalKeys[keypadData];
              break;
              
            case 7 :
              encodedKey = TransKeyActivity.symbolLeftKeys[keypadData];
              break;
              
            case 8 :
              encodedKey = TransKeyActivity.symbolRightKeys[keypadData];
              break;
            case 9 :
              encodedKey = TransKeyActivity.numberKeys[keypadData];
              break;
            default :
              encodedKey = 0;
              break;
            }
            
            int keyValue = (char)TransKeyCipher.DEC_WORD(encodedKey);
            
            // A lowercase letter uses prefix 0 plus its offset from 'a', so 'c' gives 2. An
            // uppercase letter uses prefix 1 plus its offset from 'A'. A digit uses prefix 2 plus
            // the keypad index.
            if(Character.isLowerCase((char)keyValue)){
              int temp = keyValue  - 97;
              imgPrefix = new StringBuilder().insert(0, CHAR_PREFIXES[0]).append(temp).toString();
            }else if(Character.isUpperCase((char)keyValue)){
              int temp = keyValue  - 65;
              imgPrefix = new StringBuilder().insert(0, CHAR_PREFIXES[1]).append(temp).toString();
            }else if(Character.isDigit((char)keyValue)){  
              imgPrefix = new StringBuilder().insert(0, CHAR_PREFIXES[2]).append(keypadData).toString();
            }else if(Character.isSpace((char)keyValue)){
              imgPrefix = g_2.b("");
            }else{
              // Other characters with index 10 to 20 keep prefix 2 and the index. Indices of 21
              // and above drop by 11 under prefix 3, so 25 becomes 14. Indices below 10 use prefix
              // 3 unchanged.
              if(keypadData >= 10 && keypadData < 21){
                imgPrefix = new StringBuilder().insert(0, CHAR_PREFIXES[2]).append(keypadData).toString();
              }else{
                if(keypadData >= 21) keypadData = keypadData - 11;
                imgPrefix = new StringBuilder().insert(0, CHAR_PREFIXES[3]).append(keypadData).toString();
              }
            }
            inputId = context.getResources().getIdentifier(imgPrefix, StringDecoder.decode(""), context.getPackageName());
          } else {
            inputId = context.getResources().getIdentifier(inputImageName, StringDecoder.decode(""), context.getPackageName());
          }
          
          Drawable d = context.getResources().getDrawable(inputId);
    
          ImageView imageview = new CharImageView(this, context);
          
          // Same size reduction as in refreshLastChar, but without the cap at three quarters of
          // the edit-text height.
          if (state.charReduceRate > 0) {
            int w = (int)(d.getIntrinsicWidth() * (100 - state.charReduceRate) / 100.0F * keypadView.getEditCharScaleRate());
            int h = (int)(d.getIntrinsicHeight() * (100 - state.charReduceRate) / 100.0F * keypadView.getEditCharScaleRate());
            imageview.setLayoutParams(new LinearLayout.LayoutParams(w, h));
          }
          
          imageview.setImageDrawable(d);
          charLayout.addView(imageview);
        }
      }
    }
    
    /**
     * intent에 결과값 put
     */
    private void putResultData(Intent intent) {
    	// Fills the result intent from the stored blocks. With input it adds: the cipher hex; the
    	// same hex prefixed by a digest keyed with the secure key over the lowercased hex; an
    	// optional RSA format; a padded, digest-prefixed variant; the dummy text; the key; the
    	// length; and a combined secure-data string. Without input every value is empty and the
    	// length is 0, but the key is still included.
    	if (state.dummyData.length() > 0) {
    		String cipherText = TransKeyCipher.asHexString(state.cipherData);
        	intent.putExtra("mTK_cipherData", cipherText);
        	
		    	byte[] key = cipher.getSecureKey();
		    	
		    	String digest = TransKeyCipher.asHexString(KeyedDigest.digest(cipherText.toLowerCase(), key, 16));
		    	String cipherDataWH = new StringBuilder().insert(0, digest).append(cipherText).toString();
		    	intent.putExtra("mTK_cipherDataEx", cipherDataWH);
      
      // The RSA format is built only when the intent supplied a public key that differs from
      // placeholder.
      if(rsaPublicKey != null && !rsaPublicKey.equals(placeholder)){
        String cipherDataRsa = encryptWithRsa(cipherDataWH, key);
        intent.putExtra("mTK_rsa_data_format", cipherDataRsa);
      }
      
    	if (state.inputLength > 0) {
        // Padding makes the padded output independent of how much was typed: maxLength 16 with 6
        // characters appends 10 encrypted blocks. Pad blocks keep bytes 0 and 1 at zero, while
        // real blocks carry keypad type + 1 (at least 5) in byte 0, so the two can be told apart
        // after decryption.
        int padSize = 0;
        
        // 최대 길이까지 빈 블록을 암호화하여 덧붙임
        if (state.inputLength < state.maxLength) {
          padSize = state.maxLength - state.inputLength;
          for (int i = 0; i < padSize; i++) {
        	  byte[] padData = new byte[16];
        	  byte[] temp;
        	  padData[0] = (byte)0; //first
			  padData[1] = (byte)0; //second       
        	  try{
                // If the named SecureRandom algorithm is unavailable, the default SecureRandom is
                // used instead, so each pad block still gets 14 random bytes.
                SecureRandom rand = SecureRandom.getInstance(StringDecoder.decode(""));
                temp = new byte[14];
                rand.nextBytes(temp);
        	  }catch(NoSuchAlgorithmException e){
				  SecureRandom rand = new SecureRandom();
                  temp = new byte[14];
                  rand.nextBytes(temp);
        		  e.printStackTrace();
        	  }
			  System.arraycopy(temp, 0, padData, 2, 14);
        	  String padCipher = Utils.byteArrayToHex(cipher.encryptData(padData, 16));
        	  cipherText = new StringBuilder().insert(0, cipherText).append(padCipher).toString();
          }
        }
    	}
 
        // The digest is recomputed over the padded hex so that it also covers the pad blocks.
        digest = TransKeyCipher.asHexString(KeyedDigest.digest(cipherText.toLowerCase(), key, 16));
        intent.putExtra("mTK_cipherDataExPadding", new StringBuilder().insert(0, digest).append(cipherText).toString());
      
		    intent.putExtra("mTK_dummyData", state.dummyData);
			  intent.putExtra("mTK_secureKey", cipher.getSecureKey());
			  intent.putExtra("mTK_dataLength", state.inputLength);
			  
        // Secure data is a fixed prefix, then the secure-key hex, then the unpadded cipher hex.
        intent.putExtra("mTK_secureData", new StringBuilder().insert(0, g_2.b(""))
        	  .append(TransKeyCipher.asHexString(cipher.getSecureKey())).append(TransKeyCipher.asHexString(state.cipherData)).toString());
        
        // With extraFlag 1, the dummy text from ITranskeyCommon and its digest-prefixed form are
        // added as two more extras.
        if (state.extraFlag == 1) {
          String dummy = getDummyText();
          
          digest = TransKeyCipher.asHexString(KeyedDigest.digest(dummy.toLowerCase(), key, 16));
          String extraEncDataEx = new StringBuilder().insert(0, digest).append(dummy).toString();
          
          intent.putExtra("", dummy);
          intent.putExtra("", extraEncDataEx);
        }
    	} else {
    		intent.putExtra("mTK_cipherData", "");
    		intent.putExtra("mTK_secureKey", cipher.getSecureKey());
    		intent.putExtra("mTK_dummyData", "");
    		intent.putExtra("mTK_dataLength", 0);
    		intent.putExtra("mTK_secureData", "");
    		intent.putExtra("mTK_cipherDataEx", "");
    		
    		if (state.extraFlag == 1) {
        	byte[] key = cipher.getSecureKey();
        	String dummy = getDummyText();
        	String digest = TransKeyCipher.asHexString(KeyedDigest.digest(dummy.toLowerCase(), key, 16));
        	String extraEncDataEx = new StringBuilder().insert(0, digest).append(dummy).toString();
        	
        	intent.putExtra("", dummy);
        	intent.putExtra("", extraEncDataEx);
    		}
    	}
    }
    
    private void showKeyChar(TransKeyKeyEvent keyEvent) {
    	// In modes 2 to 4 the previous character is masked first, so only the newest glyph can be
    	// readable. The new image is then looked up by a name built from keypad type and key code.
    	refreshLastChar();

    	int keyValue = keyEvent.keyCode;
    	
    	String imgPrefix = ITranskeyCommon.getKeyImageName(keypadView.keypadType, keyValue);
    	int inputId = context.getResources().getIdentifier(imgPrefix, StringDecoder.decode(""), context.getPackageName());
      Drawable d = context.getResources().getDrawable(inputId);
    	
    	// Mode 3 replaces the glyph with the masked image immediately, so no character is shown in
    	// clear.
    	if (state.inputMode == 3) {
      	inputId = context.getResources().getIdentifier(inputImageName, g_2.b(""), context.getPackageName());
      	d = context.getResources().getDrawable(inputId);
      }
    	
      if (state.showCursor) removeCursor(charLayout);
      
      ImageView imageview = new KeyImageView(this, context);
      	
    	if (state.charReduceRate > 0) {
    		int w = (int)(d.getIntrinsicWidth() * (100 - state.charReduceRate) / 100.0F * keypadView.getEditCharScaleRate());
    		int h = (int)(d.getIntrinsicHeight() * (100 - state.charReduceRate) / 100.0F * keypadView.getEditCharScaleRate());
    		
    		float tw = editText.getHeight();
    		
    		if (h > tw) {
    			float factor = (float)(tw * 0.75 / h);
    			w = (int)(w * factor);
    			h = (int)(h * factor);
    		}
    		
    		imageview.setLayoutParams(new LinearLayout.LayoutParams(w, h));
    	}
    	
    	imageview.setImageDrawable(d);
    	charLayout.addView(imageview);
      
      // With holdKey set, the new character is masked at once. Otherwise masking is deferred
      // through hideRunnable; mode 4 posts nothing and keeps the glyph until the next
      // refreshLastChar.
      if (state.holdKey) {
      	refreshLastChar();
      } else {
      	handler.removeCallbacks(hideRunnable); // disable hide runnable
      	if (state.inputMode != 4) handler.postDelayed(hideRunnable, hideDelay*1000); // enable hide runnable
      }
      
      if (state.showCursor) addCursor(charLayout, context);
    }
    
    /**
     * Cancel path. The cursor and any pending hide are removed, then the listener gets the same
     * result extras as the done path, plus error extras when the message is non-empty. Without a
     * listener nothing is reported.
     */
    private void finishWithError(String errorMessage) {
    	if (state.showCursor) removeCursor(charLayout);
    	
      handler.removeCallbacks(hideRunnable); // disable hide runnable

      if (actionListener != null) {
        Intent intent = new Intent();
        if (errorMessage != null && errorMessage.length() > 0) {
            intent.putExtra("mTK_error", 0);
            intent.putExtra("mTK_errorMessage", errorMessage);
        }
        
        putResultData(intent);
        
        actionListener.cancel(intent);
      }
      
      if (clearButton != null && useClearButton) {
        clearButton.setVisibility(View.INVISIBLE);
      }
      
      // Input is wiped only after a requested finish, so onKey(-10) and finishTransKey(false)
      // clear the data after reporting it.
      if (this.finished) ClearAllData();
    }
    /**
     * 스페이스 키 클릭기능 Enable 처리
     **/
    private void updateSpaceKey() {
    	// Makes the space key unclickable once input is full, except on keypad type 4. It does
    	// nothing before a keypad and a state exist, which covers the call made from readIntent.
    	if(keypadView == null || this.state == null)	
    		return;
    		
    	if (keypadView.keypadType != 4 && state.maxLength == state.inputLength) {
	            ImageView spaceimageview = keypadView.getSpaceKey();
	            if(spaceimageview != null){
	            	spaceimageview.setClickable(false);
	            }
    	} else {
                ImageView spaceimageview = keypadView.getSpaceKey();
	            if(spaceimageview != null){
	            	spaceimageview.setClickable(true);
	            }   
    	}
    }
    
    /**
     * Keeps the newest character and the cursor in view after a change at the end of the row.
     */
    final void scrollToEnd() {
        scrollView.fullScroll(View.FOCUS_RIGHT);
    }
    
    /**
     * Returns a random printable ASCII character from 33 ('!') to 125 ('}'): nextInt(93) yields 0
     * to 92, and 33 is added. The key argument is not read. If the named algorithm is missing, it
     * returns char 0.
     */
    private char randomChar(int key) {
    	SecureRandom secureRandom = null;
    	try {
    		secureRandom = SecureRandom.getInstance(StringDecoder.decode(""));
    	} catch (NoSuchAlgorithmException e) {
    		Log2.log(g_2.b(""), e.getStackTrace().toString());
    		return 0;
    	}

      int num = secureRandom.nextInt(93);
      return (char) (num + 33);
    }
    
    private String getDummyText() {
      return ITranskeyCommon.getDummyString(context);
    }
    
    /**
     * Each position is, with even chance, a lowercase letter or a single digit. A count of zero or
     * less gives an empty string.
     */
    private String randomAlphaNum(int count) {
    	SecureRandom random = new SecureRandom();
    	StringBuffer b = new StringBuffer();
      for (int i = 0; i < count; i++) {
        if (random.nextBoolean()) {
          b.append((char)('a' + random.nextInt(26)));
        } else {
          b.append(random.nextInt(10));
        }
      }
      return b.toString();
    }
    
    /**
     * Encrypts the secure key with the Base64 X.509 RSA public key. It then lays out: a
     * four-character key length, the Base64 ciphertext after a format and one substring removal,
     * random filler bringing key plus filler to 256 characters, a four-character input length, and
     * the input.
     */
    private String encryptWithRsa(String input, byte[] key){
    	try{
      	KeyFactory keyFactory = KeyFactory.getInstance(StringDecoder.decode(""));
		PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(rsaPublicKey, Base64.DEFAULT)));
          
		// init cipher
		Cipher rsa = Cipher.getInstance(g_2.b(""));
		rsa.init(Cipher.ENCRYPT_MODE, publicKey);
   
		// encrypted key with base64 encoding
		byte[] encryptedKey = rsa.doFinal(key);
   
		String sKey = Base64.encodeToString(encryptedKey, Base64.DEFAULT);
		sKey = String.format(StringDecoder.decode(""), sKey).replace(g_2.b(""), "");
   
		// Example: 172 characters of key text get 84 filler characters. Key text of 256 characters
		// or more gives a count of zero or less, so no filler is added.
		String randomString = randomAlphaNum(256-sKey.length());
   
		String rsaDataLength = String.valueOf(sKey.length()); // KEY LENGTH
		String xecureDataLength = String.valueOf(input.length()); // ENCRYPT DATA LENGTH
   
		int rsaKDataLen = rsaDataLength.length();
		int xecureDataLen = xecureDataLength.length();
   
		// Each length string is prefixed once per missing digit, so "172" gets one prefix and "40"
		// gets two, making both four characters long.
		for(int i=0; i<4-rsaKDataLen; i++){
			rsaDataLength = new StringBuilder().insert(0, StringDecoder.decode("")).append(rsaDataLength).toString();
		}
		for(int i=0; i<4-xecureDataLen; i++){
			xecureDataLength = new StringBuilder().insert(0, g_2.b("")).append(xecureDataLength).toString();
		}
   
		input = new StringBuilder().insert(0, rsaDataLength).append(sKey).append(randomString).append(xecureDataLength).append(input).toString();
   
		}catch(Exception e){
			// Any failure while parsing the key or encrypting returns the exception message in
			// place of the layout.
			return e.getMessage();
		}
   
		return input;
    }
    
	/**
	 * Type 5 (smallKeys) goes to 6 (capitalKeys), and 7 goes to 8. With the shift option on, shift
	 * on 6 toggles the lock: locking rebuilds 6 and unlocking returns to 5. On 8, an unshifted
	 * state rebuilds 8 and a shifted one returns to 7. Without the option, 6 returns to 5 and 8 to
	 * 7.
	 */
	private void switchShift() {
		int curType = keypadView.keypadType;
		
		switch(curType)
		{
		case 5 :
			switchKeypad(6);
			break;
		case 6 :
			if(state.useShiftOption)
			{
				if(shifted) {
					shifted = false;
					state.shiftLocked = false;
					switchKeypad(5);
				}
				else {
					shifted = true;
					state.shiftLocked = true;
					switchKeypad(6);
				}
			}else {
				switchKeypad(5);
			}
			
			break;
		case 7 :
			switchKeypad(8);
			break;
		case 8 :
			if(state.useShiftOption)
			{
				if(!shifted) {
					switchKeypad(8);
				}
				else {
					switchKeypad(7);
				}
			}else {
				switchKeypad(7);
			}
			
		break;
			default:break;		
		}
	}

	/**
	 * Rebuilds at the stored keypadWidth, so keypads switched during input match the width chosen
	 * in showKeypad.
	 */
	private void switchKeypad(int type) {
		this.createKeypad(type, keypadWidth);
	}

	/**
	 * Hides the current keypad view, builds a new one for the type and replaces the popup content
	 * with it. Type 4 uses a constructor with a different argument list. keypadIds[0] is recorded
	 * only for types 4 and 5. Visibility and state.currentKeypad are set only on the branch for
	 * types other than 4.
	 */
	private void createKeypad(int type, int w) {
		Utils.setReArrangeKeypad(context, reArrangeKeypad);
		
		if(keypadView != null) keypadView.setVisibility(View.INVISIBLE);
		
		if(type == 4)
		{
			keypadView = new KeypadViewPopover(context, 4, 2, state.inputLength, state.sequential, w, state.playSound, state.buttonEventType, state.keypadTopMargin, state.keypadHighestMargin, state.useTalkBack, state.speakPassword, state.language);
			keypadView.setKeypadActionListener(this);
			state.keypadIds[0] = keypadView.keypadId;
		}
		else {
			if(type == 5) {
				keypadView = new KeypadViewPopover(context, 5, 5, state.inputLength, state.sequential, keypadMode, state.keypadTopMargin, state.keypadHighestMargin, state.disableSymbol, w, state.playSound, state.buttonEventType, state.useTalkBack, state.speakPassword, shifted, state.language);
	        keypadView.setKeypadActionListener(this);
		    state.keypadIds[0] = keypadView.keypadId;
			}
			else if(type == 6) {
				keypadView = new KeypadViewPopover(context, 6, 5, state.inputLength, state.sequential, keypadMode, state.keypadTopMargin, state.keypadHighestMargin, state.disableSymbol, w, state.playSound, state.buttonEventType, state.useTalkBack, state.speakPassword, shifted, state.language);
				keypadView.setKeypadActionListener(this);
		    }
			else if(type == 7) {
				keypadView = new KeypadViewPopover(context, 7, 5, state.inputLength, state.sequential, keypadMode, state.keypadTopMargin, state.keypadHighestMargin, state.disableSymbol, w, state.playSound, state.buttonEventType, state.useTalkBack, state.speakPassword, shifted, state.language);
				keypadView.setKeypadActionListener(this);
		    }
			else if(type == 8) {
				keypadView = new KeypadViewPopover(context, 8, 5, state.inputLength, state.sequential, keypadMode, state.keypadTopMargin, state.keypadHighestMargin, state.disableSymbol, w, state.playSound, state.buttonEventType, state.useTalkBack, state.speakPassword, shifted, state.language);
				keypadView.setKeypadActionListener(this);
		    }
			else if(type == 9) {
				keypadView = new KeypadViewPopover(context, 9, 5, state.inputLength, state.sequential, keypadMode, state.keypadTopMargin, state.keypadHighestMargin, state.disableSymbol, w, state.playSound, state.buttonEventType, state.useTalkBack, state.speakPassword, shifted, state.language);
				keypadView.setKeypadActionListener(this);
		    }
	
			keypadView.setVisibility(View.VISIBLE);
			state.currentKeypad = keypadView.keypadType;
		}

        quickAction.removeAllActionItem();
        quickAction.addActionItem(keypadView);
	}
	
	/**
	 * Uses a pool of up to 5 streams on the music stream. soundId stays 0 when the resource is not
	 * found, and playKeySound then plays nothing.
	 */
	private void loadSound(Context context) {
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		
		int resId = context.getResources().getIdentifier(StringDecoder.decode(""), g_2.b(""), context.getPackageName());
		if (resId != 0){
			soundId = soundPool.load(context, resId, 1);
		}
	}

	/**
	 * 초기화 내용 수신
	 */
	private void readIntent(Intent intent) {
		// Builds state and cipher from the intent extras, normalises out-of-range values, then
		// resets input and prepares the views. state must be filled before ClearAllData, which
		// calls updateHint. baseTextSize is read before the hint size is applied, so character
		// views scale from the edit text's original size.
		state = new TransKeyState(intent.getExtras());
		
		int cryptType = intent.getIntExtra("mTK_cryptType", 0);
		// Any crypt type other than 0 or 1 becomes 0. Type 0 generates a new key. Type 1 uses a
		// key derived from keySeed when one is set; otherwise it uses the key passed in the
		// intent, generating one only if that extra is missing.
		if (cryptType != 0 && cryptType != 1) {
			cryptType = 0;
		}
		
		String cryptAlgorithm = intent.getStringExtra("mTK_cryptAlgorithm");
		
		if (cryptAlgorithm == null) {
			cryptAlgorithm = "SEED"; // default SEED 
		}
		
		cipher = new TransKeyCipher(cryptAlgorithm);
		
		if (cryptType == 0) {
			cipher.generateSecureKey();
		} else {
	    	byte[] secureKey = null;
	    	if(keySeed == null){
	    		secureKey = intent.getByteArrayExtra("mTK_secureKey");
			if (secureKey != null) {
				cipher.setSecureKey(secureKey);
			} else {
				cipher.generateSecureKey();
			}
	    	}else{
	    		try {
	    			secureKey = generateKey(keySeed);
	    		} catch (Exception e) {
	  		    	Log2.log(StringDecoder.decode(""), e.getStackTrace().toString());
	  		    }
	    		// If derivation fails or yields null, the intent's key is passed to setSecureKey
	    		// as found.
	    		if (secureKey != null) {
     				cipher.setSecureKey(secureKey);
	    		} else {
	    			secureKey = intent.getByteArrayExtra("mTK_secureKey");
	    			cipher.setSecureKey(secureKey);
	    		}
	    	}
		}
		
		int keypadType = intent.getIntExtra("mTK_keypadType", 5);
		int inputType = intent.getIntExtra("mTK_inputType", 0);
		int maxLength = intent.getIntExtra("mTK_maxLength", 16);
		int minLength = intent.getIntExtra("mTK_minLength", 0);
		String label = intent.getStringExtra("mTK_label");
		boolean disableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
		String disableSymbolMessage = intent.getStringExtra("mTK_disableSymbolMessage");
		boolean disableSpace = intent.getBooleanExtra("mTK_disableSpace", false);
		boolean sequential = intent.getBooleanExtra("mTK_sequencialkey", false);
		boolean showCursor = intent.getBooleanExtra("mTK_showCursor", false);
		
		// maxLength of 0 or less becomes 16, a negative minLength becomes 0, and any inputType
		// outside 0 to 4 becomes 0.
		if (maxLength <= 0) maxLength = 16;
		if (minLength < 0) minLength = 0;
		if (inputType != 0 && inputType != 1 &&
				inputType != 2 && inputType != 3 &&
				inputType != 4) {
			inputType = 0;
		}
		
		if (label == null) label = "";
    
		int extraFlag = intent.getIntExtra("", 0);
		if (extraFlag != 1) extraFlag = 0;
		
		String hintStringText = intent.getStringExtra("mTK_setHint");
		int hintTextSize = intent.getIntExtra("mTK_setHintTextSize", 0);
		String maxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");
		String minLengthMessage = intent.getStringExtra("mTK_minLengthMessage");
		
		
		if(hintStringText==null)
			hintStringText = "\ubcf4\uc548\uc785\ub825\ud544\ub4dc\uc785\ub2c8\ub2e4.";
		
		int keyMargin = intent.getIntExtra("mTK_SetKeypadMargin", 0);
		int keypadTopMargin = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
		int keypadHighestMargin = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);
		// Margins are scaled by scaledDensity, so 10 at density 2.0 becomes 20 px.
		keyMargin = (int)((float)keyMargin * scaledDensity);
		keypadTopMargin = (int)((float)keypadTopMargin * scaledDensity);
		keypadHighestMargin = (int)((float)keypadHighestMargin * scaledDensity);
		
		int charReduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
		// The default is 40, and any value outside 30 to 100 becomes 30. At 100 the size formulas
		// give zero width and height.
		if (charReduceRate < 30 || charReduceRate > 100) charReduceRate = 30;

		boolean playSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
		int buttonEventType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);
		boolean useTalkBack = intent.getBooleanExtra("mTK_UseTalkBack", false);
		boolean speakPassword = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);
		
		boolean useShiftOption = intent.getBooleanExtra("mTK_UseShiftOption", false);
		
		int language = intent.getIntExtra("mTK_Language", 0);
		
		useClearButton = intent.getBooleanExtra("mTK_Use_ClearButton", true);
		
		hideInputLabel = intent.getBooleanExtra("mTK_popover_inputLabel_hide", false);
		
		preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);
		hideDelay = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);
		
		sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);
		
		dialogTitle = intent.getStringExtra("mTK_alertdialog_title");
		
		dummyString = intent.getStringExtra("mTK_use_dummy_string");
		
		rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");
		
		state.keypadSettingType = keypadType;
		state.inputMode = inputType;
		state.label = label;
		state.currentKeypad = keypadType;
		state.maxLength = maxLength;
		state.minLength = minLength;
		state.extraFlag = extraFlag;
		state.disableSymbol = disableSymbol;
		state.disableSpace = disableSpace;
		state.sequential = sequential;
		
		state.hintText = hintStringText;
		state.hintTextSize = hintTextSize;
		state.maxLengthMessage = maxLengthMessage;
		state.minLengthMessage = minLengthMessage;
		
		state.keypadMargin = keyMargin;
		state.keypadTopMargin = keypadTopMargin;
		state.keypadHighestMargin = keypadHighestMargin;
		
		state.charReduceRate = charReduceRate;
		state.showCursor = showCursor;
		state.disableSymbolMessage = disableSymbolMessage;
		state.playSound = playSound;
		state.buttonEventType = buttonEventType;
		state.useTalkBack = useTalkBack;
		state.speakPassword = speakPassword;
		state.useShiftOption = useShiftOption;
    state.title = dialogTitle;
    
    state.language = language;
    
    state.useClear = useClearButton;
		
		// Resets cipherData, inputLength and dummyData before anything is drawn.
		ClearAllData();
		
		// Read in pixels here, while addDummyChars and addCharView later apply it through
		// setTextSize.
		baseTextSize = editText.getTextSize();
		
		if (state.hintTextSize > 0) {
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, state.hintTextSize);
		}
		
		// Modes 0 and 2 to 4 rebuild glyph images from the encrypted blocks; the remaining mode
		// draws one blank text view per dummy character.
		if (state.dummyData.length() > 0) {
    		if ((state.inputMode == 0) || (state.inputMode == 2) || (state.inputMode == 3)
    				|| (state.inputMode == 4)) {
    			restoreChars();
    		} else {
    			addDummyChars();
    		}
        }
		
		if (clearButton != null && useClearButton) {
			clearButton.setOnClickListener(this);
		}
		
		// Without a clear button, the button is hidden and the scroll view gets 8 dp margins on
		// both sides, which is 16 px at density 2.
		if (!useClearButton) {
			if (clearButton != null) {
				clearButton.setVisibility(View.GONE);
			}
			
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)scrollView.getLayoutParams();
			int pd_dp = 8;
			int pd_px = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, pd_dp, context.getResources().getDisplayMetrics());
			params.setMargins(pd_px, 0, pd_px, 0);
		}
		
		if(keypadView != null) keypadView.setVisibility(View.INVISIBLE);
		
		if (state.playSound) {
      loadSound(context);
    }
	}
	
	/**
	 * The cursor is two views appended at the end: a 2 px wide, full-height separator and an
	 * invisible masked image sized like a character, which keeps the row height steady.
	 * removeCursor takes them off as a pair, so the two must stay adjacent.
	 */
	private void addCursor(LinearLayout charLayout, Context ctx) {
    	ImageView separator = new SeparatorView(ctx);
        separator.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
        charLayout.addView(separator);
        
    	int inputId = ctx.getResources().getIdentifier(inputImageName, StringDecoder.decode(""), ctx.getPackageName());
    	Drawable d = ctx.getResources().getDrawable(inputId);
    	
    	ImageView imageview = new ImageView(ctx);
    	imageview.setImageDrawable(d);
    	
    	if (state.charReduceRate > 0) {
    		int w = (int)(d.getIntrinsicWidth() * (100 - state.charReduceRate) / 100.0F * keypadView.getEditCharScaleRate());
    		int h = (int)(d.getIntrinsicHeight() * (100 - state.charReduceRate) / 100.0F * keypadView.getEditCharScaleRate());
    		float tw = editText.getHeight();
    		
    		if (h > tw) {
    			float factor = (float)(tw * 0.75 / h);
    			w = (int)(w * factor);
    			h = (int)(h * factor);
    		}
    		imageview.setLayoutParams(new LinearLayout.LayoutParams(w, h));
    	}
    	
    	// Invisible rather than gone, so the spacer still takes up layout space.
    	imageview.setVisibility(View.INVISIBLE);
    	charLayout.addView(imageview);
    }
	
	private void addCharView(TransKeyKeyEvent keyEvent) {
        if (state.showCursor) removeCursor(charLayout);
		
		TextView textView = new SpaceTextView(this, context);
		textView.setText("");
		textView.setTextColor(Color.BLACK);
		float textSize = baseTextSize;
		if (state.charReduceRate > 0) {
			textSize = textSize*(100 - state.charReduceRate)/100.0f*keypadView.getScaleRate();
		}
		textView.setTextSize(textSize);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = (int)(2.0f * scaledDensity);
		params.leftMargin = (int)(2.0f * scaledDensity);
		params.gravity = Gravity.CENTER;
		textView.setLayoutParams(params);
		charLayout.addView(textView);

        if (state.showCursor) addCursor(charLayout, context);
        
        if(!state.holdKey) { 
        	handler.removeCallbacks(hideRunnable); // disable hide runnable
        	if (state.inputMode != 4) handler.postDelayed(hideRunnable, hideDelay*1000); // enable hide runnable
        }
    }
	
    /**
     * Done path: masks the last character, cancels any pending hide, hides the clear button and
     * sends the result extras through done. Unlike finishWithError it leaves the stored input in
     * place. The error handlers in deleteLastChar and handleCharKey also reach it with a message.
     */
    private void finishWithDone(String errorMessage) {
      if (state.showCursor) removeCursor(charLayout);
    	
    	refreshLastChar(); // show last char
    	
      handler.removeCallbacks(hideRunnable); // disable hide runnable
      
      if (clearButton != null && useClearButton) {
      	clearButton.setVisibility(View.INVISIBLE);
      }
      
      if (actionListener != null) {
        Intent intent = new Intent();
        if (errorMessage != null && errorMessage.length() > 0) {
        	intent.putExtra("mTK_error", 0);
        	intent.putExtra("mTK_errorMessage", errorMessage);
        }
        
        putResultData(intent);
        
        actionListener.done(intent);
      }
    }
    
    /**
     * Finds the first SeparatorView, then removes it and the view after it. getChildAt returns
     * null past the end, so a separator in last place is removed alone. Returns whether a
     * separator was found.
     */
    private boolean removeCursor(LinearLayout layout) {
    	int childCount = layout.getChildCount();
    	
    	for (int i = 0; i < childCount; i++) {
    		View v = layout.getChildAt(i);
    		View next = layout.getChildAt(i+1);
    		
    		if (v instanceof SeparatorView) {
    			layout.removeView(v);
    			if (next != null) layout.removeView(next);
    			
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    private boolean handleCharKey(TransKeyKeyEvent keyEvent) {
      int key = keyEvent.keyCode;
        // Non-negative codes are key indices and -4 is space. When input is full the key is
        // refused, and a toast appears only if a max-length message is set.
        if ((key >= 0) ||(key == -4)) {
        	if (state.maxLength <= state.inputLength) {
                if (state.maxLengthMessage == null) return false;
                if (state.maxLengthMessage.length() == 0) return false;
             
            if (toast != null) {
                	toast.setText(state.maxLengthMessage);
            } else {
                	toast = Toast.makeText(context, state.maxLengthMessage, Toast.LENGTH_LONG);
            }
            
            // The toast sits above centre by a tenth of the keypad height: a 400 px keypad gives
            // -40.
            int yOffset = 0 - (keypadView.keypadSize.height / 10);
        
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, yOffset);
            toast.show();
        	
        	return false;
            }
      	
        	// Example: key index 3 on keypad type 5 stores bytes 6 and 4, followed by 14 random
        	// bytes when sameKeyEncrypt is set.
        	byte[] inputData = new byte[16];
        	inputData[0] = (byte)(keypadView.keypadType + 1);
            inputData[1] = (byte)(key + 1);
        	
        	// If the named algorithm is missing, the default SecureRandom fills the 14 bytes
        	// instead.
        	if (sameKeyEncrypt) {
	        	SecureRandom secureRandom = null;
                byte[] temp = null;
	        	try {
	        		secureRandom = SecureRandom.getInstance(g_2.b(""));
                  temp = new byte[14];
                  secureRandom.nextBytes(temp);
	        	} catch (NoSuchAlgorithmException e) {
					SecureRandom rand = new SecureRandom();
                    temp = new byte[14];
                    rand.nextBytes(temp);
	        		  e.printStackTrace();
	        	}
                // 난수를 3번째 byte부터 채움
                System.arraycopy(temp, 0, inputData, 2, 14);
        	}
        	
        	// Space is recorded as type 5, index 36 (bytes 6 and 37) whatever keypad is showing;
        	// restoreChars maps it through smallKeys.
        	if(keyEvent.keyCode == -4){
        		inputData[0] = 6;
        		inputData[1] = (byte)37;
        	}
        	
        	try {
		    	byte[] encData = cipher.encryptData(inputData, 16);
		    	// The array grows by one block per key: two blocks (32 bytes) become a 48-byte
		    	// array with the new block at offset 32.
		    	if (state.inputLength > 0) {
		    		byte[] newByte = new byte[(state.inputLength + 1)*16];
		    		System.arraycopy(state.cipherData, 0, newByte, 0, state.cipherData.length);
		    		System.arraycopy(encData,  0, newByte, state.cipherData.length, encData.length);
		    		state.cipherData = newByte;
		    	} else {
		    		state.cipherData = encData;
		    	}
		        state.inputLength++;
	        } catch (Exception e) {
	        	finishWithDone(e.getMessage());
	        	Log2.log(StringDecoder.decode(""), e.getStackTrace().toString());
	        	return false;
	        }

			checkPlaySound(keyEvent);
			
	        // Dummy data 입력
	        char charCode = randomChar(keyEvent.keyCode);
	        // A dummy character is appended only after encryption succeeded, so dummyData length
	        // follows inputLength.
	        state.dummyData += charCode;
	        
	        if ((state.inputMode == 0) ||
	                (state.inputMode == 2) ||
	                (state.inputMode == 3) ||
	                (state.inputMode == 4)) {
	            showKeyChar(keyEvent);
	        } else {
	            addCharView(keyEvent);
	        }
        }
        
        // One-shot shift: with the shift option on and no lock, keypad 6 returns to 5 and 8
        // returns to 7.
        if(state.useShiftOption && shifted == false)
        {
	        int keyboard = keypadView.keypadType;
	        if(keyboard == 6) {
				switchKeypad(5);
			}
	        if(keyboard == 8) {
				switchKeypad(7);
			}
        }
        
        return true;
    }
    /**
     * Shown when confirm is pressed below minLength. The message is built from minLength unless
     * minLengthMessage is set, and the OK label is chosen by language 0, 2 or any other value.
     */
    private void showHintDialog() {
        String btnNameOK = StringDecoder.decode("");

        if( state.language == 0 ) {
            btnNameOK = StringDecoder.decode("");
        }  else if( state.language == 2 ) {
            btnNameOK = g_2.b("");
        }

        String msg = state.minLength + g_2.b("");

        if (state.minLengthMessage != null && state.minLengthMessage.length() > 0) {
            msg = state.minLengthMessage;
        }

        // An empty or null title is replaced by a fixed title.
        if(dialogTitle == null || dialogTitle.equals("")){
            dialogTitle = "테스트타이틀";
        }

        if(dialogTitle.length()>0){
            new AlertDialog.Builder(context)
                .setTitle(dialogTitle)
                .setMessage(msg)
                .setPositiveButton(btnNameOK, new TitledDialogClickListener(this))
                .show();
        } else {
            new AlertDialog.Builder(context)
                .setTitle(msg)
                .setPositiveButton(btnNameOK, new DialogClickListener(this))
                .show();
        }
    }

    private void checkPlaySound(TransKeyKeyEvent keyEvent){
        boolean playSound = state.playSound;
    }
    
	/**
	 * Acts only for the clear button and only when an action listener is set. It cancels the toast
	 * and any pending hide, wipes the data, restores the cursor and hint, and reports input(2).
	 */
	@Override
	public void onClick(View v) {
		if (actionListener != null && clearButton != null && v.getId() == clearButton.getId()) {
			if (toast != null) toast.cancel();
			handler.removeCallbacks(hideRunnable); // disable hide runnable
			ClearAllData();
						
      		resumeCursor();
      		updateHint();
			if ( actionListenerEx != null ) actionListenerEx.input(2);
		}
	}

	@Override
	public void onDrawPopup(TransKeyKeyEvent keyEvent) {
		Log2.log(TAG, StringDecoder.decode(""));
	}

	/**
	 * Key codes: -5 confirm, -10 cancel, -1 group switch, -2 keypad 9, -3 back, -4 space, -6
	 * shift, -8 delete, and anything else goes to handleCharKey. actionListenerEx.input gets 0 for
	 * a stored character and 1 for a delete. Every path that breaks out of the switch ends with
	 * the key sound and updateHint.
	 */
	@Override
	public void onKey(TransKeyKeyEvent keyEvent) {
		switch (keyEvent.keyCode) {
		  case -5 :
		  	// Example: minLength 4 with 3 characters typed shows the dialog and keeps the popup
		  	// open.
		  	if (state.minLength > 0) {
	        if (state.inputLength < state.minLength) {
	        	showHintDialog();
	        	return;
	        }
		  	}

        if (state.showCursor) removeCursor(charLayout);
        
        this.finished = true;
        this.quickAction.dismiss();
        finishWithDone(null);
        
        // Confirm plays its own sound because it returns before the shared tail; cancel returns
        // without sound.
        playKeySound(keyEvent);
        
		    return;

		  case -10 :
        if (state.showCursor) removeCursor(charLayout);
        
        this.finished = true;
        this.quickAction.dismiss();
        finishWithError(null);
        
        return;

		  case -1:
		    // With sequential set, types 5 and 6 go to 7, and 7 and 8 go to 5. Otherwise the
		    // current type is rebuilt through switchKeypad.
		    if(state.sequential){
		      if(keypadView.keypadType == 5 || keypadView.keypadType == 6){
		        switchKeypad(7);
		      }else if(keypadView.keypadType == 7 || keypadView.keypadType == 8){
		        switchKeypad(5);
		      }
		    }else{
		      switchKeypad(keypadView.keypadType);
		    }
		    break;
		    
		  case -2:
		    // Saves the current type for -3 before switching to 9; pressing it while 9 is showing
		    // changes nothing.
		    if (!state.disableSymbol) {
		    	if (keypadView.keypadType != 9) {
		    		state.savedKeypad = keypadView.keypadType;
		    		switchKeypad(9);
		    	}
		    } else {
      	
          String btnNameOK = StringDecoder.decode("");

          if( state.language == 0 ) {
            btnNameOK = StringDecoder.decode("");
          }  else if( state.language == 2 ) {
            btnNameOK = g_2.b("");
          }

          String msg = g_2.b("");

          if (state.disableSymbolMessage != null && state.disableSymbolMessage.length() > 0) {
            msg = state.disableSymbolMessage;
          }

          if(dialogTitle == null || dialogTitle.equals("")){
              dialogTitle = "테스트타이틀";
          }

          if(dialogTitle.length()>0){
              new AlertDialog.Builder(context)
                          .setTitle(dialogTitle)
                          .setMessage(msg)
                          .setPositiveButton(btnNameOK, new TitledInputClickListener(this))
                          .show();
          } else {
              new AlertDialog.Builder(context)
              .setTitle(msg)
              .setPositiveButton(btnNameOK, new InputClickListener(this))
              .show();
          }
		    }
		    break;
		    
		  case -3:
  			// A savedKeypad of 0, meaning none was saved, falls back to 5.
  			if (state.savedKeypad == 0) state.savedKeypad = 5;
  			switchKeypad(state.savedKeypad);
  			break;
  		
  		case -4:
  					// With space disabled, the key returns before sound and hint updates.
  					if(state.disableSpace) {
  						return;
  					}
  			
  			boolean result = handleCharKey(keyEvent);
  			
  			if (result) if ( actionListenerEx != null ) actionListenerEx.input(0);
  			break;
  		
      case -6 :
      	switchShift();
      	break;
            
      case -8:
      	deleteLastChar();
          
  			if ( actionListenerEx != null ) actionListenerEx.input(1);
  			break;
  		
  		// A false result from handleCharKey (full input or encryption failure) skips input(0).
  		default:
  			if (handleCharKey(keyEvent)) if ( actionListenerEx != null ) actionListenerEx.input(0);
  			break;		
		}
		
    playKeySound(keyEvent);
    updateHint();
	}

	public void pauseCursor() {
    // Detaches the cursor pair if cursors are enabled; resumeCursor appends a new pair.
    if (state.showCursor) removeCursor(charLayout);
	}
	
	public void resumeCursor() {
    if (state.showCursor) addCursor(charLayout, context);
	}

    /**
     * <p>자판 재배열 여부를 설정한다.</p>
     * @param arrangeKeypad
     * @return void
     */
    public void setReArrangeKeapad(boolean arrangeKeypad){
    	// Stored here and pushed to Utils now and again by every createKeypad call.
    	reArrangeKeypad = arrangeKeypad;
    	Utils.setReArrangeKeypad(context, reArrangeKeypad);
    }

	
	/*******************************************  Public Method ********************************************/
    public TransKeyPopOver(Context ctx) {

        // Sets up only context, metrics and the popup; init must follow before the keypad can be
        // shown.
        this.context = ctx;
        this.resources = ctx.getResources();
        this.scaledDensity = ctx.getResources().getDisplayMetrics().scaledDensity;

        this.quickAction = new QuickAction(ctx);
        this.quickAction.setOnDismissListener(new DismissListener(this));
    }
    
    /**
     * TransKey 사용에 필요한 초기화 작업 수행
     */
   public void init(Intent intent, EditText editText, HorizontalScrollView scrollView, LinearLayout charLayout, ImageButton clearButton) {
	   // Views must be non-null before readIntent, which sizes text, edits charLayout and adjusts
	   // the scroll view. With preventCapture the window gets FLAG_SECURE, which requires the
	   // context to be an Activity.
	   this.editText = editText;
      this.charLayout = charLayout;
      this.scrollView = scrollView;

      this.clearButton = clearButton;
       
      readIntent(intent);
       
       if (preventCapture) {
           ((Activity)context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
       }
   }
   
	/**
     * TransKey 데이터 삭제
     */
	public void ClearAllData() {
    // Discards all character and cursor views, the blocks, the length and the dummy text; the
    // secure key is kept.
    if (charLayout.getChildCount() > 0) {
    	charLayout.removeAllViews();
    }
    state.cipherData = null;
	state.inputLength = 0;
    state.dummyData = "";
    
    updateHint();
	}
	
	/**
	 * Re-shows the popup with the keypad type from the last showKeypad, recomputing the width from
	 * the current display when width is 0.
	 */
	public void changeOrientation(View anchor, int align, int width)
	{
        // 가로 세로
		WindowManager wm = (WindowManager)this.context.getSystemService(StringDecoder.decode(""));
		int devWidth = wm.getDefaultDisplay().getWidth();
		int devHeight = wm.getDefaultDisplay().getHeight();
		Log2.log(g_2.b(""), StringDecoder.decode("") + devWidth + g_2.b("") + devHeight);

        byte[] key = cipher.getSecureKey();
        // A missing or empty key is regenerated so that later blocks can be encrypted.
        if(key == null || key.length == 0)
            cipher.generateSecureKey();
        
        if(keypadView != null) keypadView.setVisibility(View.VISIBLE);
        
        WindowManager windowManager = 
  			(WindowManager) context.getSystemService(StringDecoder.decode(""));
        Display display = windowManager.getDefaultDisplay();
        
        int dispWidthlimit = widthLimit;
        
        if (keypadType == 4) {
        	dispWidthlimit = smallWidthLimit;
        }
        
        // Example: 1080 px at density 3 is 360 dp, and 90% gives 324 dp, under the 700 cap, so 972
        // px. 2560 px at density 2 gives 1152 dp, capped at 700 dp, so 1400 px.
        if (width == 0) { // default
            int oneRowWidth = (int) (Utils.convertPixelsToDp(
                display.getWidth(), context) * 0.9f);
            width = (int) Utils.convertDpToPixel(oneRowWidth > dispWidthlimit ? dispWidthlimit : oneRowWidth, context);
        }
        
        createKeypad(keypadType, width);

        this.keypadWidth = width;
		
		resumeCursor();
		updateHint();
		
      if (animStyle >= 1 && animStyle <= 5) {
      	quickAction.setAnimStyle(animStyle);
      }
      
      // An unsupported keypad wipes the data and leaves the popup unshown.
      if (!keypadView.isSupported()) {
        ClearAllData();
        return;
      }
      
      int titleResId = resources.getIdentifier(g_2.b(""), StringDecoder.decode(""), context.getPackageName());
      TextView labelTextView = (TextView)quickAction.getRootView().findViewById(titleResId);
      labelTextView.setText(state.label);
      
		quickAction.show(anchor, align, width);
        finished = false;
	}
	
	/**
	 * Refreshes the hint, marks the session finished, dismisses the popup, then reports through
	 * done or cancel; cancel also wipes the data.
	 */
	public void finishTransKey(boolean isComplete)
	{
		updateHint();
		
		this.finished = true;
		this.quickAction.dismiss();
		
		if(isComplete)
			finishWithDone(null);
		else
			finishWithError(null);
	}
	
    /**
     * Passes a fixed string, the seed, an empty array, 1024 and 16 to KeyDeriver and returns its
     * result unchanged.
     */
    public byte[] generateKey(byte[] seed) throws GeneralSecurityException {
    	byte[] derivedKey = KeyDeriver.deriveKey(g_2.b(""), seed, new byte[]{}, 1024, 16);
    	return derivedKey;
    }
    
    public int getInputLength() {
        return state.inputLength;
    }
    
    public byte[] getSecureKey() {
    	return cipher.getSecureKey();
    }
       
    
    /**
     * TransKey 사용에 필요한 초기화 작업 수행
     */
   public void init(Intent intent, int editTextId, int keypadRelativeLayoutId, int charLinearLayoutId, int clearImageButtonId, int extraViewId) {
	   // keypadRelativeLayoutId must name a HorizontalScrollView, and the context must be an
	   // Activity for the lookups; extraViewId is not read.
	   this.editText = (EditText)((Activity)context).findViewById(editTextId);
	   this.charLayout = (LinearLayout)((Activity)context).findViewById(charLinearLayoutId);
	   this.scrollView = (HorizontalScrollView)((Activity)context).findViewById(keypadRelativeLayoutId);

	   this.clearButton = (ImageButton)((Activity)context).findViewById(clearImageButtonId);
       
       readIntent(intent);
       
       if (preventCapture) {
           ((Activity)context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
       }
   }
	
	public boolean isShowKeypad()
	{
		return this.quickAction.isShowing();
	}
	
	public boolean isShown()
	{
		if(keypadView != null)
			return keypadView.isShown();
			
		return false;
	}
	
    /**
     * 라이선스를 확인한 뒤 자판을 표시
     */
    public void showKeypad(final int keypadType, int width, View editView, int testValue, final int animType, final boolean clearData) {
    	// A negative license result sends an error message through cancel, shows a toast and
    	// builds no keypad.
    	int licenseCheck = Utils.checkLicense(state.licenseKey, context);
      
    	if (licenseCheck < 0) {
    		Intent intent = new Intent();
        intent.putExtra("mTK_errorMessage", new StringBuilder().insert(0, g_2.b("")).append(licenseCheck).toString());
        actionListener.cancel(intent);
        
        Toast.makeText(context, new StringBuilder().insert(0, StringDecoder.decode("")).append(licenseCheck).toString(), Toast.LENGTH_LONG).show();
      	return;
    	}
    	
        byte[] key = cipher.getSecureKey();
        if(key == null || key.length == 0)
            cipher.generateSecureKey();
        
        if(keypadView != null) keypadView.setVisibility(View.VISIBLE);
		
		// Clears only when asked, so reopening with clearData false keeps earlier input.
		if (clearData) this.ClearAllData();
		
		this.keypadType = keypadType;
		
		this.animStyle = animType;
        
        WindowManager windowManager = 
  			(WindowManager) context.getSystemService(g_2.b(""));
        
        Display display = windowManager.getDefaultDisplay();
        
        int dispWidthlimit = widthLimit;
        
        if (keypadType == 4) {
        	dispWidthlimit = smallWidthLimit;
        }
        
        // Same width rule as changeOrientation, but keypadWidth is stored before createKeypad
        // runs.
        if (width == 0) { // default
            int oneRowWidth = (int) (Utils.convertPixelsToDp(
                display.getWidth(), context) * 0.9f);
            width = (int) Utils.convertDpToPixel(oneRowWidth > dispWidthlimit ? dispWidthlimit : oneRowWidth, context);
        }
        
        this.keypadWidth = width;
        
        createKeypad(keypadType, width);
		
		resumeCursor();
		updateHint();
		
      if (animType >= 1 && animType <= 5) {
      	quickAction.setAnimStyle(animType);
      }
      
      if (!keypadView.isSupported()) {
        ClearAllData();
        return;
      }
      
      int titleResId = resources.getIdentifier(StringDecoder.decode(""), g_2.b(""), context.getPackageName());
      TextView labelTextView = (TextView)quickAction.getRootView().findViewById(titleResId);
      
      // With hideInputLabel the label text is still set, but its view is removed from layout.
      if (hideInputLabel) {
    	  if(labelTextView != null) {
    		  labelTextView.setText(state.label);
    		  labelTextView.setVisibility(View.GONE);    		  
    	  }
    		  
      } else {
    	  if(labelTextView != null)
    		  labelTextView.setText(state.label);
      }
      
      quickAction.show(editView, testValue, width);
      finished = false;
    }
    
    /**
     * 입력받는 문자열에서 byte 배열 변환 한다.
     **/
    public byte[] toByteArray(String keyData){
    	
    	// Parses two hex digits per byte, so "3fA0" gives {0x3f, (byte)0xa0}. An odd-length string
    	// throws StringIndexOutOfBoundsException at the last pair.
    	int len = keyData.length();
    	 byte[] data = new byte[len / 2];
		 for (int i = 0; i < len; i += 2) {
			 data[i / 2] = (byte) ((Character.digit(keyData.charAt(i), 16) << 4)
			                         + Character.digit(keyData.charAt(i+1), 16));
		 }
		 return data;
    }

	public void setTransKeyListenerCallback(ITransKeyCallbackListener transKeyListenerCallback) {
    	this.callbackListener = transKeyListenerCallback;
    }
	
    /**
     * TransKey 완료(확인), 취소 이벤트 및 값 전달<br> 
     * EditText 창에서 확인 및 취소 버튼 클릭 시 호출
     */
    public void setTransKeyListener(ITransKeyActionListener transKeyListener) {
        // Without this listener, done and cancel results are not delivered, and the clear button
        // does nothing.
        this.actionListener = transKeyListener;
    }

    public void setSecureKey(byte[] key) {
        this.cipher.setSecureKey(key);
    }
    
    /**
     * 키 입력, 삭제, 전체 삭제 시 호출되는 리스너 설정
     */
    public void setTransKeyListenerEx(ITransKeyActionListenerEx actionListenerEx) {
    	// Receives input(0) for a stored character, input(1) for a delete and input(2) for a
    	// clear.
    	this.actionListenerEx = actionListenerEx;
    }
}
