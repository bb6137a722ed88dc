package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a TranskeyResultData back in the order its writeToParcel writes it. */
public class TranskeyResultDataCreator implements Parcelable.Creator<TranskeyResultData> {

    @Override
    public TranskeyResultData createFromParcel(Parcel in) {
        TranskeyResultData p = new TranskeyResultData();
        p.cipherData = in.readString();
        p.cipherDataEx = in.readString();
        p.cipherDataExWithPadding = in.readString();
        p.cipherDataPBKDF = in.readString();
        p.dummyData = in.readString();
        // secureKey comes back null if a null array was written.
        p.secureKey = in.createByteArray();
        p.dataLength = in.readInt();
        p.secureData = in.readString();
        p.secureDataEx = in.readString();
        p.secureDataWithTimestamp = in.readString();
        p.errorMessage = in.readString();
        p.error = in.readInt();
        p.resultCode = in.readInt();
        return p;
    }

    @Override
    public TranskeyResultData[] newArray(int size) {
        return new TranskeyResultData[size];
    }
}
