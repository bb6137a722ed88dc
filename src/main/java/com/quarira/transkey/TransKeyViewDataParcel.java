/*
 * Carries keypad view settings, a secure key byte array and several counters between Android
 * components by flattening every field into a Parcel. writeToParcel emits the values in one fixed
 * sequence, and the CREATOR's reading must mirror it exactly, because a Parcel stores values by
 * position with no names or types. Most fields start at zero, false or an empty string, so only
 * those the caller sets differ from these defaults.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TransKeyViewDataParcel implements Parcelable {
  /**
   * Android finds this public static field by name when rebuilding an instance from a parcel, so
   * its name and modifiers must stay as they are.
   */
  public static final Creator<TransKeyViewDataParcel> CREATOR = new TransKeyViewDataParcelCreator();
  int completeBtnOption;
  int keypadType;
  int inputType;
  int inputMaxLength;
  int inputMinLength;
  boolean disableSymbol;
  boolean disableSpace;
  int cancelBtnOption;
  String nameLabel;
  /**
   * Starts as two null slots; writeStringArray sends the length 2 followed by each entry, nulls
   * included.
   */
  String[] keypadButtonLabels = new String[2];
  String hint = "";
  String maxLengthMessage = "";
  String minLengthMessage = "";
  /**
   * May stay null; writeByteArray then writes a length of -1, which the reader must turn back into
   * null.
   */
  byte[] secureKey;
  int dataLength;
  boolean useRandomNumpad;
  int inputPlainVisibleLength;
  String inputLabel;
  int inputHeight;
  int pageIndex = 0;
  int retryCount = 0;
  int tryCount = 0;
  int attemptCount = 0;
  boolean useAutoFocusing = false;
  boolean useNavibar = false;
  String popupTitle = "";
  String disableSymbolMessage = null;
  boolean useLandscapeScale = false;
  int dummyCount = 0;
  int inputWidth = 0;
  boolean secureFlag = false;
  boolean useKeyboardShuffle = false;
  int cipherMode = 0;
  boolean randomizeDummy = false;
  boolean showHint = false;
  boolean useSecureCopy = false;
  boolean allowPaste = false;
  int vibrationLevel = 0;
  int delayMillis = 0;
  boolean isEncrypted = false;
  boolean hasTimestamp = false;
  int dataVersion = 0;
  String dataHint;
  boolean useSecureKeypad = false;
  boolean useRandomOrder = false;
  boolean isDummyEnabled = false;

  @Override
  public int describeContents() {
    // Zero means none of the flattened values is a file descriptor.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The write order here, not the declaration order, is the wire format: keypadType goes first
    // although completeBtnOption is declared first, and completeBtnOption follows dataLength.
    // Moving or inserting a line shifts every later value for the reader.
    out.writeInt(keypadType);
    out.writeInt(inputType);
    out.writeInt(inputMaxLength);
    out.writeInt(inputMinLength);
    out.writeInt(cancelBtnOption);
    out.writeString(nameLabel);
    out.writeStringArray(keypadButtonLabels);
    out.writeString(hint);
    out.writeByteArray(secureKey);
    out.writeInt(dataLength);
    out.writeInt(completeBtnOption);
    out.writeInt(inputPlainVisibleLength);
    // Each boolean goes out as a one-element array, which is a length int of 1 followed by the
    // value, so the reader must take it with an array read of size 1.
    out.writeBooleanArray(new boolean[]{ disableSymbol });
    out.writeBooleanArray(new boolean[]{ disableSpace });
    out.writeBooleanArray(new boolean[]{ useRandomNumpad });
    out.writeString(inputLabel);
    out.writeString(maxLengthMessage);
    out.writeString(minLengthMessage);
    out.writeInt(inputHeight);
    out.writeInt(pageIndex);
    out.writeInt(retryCount);
    out.writeInt(tryCount);
    out.writeInt(attemptCount);
    out.writeBooleanArray(new boolean[]{ useAutoFocusing });
    out.writeBooleanArray(new boolean[]{ useNavibar });
    out.writeString(popupTitle);
    out.writeString(disableSymbolMessage);
    out.writeBooleanArray(new boolean[]{ useLandscapeScale });
    out.writeInt(dummyCount);
    out.writeInt(inputWidth);
    out.writeBooleanArray(new boolean[]{ secureFlag });
    out.writeBooleanArray(new boolean[]{ useKeyboardShuffle });
    out.writeBooleanArray(new boolean[]{ isEncrypted });
    out.writeInt(dataVersion);
    out.writeBooleanArray(new boolean[]{ hasTimestamp });
    out.writeString(dataHint);
    out.writeBooleanArray(new boolean[]{ useSecureKeypad });
    out.writeInt(cipherMode);
    out.writeBooleanArray(new boolean[]{ randomizeDummy });
    out.writeBooleanArray(new boolean[]{ showHint });
    out.writeBooleanArray(new boolean[]{ useSecureCopy });
    out.writeBooleanArray(new boolean[]{ allowPaste });
    out.writeInt(vibrationLevel);
    out.writeInt(delayMillis);
    out.writeBooleanArray(new boolean[]{ useRandomOrder });
    // Last value written; adding new fields after this line leaves the position of every earlier
    // value unchanged.
    out.writeBooleanArray(new boolean[]{ isDummyEnabled });
  }
}
