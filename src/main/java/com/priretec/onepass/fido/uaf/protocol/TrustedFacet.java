/*
 * Holds a version and a list of IDs parsed from JSON, and answers whether a given ID is in the
 * list. parseFacet returns a new instance and leaves the object it is called on unchanged.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.application.UAFDefine;
import com.priretec.onepass.fido.uaf.metadata.MetadataStatement;
import com.priretec.onepass.fido.uaf.util.Util;

public class TrustedFacet {
    private Version version;
    private String[] ids;

    public TrustedFacet parseFacet(String jsonString) {
        return Util.gson.fromJson(jsonString, TrustedFacet.class);
    }

    public Version getVersion() {
        return version;
    }

    public String[] getIds() {
        return ids;
    }

    public String toJson() {
        return Util.gson.toJson(this);
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public void setIds(String[] ids) {
        this.ids = ids;
    }

    public boolean containsId(String id) {
        // Exact string equality. ids must be non-null.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(id)) {
                return true;
            }
        }
        return false;
    }

    public String toString() {
        return MetadataStatement.xorDecode("") + version + UAFDefine.xorChars("") + ids + MetadataStatement.xorDecode("");
    }
}
