/*
 * Groups authenticators sharing one type string for display. The constructor stores the type and
 * context and resolves a background image id from the type. addVendorInfo appends entries to lists
 * created lazily on first use, and getItem, getAuthItem and getCount read them. Only the
 * two-argument add fills both lists together; the one-argument add grows arrVendor alone, so the
 * two lists can drift apart by index.
 */
package com.priretec.onepass.struct;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;

import java.util.ArrayList;

public class AuthenticatorListItems {
    private static final String CLASS_NAME = "AuthenticatorListItems";

    /**
     * Stays null until a non-null pair is added through the two-argument addVendorInfo.
     */
    public ArrayList<AuthenticatorInfo> arrAuth;
    public ArrayList<AuthenticatorVendorInfo> arrVendor;
    private Context mContextApp;
    /**
     * Stays 0 when the context was null at construction, because no lookup then runs.
     */
    public int backImage;
    public String type;

    public AuthenticatorListItems(String str, Context context) {
        String sB = AuthException.decryptString("");
        OnePassLogger.d(CLASS_NAME, CLASS_NAME, sB);
        String errorMsg = "";
        OnePassLogger.i(CLASS_NAME, CLASS_NAME, new StringBuilder().insert(0, AuthException.decryptString(errorMsg)).append(str).toString());
        // Starts null so the first addVendorInfo call creates the list.
        this.arrVendor = null;
        this.type = str;
        this.mContextApp = context;
        // The context must be assigned before this call, since initBackImage checks mContextApp.
        initBackImage(str);
        OnePassLogger.d(CLASS_NAME, CLASS_NAME, AuthException.decryptString(""));
    }

    // Picks the background image resource for the given authenticator type.
    private void initBackImage(String str) {
        String resName;
        String resType;
        String sB = AuthException.decryptString("");
        String sB2 = "";
        OnePassLogger.d(CLASS_NAME, sB, AuthException.decryptString(sB2));
        String methodName = AuthException.decryptString("");
        StringBuilder builder = new StringBuilder();
        String prefix = AuthException.decryptString("");
        OnePassLogger.i(CLASS_NAME, methodName, builder.insert(0, prefix).append(str).toString());
        // With no context there is no lookup: a warning is logged and backImage keeps its prior
        // value, which is 0 when called from the constructor.
        if (this.mContextApp == null) {
            OnePassLogger.w(CLASS_NAME, AuthException.decryptString(""), AuthException.decryptString(""));
        } else {
            // A String switch compares with equals, so a null type throws NullPointerException.
            // Labels must match exactly: "2048" shares the branch of "2" and "131072", while "02"
            // falls to default.
            switch (str) {
                case "2":
                case "2048":
                case "131072":
                    resName = AuthException.decryptString("");
                    resType = "";
                    break;
                case "4":
                case "32768":
                    resName = AuthException.decryptString("");
                    resType = "";
                    break;
                case "8":
                    resName = AuthException.decryptString("");
                    resType = "";
                    break;
                case "16":
                    resName = AuthException.decryptString("");
                    resType = "";
                    break;
                case "64":
                case "4096":
                    resName = AuthException.decryptString("");
                    resType = "";
                    break;
                case "256":
                    resName = AuthException.decryptString("");
                    resType = "";
                    break;
                case "512":
                    resName = AuthException.decryptString("");
                    resType = "";
                    break;
                default:
                    resName = AuthException.decryptString("");
                    resType = "";
                    break;
            }
            // RaonUtil resolves the chosen name and decoded type against the app context, and the
            // resulting id is stored as the image.
            this.backImage = RaonUtil.getResourceId(resName, AuthException.decryptString(resType), this.mContextApp);
        }
        OnePassLogger.d(CLASS_NAME, AuthException.decryptString(""), AuthException.decryptString(""));
    }

    public void addVendorInfo(AuthenticatorVendorInfo authenticatorVendorInfo) {
        if (this.arrVendor == null) {
            this.arrVendor = new ArrayList<>();
        }
        this.arrVendor.add(authenticatorVendorInfo);
    }

    public void addVendorInfo(AuthenticatorVendorInfo authenticatorVendorInfo, AuthenticatorInfo authenticatorInfo) {
        String methodName = AuthException.decryptString("");
        OnePassLogger.d(CLASS_NAME, methodName, AuthException.decryptString(""));
        // If either argument is null, neither list changes and only a warning is logged, which
        // keeps this call from adding to just one list.
        if (authenticatorVendorInfo == null || authenticatorInfo == null) {
            OnePassLogger.w(CLASS_NAME, AuthException.decryptString(""), AuthException.decryptString(""));
        } else {
            if (this.arrVendor == null) {
                this.arrVendor = new ArrayList<>();
            }
            this.arrVendor.add(authenticatorVendorInfo);
            if (this.arrAuth == null) {
                this.arrAuth = new ArrayList<>();
            }
            this.arrAuth.add(authenticatorInfo);
        }
        OnePassLogger.d(CLASS_NAME, AuthException.decryptString(""), AuthException.decryptString(""));
    }

    public void clear() {
        // Both lists must already exist. Before any two-argument add, arrAuth is null and this
        // throws NullPointerException.
        this.arrAuth.clear();
        this.arrVendor.clear();
    }

    public AuthenticatorInfo getAuthItem(int i) {
        ArrayList<AuthenticatorInfo> arrayList = this.arrAuth;
        if (arrayList == null || arrayList.size() < 0) {
            return null;
        }
        // Returns null only while the list was never created. Otherwise an index outside 0 to
        // size-1 throws IndexOutOfBoundsException.
        return this.arrAuth.get(i);
    }

    public int getCount() {
        // Counts vendor entries, which can outnumber arrAuth entries after one-argument adds. It
        // throws NullPointerException before any add.
        return this.arrVendor.size();
    }

    public AuthenticatorVendorInfo getItem(int i) {
        ArrayList<AuthenticatorVendorInfo> arrayList = this.arrVendor;
        if (arrayList == null || arrayList.size() < 0) {
            return null;
        }
        // Indexes arrVendor, whose positions match arrAuth only if every add used the two-argument
        // form.
        return this.arrVendor.get(i);
    }
}
