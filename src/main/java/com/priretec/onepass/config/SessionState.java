/*
 * Holds the settings and UI text for an authentication session in static fields, so all code in
 * the process shares one copy through paired static getters and setters. Nothing here is
 * synchronized or volatile, and nothing resets the fields, so each value stays until another set
 * call replaces it, and a write on one thread has no guaranteed visibility on another. Many of the
 * text setters, and some getters, log the value through OnePassLogger before storing or returning
 * it. Two getters take a Context and derive their result instead of returning the raw field:
 * getTimeout reports non-positive values as zero, and getDisplayName falls back to a string
 * resource.
 */
package com.priretec.onepass.config;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;

import com.priretec.onepass.callback.OPAsmListUIListener;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.fido.uaf.metadata.PatternAccuracyDescriptor;
import com.priretec.onepass.fido.uaf.processor.RegReq;
import com.priretec.onepass.struct.AuthenticatorTypeList;

public class SessionState
{
    private static OPAsmListUIListener asmListUiListener;
    private static String sessionToken;
    private static String title;
    private static String subtitle;
    private static Typeface typeface;
    private static String caption;
    private static final String emptyValue = "";
    private static String displayName;
    /**
     * false until setEnabled is called, because a static boolean starts false.
     */
    private static boolean enabled;
    private static String message;
    private static AuthenticatorTypeList authenticatorTypes;
    private static String header;
    /**
     * Arrays such as this one, items and choices are stored and returned by reference, so any
     * change to the caller's array after a set call shows up in later get calls.
     */
    private static String[] aaidList;
    private static String description;
    /**
     * Raw value as set, 0 until setTimeout runs; reads go through getTimeout, which reports any
     * value at or below 0 as 0.
     */
    private static int timeout;
    private static Typeface boldTypeface;
    private static Bundle extras;
    private static AdditionalInfoContext additionalInfo;
    private static String[] choices;
    private static int defaultMode;
    private static String[] items;

    static
    {
        // Starts at 1 when the class loads, and no other line here changes it.
        SessionState.defaultMode = 1;
    }

    public static void setDescription(final String description) {
        // A null description is logged as the text null, because string concatenation does that,
        // and it is still stored.
        OnePassLogger.i("", PatternAccuracyDescriptor.xorDecode(""), RegReq.xorDecode("") + description);
        SessionState.description = description;
    }

    public static String getDescription() {
        OnePassLogger.i("", PatternAccuracyDescriptor.xorDecode(""), RegReq.xorDecode("") + SessionState.description);
        return SessionState.description;
    }

    public static void setDisplayName(final String displayName) {
        OnePassLogger.i("", PatternAccuracyDescriptor.xorDecode(""), RegReq.xorDecode("") + displayName);
        SessionState.displayName = displayName;
    }

    public static String getSubtitle() {
        return SessionState.subtitle;
    }

    public static void setHeader(final String header) {
        OnePassLogger.i("", PatternAccuracyDescriptor.xorDecode(""), RegReq.xorDecode("") + header);
        SessionState.header = header;
    }

    /**
     * Not logged, unlike the text setters; the array is kept as given, not copied.
     */
    public static void setAaidList(final String[] aaidList) {
        SessionState.aaidList = aaidList;
    }

    public static String[] getItems() {
        return SessionState.items;
    }

    public static String getHeader() {
        OnePassLogger.i("", PatternAccuracyDescriptor.xorDecode(""), RegReq.xorDecode("") + SessionState.header);
        return SessionState.header;
    }

    public static void setSubtitle(final String subtitle) {
        SessionState.subtitle = subtitle;
    }

    public static String getCaption() {
        OnePassLogger.i("", PatternAccuracyDescriptor.xorDecode(""), RegReq.xorDecode("") + SessionState.caption);
        return SessionState.caption;
    }

    public static void setCaption(final String caption) {
        OnePassLogger.i("", PatternAccuracyDescriptor.xorDecode(""), RegReq.xorDecode("") + caption);
        SessionState.caption = caption;
    }

    public static Typeface getTypeface() {
        return SessionState.typeface;
    }

    public static String getSessionToken() {
        return SessionState.sessionToken;
    }

