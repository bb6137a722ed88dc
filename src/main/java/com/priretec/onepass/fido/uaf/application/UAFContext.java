/*
 * Bundles a relying-party context and a FIDO context and moves them to and from JSON. Each
 * sub-context is serialized to its own JSON string, and those two strings are the fields that make
 * up the outer JSON. load reverses this: it parses the outer object first, then each inner string.
 */
package com.priretec.onepass.fido.uaf.application;

import com.priretec.onepass.fido.uaf.metadata.MetadataStatement;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
* UAFContext
*/
public class UAFContext {
    
    private String fidoContext;
    private String rpContext;
    /**
     * Transient, so Gson by default leaves these live objects out, and only the two string fields
     * appear in the outer JSON.
     */
    private transient RpContext rpc;
    private transient FidoContext fidoc;

    
    /**
     * UAFContext
     */
    public UAFContext() {
        rpc  = new RpContext();
        fidoc = new FidoContext();
    }

    /**
     * getRpContext
     */
    public String getRpContext() {
        return rpContext;
    }

    /**
     * 데이터를 json 형식으로 변환합니다.
     */
    public String toJson() {

        // A string is refreshed only when its sub-context is non-null and non-empty; otherwise the
        // string from an earlier toJson call, if any, is kept.
        if (rpc != null && !rpc.isEmpty()) {
            rpContext = rpc.toJSON();
        }

        if (fidoc != null && !fidoc.isEmpty()) {
            fidoContext = fidoc.toJSON();
        }
        return GJson.gson.toJson(this);
    }

    /**
     * getFidoc
     */
    public FidoContext getFidoc() {
        return fidoc;
    }

    /**
     * getRpc
     */
    public RpContext getRpc() {
        return rpc;
    }

    /**
     * getFidoContext
     */
    public String getFidoContext() {
        return fidoContext;
    }

    /**
     * setFidoc
     */
    public void setFidoc(FidoContext fidoc) {
        this.fidoc = fidoc;
    }

    /**
     * setRpc
     */
    public void setRpc(RpContext rpc) {
        this.rpc = rpc;
    }

    /**
     * UAFContext에 데이터를 셋팅합니다.
     */
    public void load(String json) throws Exception {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        UAFContext c = null;
        try {
            // A null or empty json makes c null, so the getRpContext call that follows throws
            // NullPointerException.
            c =  gson.fromJson(json, UAFContext.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(MetadataStatement.decodeString(""));
        }

        if (c.getRpContext() != null) {
            try {
                rpc = RpContext.fromJSON(c.getRpContext());
            } catch (Exception e) {
                // A bad inner string is only printed; rpc keeps its previous value and load
                // continues with the FIDO context.
                e.printStackTrace();
            }
        }

        if (c.getFidoContext() != null) {
            try {
                fidoc = FidoContext.fromJSON(c.getFidoContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
