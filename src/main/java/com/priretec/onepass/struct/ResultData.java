/*
 * Carries a numeric result code and a message as an Android Parcelable. writeToParcel and
 * readFromParcel must handle the int and then the String in the same order, because a Parcel is
 * read back by position. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.priretec.onepass.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultData implements Parcelable {

	private int resultCode;
	private String resultMsg;

	
	public ResultData(int resultCode, String resultMsg) {
		super();
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
	}

	public ResultData(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void readFromParcel(Parcel in) {
		resultCode = in.readInt();
		resultMsg = in.readString();
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(resultCode);
		dest.writeString(resultMsg);

	}

	/**
	 * Required by the Parcelable contract, which locates this factory by the field name CREATOR.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ResultData createFromParcel(Parcel in) {
			return new ResultData(in);
		}

		public ResultData[] newArray(int size) {
			return new ResultData[size];
		}
	};
}