    public static void setTypeface(final Typeface typeface) {
        SessionState.typeface = typeface;
    }

    public static void setMessage(final String message) {
        OnePassLogger.i("", PatternAccuracyDescriptor.xorDecode(""), RegReq.xorDecode("") + message);
        SessionState.message = message;
    }

    public static void setItems(final String[] items) {
        SessionState.items = items;
    }

    public static String[] getChoices() {
        return SessionState.choices;
    }

    public static int getTimeout(final Context context) {
        // Any value at or below zero, such as the default 0 or a stored -5, is reported as 0, so
        // callers see only 0 or a positive timeout.
        if (SessionState.timeout <= 0) {
            return 0;
        }
        return SessionState.timeout;
    }

    public static Typeface getBoldTypeface() {
        return SessionState.boldTypeface;
    }

    public static Bundle getExtras() {
        return SessionState.extras;
    }

    public static OPAsmListUIListener getAsmListUiListener() {
        return SessionState.asmListUiListener;
    }

    public static AdditionalInfoContext getAdditionalInfo() {
        return SessionState.additionalInfo;
    }

    public static AuthenticatorTypeList getAuthenticatorTypes() {
        return SessionState.authenticatorTypes;
    }

    public static String getMessage() {
        OnePassLogger.i("", PatternAccuracyDescriptor.xorDecode(""), RegReq.xorDecode("") + SessionState.message);
        return SessionState.message;
    }

    public static String getDisplayName(final Context context) {
        // Only null triggers the fallback; any non-null value set earlier is returned as it is.
        if (SessionState.displayName == null) {
            // Finds a string resource id by name through RaonUtil and reads its text from the
            // given context, so a null context throws here.
            return context.getString(RaonUtil.getResourceId(PatternAccuracyDescriptor.xorDecode(""), RegReq.xorDecode(""), context));
        }
        return SessionState.displayName;
    }

    public static void setTimeout(final int timeout) {
        // Logged and stored unchanged even when zero or negative; the clamping happens only on
        // read, in getTimeout.
        OnePassLogger.i("", PatternAccuracyDescriptor.xorDecode(""), RegReq.xorDecode("") + timeout);
        SessionState.timeout = timeout;
    }

    public static void setBoldTypeface(final Typeface boldTypeface) {
        SessionState.boldTypeface = boldTypeface;
    }

    public static void setExtras(final Bundle extras) {
        SessionState.extras = extras;
    }

    public static void setAsmListUiListener(final OPAsmListUIListener asmListUiListener) {
        SessionState.asmListUiListener = asmListUiListener;
    }

    public static void setAdditionalInfo(final AdditionalInfoContext additionalInfo) {
        SessionState.additionalInfo = additionalInfo;
    }

    public static void setAuthenticatorTypes(final AuthenticatorTypeList authenticatorTypes) {
        // Concatenation writes the list's toString result into the log, or null for a null list.
        OnePassLogger.i("", PatternAccuracyDescriptor.xorDecode(""), RegReq.xorDecode("") + authenticatorTypes);
        SessionState.authenticatorTypes = authenticatorTypes;
    }

    public static void setTitle(final String title) {
        OnePassLogger.i("", PatternAccuracyDescriptor.xorDecode(""), RegReq.xorDecode("") + title);
        SessionState.title = title;
    }

    public static void setEnabled(final boolean enabled) {
        SessionState.enabled = enabled;
    }

    public static void setChoices(final String[] choices) {
        SessionState.choices = choices;
    }

    public static boolean isEnabled() {
        return SessionState.enabled;
    }

    public static String[] getAaidList() {
        return SessionState.aaidList;
    }

    // the user ID, as OPRegisterProcess and MainProcessor take it (getMessage)
    public static String getUserId() {
        // Reads the same field that setMessage writes, so both setters and getters share one
        // value; unlike getMessage, nothing is logged here.
        return SessionState.message;
    }

    public static String getTitle() {
        return SessionState.title;
    }

    public static void setSessionToken(final String sessionToken) {
        // Stored without a log call, as subtitle is, unlike the other text setters.
        SessionState.sessionToken = sessionToken;
    }
}
