/*
 * Reports the outcome of a keypad session as result and error codes, an error message, a group of
 * string payloads, key bytes and a data length, flattened into a Parcel in one fixed order. Any
 * string or the key may be null.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TranskeyResultData implements Parcelable
{
  public static final Creator<TranskeyResultData> CREATOR = new TranskeyResultDataCreator();
  public int     resultCode;
  public int     error;
  public String  errorMessage;
  public String  cipherData;
  public String  cipherDataEx;
  public String  secureData;
  public String  secureDataEx;
  public String  secureDataWithTimestamp;
  public String  cipherDataPBKDF;
  public String  cipherDataExWithPadding;
  public String  dummyData;
  public byte[]  secureKey;
  public int     dataLength;
  
  
  
  
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
	// The string payloads go first and the two codes go last, with error ahead of resultCode, so a
	// reader must take them in exactly this order.
	out.writeString(cipherData);
	    out.writeString(cipherDataEx);
	    out.writeString(cipherDataExWithPadding);
	    out.writeString(cipherDataPBKDF);
	    out.writeString(dummyData);
    // A null secureKey is written as a length of -1.
    out.writeByteArray(secureKey);
    out.writeInt(dataLength);
    out.writeString(secureData);
    out.writeString(secureDataEx);
    out.writeString(secureDataWithTimestamp);
    out.writeString(errorMessage);
    out.writeInt(error);
    out.writeInt(resultCode);
  }
}
