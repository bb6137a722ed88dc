/*
 * Runs one authenticator discovery request. startDiscovery reads the request key and the allowed
 * AAID list from the Intent, then posts a DISCOVER message to messageHandler. collectAaids gathers
 * discovered authenticators into availableAaids, and countSupported keeps those that also appear
 * in the allowed list. sendResult packs the matches into a Bundle and hands it to the callback
 * registered under requestKey in ResponseManager. It then clears the per-request state held here
 * and in SessionState. collectAaids and countSupported read allowedAaids.length, so readIntent
 * must have found the allowed list first.
 */
package com.priretec.onepass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.fido.uaf.application.Authenticator;
import com.priretec.onepass.fido.uaf.application.DiscoveryData;
import com.priretec.onepass.fido.uaf.application.UAFDefine;
import com.priretec.onepass.fido.uaf.protocol.DisplayPNGCharacteristicsDescriptors;
import com.priretec.onepass.struct.AuthenticatorTypeList;

import java.util.ArrayList;

public class DiscoveryProcessor {
    private static final String TAG = "OPDiscoveryProcessor";
    private String[] allowedAaids;
    Context context = null;
    private ArrayList<String> availableAaids = null;
    /**
     * Added to 3500 to form the request message's what value; with the default of 0 it equals
     * FidoClientManager.MSG_DISCOVER.
     */
    int messageOffset = 0;
    private OPHandler messageHandler = new UafMessageHandler(this);
    OPHandler resultHandler = new DiscoverySessionHandler(this);
    /**
     * Key under which the caller's result callback is stored in ResponseManager; it is set from
     * the Intent and used once in sendResult.
     */
    private String requestKey;
    private ArrayList<String> supportedAaids = null;

