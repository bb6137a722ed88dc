/*
 * Holds the caller's keypad options and flattens them into a Parcel so they can be passed to
 * another component. Defaults give keypad type 5, a maximum length of 16, and zero or false for
 * the other numbers and flags. The write order differs from TransKeyViewDataParcel's, so the two
 * layouts cannot be read with each other's code.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TranskeyParams implements Parcelable
{
  public static final Creator<TranskeyParams> CREATOR = new TranskeyParamsCreator();
  public int keypadType = 5;
  public int cancelBtnOption = 0;
  public int completeBtnOption = 0;
  public int inputType = 0;
  public int inputMaxLength = 16;
  public int inputMinLength = 0;
  
  
  public boolean disableSpace = false;
  
  public boolean disableSymbol = false;
  public boolean useAutoFocusing = false;
  public boolean useRandomNumpad = false;
  public boolean useLandscapeScale = false;
  public boolean useNavibar = false;
  /**
   * Text fields have no default and stay null unless set; writeString accepts null, and the reader
   * gets null back.
   */
  public String  popupTitle;
  public int     inputPlainVisibleLength = 0;
  public String  nameLabel;
  public String  maxLengthMessage;
  public String  minLengthMessage;
  public String  disableSymbolMessage;
  public String  hint;
  
  
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // nameLabel sits between inputType and inputMaxLength, and the four button flags follow
    // popupTitle; any reader must follow this exact sequence.
    out.writeInt(keypadType);
    out.writeInt(inputType);
    out.writeString(nameLabel);
    out.writeInt(inputMaxLength);
    out.writeInt(inputMinLength);
    out.writeBooleanArray(new boolean[] {disableSymbol} );
    out.writeBooleanArray(new boolean[] {disableSpace} );
    out.writeString(disableSymbolMessage);
    out.writeString(hint);
    out.writeString(maxLengthMessage);
    out.writeString(minLengthMessage);
    out.writeInt(cancelBtnOption);
    out.writeInt(completeBtnOption);
    out.writeString(popupTitle);
    out.writeBooleanArray(new boolean[]{useRandomNumpad});
    out.writeBooleanArray(new boolean[]{useAutoFocusing});
    out.writeBooleanArray(new boolean[]{useLandscapeScale});
    out.writeBooleanArray(new boolean[]{useNavibar});
    // Final value; appending new fields after it keeps earlier positions stable.
    out.writeInt(inputPlainVisibleLength);
  }

}
