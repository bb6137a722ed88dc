package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a TransKeyViewDataParcel back in the order its writeToParcel writes it. */
public class TransKeyViewDataParcelCreator implements Parcelable.Creator<TransKeyViewDataParcel> {

    @Override
    public TransKeyViewDataParcel createFromParcel(Parcel in) {
        // Reads must follow writeToParcel's order exactly, since one field out of place shifts
        // every later read.
        TransKeyViewDataParcel p = new TransKeyViewDataParcel();
        p.keypadType = in.readInt();
        p.inputType = in.readInt();
        p.inputMaxLength = in.readInt();
        p.inputMinLength = in.readInt();
        p.cancelBtnOption = in.readInt();
        p.nameLabel = in.readString();
        p.keypadButtonLabels = in.createStringArray();
        p.hint = in.readString();
        p.secureKey = in.createByteArray();
        p.dataLength = in.readInt();
        p.completeBtnOption = in.readInt();
        p.inputPlainVisibleLength = in.readInt();
        // Each boolean travels as a one-element array. A null or empty array at any of these reads
        // throws.
        p.disableSymbol = in.createBooleanArray()[0];
        p.disableSpace = in.createBooleanArray()[0];
        p.useRandomNumpad = in.createBooleanArray()[0];
        p.inputLabel = in.readString();
        p.maxLengthMessage = in.readString();
        p.minLengthMessage = in.readString();
        p.inputHeight = in.readInt();
        p.pageIndex = in.readInt();
        p.retryCount = in.readInt();
        p.tryCount = in.readInt();
        p.attemptCount = in.readInt();
        p.useAutoFocusing = in.createBooleanArray()[0];
        p.useNavibar = in.createBooleanArray()[0];
        p.popupTitle = in.readString();
        p.disableSymbolMessage = in.readString();
        p.useLandscapeScale = in.createBooleanArray()[0];
        p.dummyCount = in.readInt();
        p.inputWidth = in.readInt();
        p.secureFlag = in.createBooleanArray()[0];
        p.useKeyboardShuffle = in.createBooleanArray()[0];
        p.isEncrypted = in.createBooleanArray()[0];
        p.dataVersion = in.readInt();
        p.hasTimestamp = in.createBooleanArray()[0];
        p.dataHint = in.readString();
        p.useSecureKeypad = in.createBooleanArray()[0];
        p.cipherMode = in.readInt();
        p.randomizeDummy = in.createBooleanArray()[0];
        p.showHint = in.createBooleanArray()[0];
        p.useSecureCopy = in.createBooleanArray()[0];
        p.allowPaste = in.createBooleanArray()[0];
        p.vibrationLevel = in.readInt();
        p.delayMillis = in.readInt();
        p.useRandomOrder = in.createBooleanArray()[0];
        p.isDummyEnabled = in.createBooleanArray()[0];
        return p;
    }

    @Override
    public TransKeyViewDataParcel[] newArray(int size) {
        // Returns an array of nulls of the requested size, as the Creator contract expects.
        return new TransKeyViewDataParcel[size];
    }
}