    /**
     * Appends the AAID of each discovered authenticator to availableAaids without clearing the
     * list first, and always returns 0. Nothing is added when the allowed list is empty or when
     * the discovery data or its authenticator list is null.
     */
    final int collectAaids(DiscoveryData discoveryData) {
        String str = TAG;
        OnePassLogger.d(str, UAFDefine.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));
        if (this.allowedAaids.length > 0 && discoveryData != null && discoveryData.getAvailableAuthenticators() != null) {
            for (Authenticator aaid : discoveryData.getAvailableAuthenticators()) {
                this.availableAaids.add(aaid.getAaid());
            }
        }
        OnePassLogger.d(str, UAFDefine.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));
        return 0;
    }

    /**
     * Static forwarder that lets other classes in the package run countSupported on a given
     * processor.
     */
    static int access$3700(DiscoveryProcessor processor, DiscoveryData discoveryData) {
        return processor.countSupported(discoveryData);
    }

    /**
     * Matches by walking availableAaids rather than discoveryData, so collectAaids must run first;
     * discoveryData only decides whether any matching happens.
     */
    int countSupported(DiscoveryData discoveryData) {
        String str = TAG;
        OnePassLogger.d(str, DisplayPNGCharacteristicsDescriptors.decode(""), UAFDefine.decode(""));
        int supported = 0;
        if (this.allowedAaids.length > 0 && discoveryData != null && discoveryData.getAvailableAuthenticators() != null) {
            int availableCount = this.availableAaids.size();
            this.supportedAaids = new ArrayList<>();
            int i = 0;
            // For each available AAID, the inner loop stops at the first allowed entry equal to it
            // ignoring case and stores the allowed spelling. For example, allowed {"ABCD#0001"}
            // with available ["abcd#0001", "EF01#0002"] yields supportedAaids ["ABCD#0001"] and a
            // count of 1. An AAID listed twice as available is counted twice.
            while (i < availableCount) {
                String[] strArr = this.allowedAaids;
                int length = strArr.length;
                int j = 0;
                while (true) {
                    if (j < length) {
                        String apiAaid = strArr[j];
                        if (apiAaid.equalsIgnoreCase(this.availableAaids.get(i))) {
                            this.supportedAaids.add(apiAaid);
                            supported++;
                            break;
                        }
                        j++;
                    } else {
                        break;
                    }
                }
                i++;
            }
        }
        OnePassLogger.i(str, DisplayPNGCharacteristicsDescriptors.decode(""), UAFDefine.decode("") + supported);
        OnePassLogger.d(str, DisplayPNGCharacteristicsDescriptors.decode(""), UAFDefine.decode(""));
        return supported;
    }

    /**
     * Clears the choices and authenticator types held in SessionState and drops the allowed and
     * available lists; supportedAaids is left for readIntent to reset on the next request.
     */
    private void releaseResources() {
        String str = TAG;
        OnePassLogger.d(str, "release", DisplayPNGCharacteristicsDescriptors.decode(""));
        SessionState.setChoices((String[]) null);
        SessionState.setAuthenticatorTypes((AuthenticatorTypeList) null);
        this.allowedAaids = null;
        this.availableAaids = null;
        OnePassLogger.d(str, "release", UAFDefine.decode(""));
    }

    void sendResult(int responseCode, String message) {
        String str = TAG;
        OnePassLogger.d(str, UAFDefine.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));
        Bundle results = new Bundle();
        boolean fidoDevice = false;
        int supported = 0;
        // The Bundle always carries the count and the flag, but the AAID array is added only when
        // at least one match exists. Two matches give allowedaaidcount 2 and issupporteddevice
        // true; no matches give 0 and false with no array.
        ArrayList<String> arrayList = this.supportedAaids;
        if (arrayList != null && arrayList.size() > 0) {
            fidoDevice = true;
            int supported2 = this.supportedAaids.size();
            results.putStringArray("supportedaaids", (String[]) this.supportedAaids.toArray(new String[supported2]));
            supported = supported2;
        }
        results.putInt("allowedaaidcount", supported);
        results.putBoolean("issupporteddevice", fidoDevice);
        // removeCallback also deletes the entry, so a result is delivered at most once per key.
        // When no callback is found, nothing is posted and the request state is not released.
        OPResultHandler target = ResponseManager.getInstance().removeCallback(this.requestKey);
        if (target == null) {
            OnePassLogger.e(str, UAFDefine.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));
            return;
        }
        // Resources are released only after postResult, so the session state stays set while the
        // result is being posted.
        MainProcessor.setLogCollectBlock(false);
        target.postResult(responseCode, message, results, this.context);
        releaseResources();
        RaonUtil.endTiming(UAFDefine.decode(""));
        OnePassLogger.d(str, DisplayPNGCharacteristicsDescriptors.decode(""), UAFDefine.decode(""));
    }

    private void readIntent(Intent intent) {
        String str = TAG;
        OnePassLogger.d(str, DisplayPNGCharacteristicsDescriptors.decode(""), UAFDefine.decode(""));
        // A null Intent is only logged, which leaves requestKey and the AAID lists from any
        // earlier request in place.
        if (intent == null) {
            OnePassLogger.e(str, DisplayPNGCharacteristicsDescriptors.decode(""), UAFDefine.decode(""));
        } else {
            if (intent.hasExtra(DisplayPNGCharacteristicsDescriptors.decode(""))) {
                this.requestKey = intent.getStringExtra(UAFDefine.decode(""));
            }
            // requestKey is overwritten only when the extra is present, so without it the key from
            // a previous request stays in use.
            if (this.requestKey == null) {
                OnePassLogger.w(str, DisplayPNGCharacteristicsDescriptors.decode(""), UAFDefine.decode(""));
            }
            if (intent.hasExtra(DisplayPNGCharacteristicsDescriptors.decode(""))) {
                this.allowedAaids = intent.getStringArrayExtra(UAFDefine.decode(""));
                SessionState.setChoices(this.allowedAaids);
                // The available list is created once and then reused, so entries from earlier
                // collections remain until releaseResources drops it.
                if (this.availableAaids == null) {
                    this.availableAaids = new ArrayList<>();
                }
            }
            // Reset on every non-null Intent so that sendResult reports no matches until
            // countSupported builds a new list.
            this.supportedAaids = null;
        }
        OnePassLogger.d(str, DisplayPNGCharacteristicsDescriptors.decode(""), UAFDefine.decode(""));
    }

    static void access$4200(DiscoveryProcessor processor, int responseCode, String message) {
        processor.sendResult(responseCode, message);
    }

    public void startDiscovery(Intent intent, Context context2) {
        String str = TAG;
        OnePassLogger.d(str, DisplayPNGCharacteristicsDescriptors.decode(""), UAFDefine.decode(""));
        // The context is kept for sendResult, which passes it to the result handler.
        this.context = context2;
        readIntent(intent);
        Message requestMessage = new Message();
        requestMessage.what = this.messageOffset + 3500;
        Bundle request = new Bundle();
        request.putString("Type", "DISCOVER");
        requestMessage.setData(request);
        this.messageHandler.sendMessage(requestMessage);
        OnePassLogger.d(str, DisplayPNGCharacteristicsDescriptors.decode(""), UAFDefine.decode(""));
    }
}
