/*
 * Holds one palette colour as three short components and converts it to and from pretty-printed
 * JSON with Gson, keyed by the field names r, g and b.
 */
package com.priretec.onepass.fido.uaf.metadata;

import com.priretec.onepass.common.CustomDataBuilder;
import com.priretec.onepass.fido.uaf.protocol.AAIDList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class rgbPalletteEntry {
    /**
     * Lets Gson and callers create an entry with all components at 0 and fill them in afterwards.
     */
    public rgbPalletteEntry() {
    }

    /**
     * No range check is made: any short value, including negatives or values above 255, is stored
     * as given.
     */
    public rgbPalletteEntry(short r, short g, short b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public static rgbPalletteEntry fromJson(String s) throws Exception {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            return gson.fromJson(s, rgbPalletteEntry.class);
        } catch (JsonSyntaxException ex) {
            throw new Exception(CustomDataBuilder.decodeString(""));
        }
    }

    public short getB() {
        return b;
    }

    public void setB(short b) {
        this.b = b;
    }

    private short b;

    public short getR() {
        return r;
    }

    public void setR(short r) {
        this.r = r;
    }

    private short r;

    public String toJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    public short getG() {
        return g;
    }

    public void setG(short g) {
        this.g = g;
    }

    private short g;

    @Override
    public String toString() {
        // Alternates labels from two decode helpers with the r, g and b values, in that order.
        return CustomDataBuilder.decodeString("") + r + AAIDList.xorDecode("") + g + CustomDataBuilder.decodeString("")
                + b + AAIDList.xorDecode("");
    }

}
