/*
 * Carries the header of a protocol message: its version, operation name, application ID, server
 * data and extensions. The header converts to and from JSON through Util.gson. The validate method
 * checks each field in a fixed order with an ObjectCheck and stops at the first failure. Request
 * and response classes create one of these and call its validate from their own.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.UAFArray;
import com.priretec.onepass.fido.uaf.util.Util;

public class OperationHeader implements UAFObject {

    private Version upv;
    private String op;
    private String appID;
    private Extension[] exts;
    private String serverData;
    /**
     * Upper limits on the lengths of appID and serverData, applied only when the value is present.
     */
    private final int appIDSize = 512;
    private final int serverDataSize = 1536;

    public OperationHeader() {
        // Starts with an empty Version, so validate's null check passes until the version is
        // replaced by null.
        upv = new Version();
    }

    public void fromJSON(String jsonString) {
        // Parses as the runtime class of this object. The fields are copied from the parsed
        // instance, replacing absent ones with null.
        OperationHeader oh = (OperationHeader) Util.gson.fromJson(jsonString, this.getClass());
        this.upv = oh.getProtocolVersion();
        this.op = oh.getOp();
        this.appID = oh.getAppID();
        this.serverData = oh.getServerData();
        this.exts = oh.getExts();
    }

    public void validate() throws InvalidException {
        ObjectCheck oc = new ObjectCheck(this.getClass().getName());
        // protocol version check
        oc.setObj(upv);
        oc.validateNotNull();
        // The version's own rules are checked right after its null check, so upv.validate never
        // runs on null.
        upv.validate();

        oc.setObj(op);
        oc.validateNotNull();
        oc.validateNonEmpty();

        oc.setObj(appID);
        // appID and serverData are optional. Only their length is limited when present.
        if(appID != null){
            oc.validateMaxLength(appIDSize);
        }

        oc.setObj(serverData);
        if(serverData != null){
            oc.validateMaxLength(serverDataSize);
        }
    }

    public String toJSON() {
        return Util.gson.toJson(this);
    }

    public Version getProtocolVersion() {
        return upv;
    }

    public String getOp() {
        return op;
    }

    public String getAppID() {
        return appID;
    }

    public String getServerData() {
        return serverData;
    }

    public void setProtocolVersion(Version protocolVersion) {
        this.upv = protocolVersion;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setServerData(String serverData) {
        this.serverData = serverData;
    }

    public void setExts(Extension[] exts) {
        this.exts = exts;
    }

    public void addExt(Extension ext) {
        // The first extension creates a one-element array. Later ones go through
        // UAFArray.appendObject, whose returned array replaces the field.
        if (this.exts == null) {
            this.exts = new Extension[1];
            this.exts[0] = ext;
            return;
        }
        this.exts = (Extension[])UAFArray.appendObject((Object) ext, this.exts);
    }

    public Extension[] getExts() {
        return this.exts;
    }
}
