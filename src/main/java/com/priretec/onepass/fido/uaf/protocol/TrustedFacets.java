package com.priretec.onepass.fido.uaf.protocol;

import com.google.gson.JsonParseException;
import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.util.Util;

/**
 * The trusted facet list of an AppID: {"trustedFacets":[{"version":{..},"ids":[..]}]}.
 */
public class TrustedFacets {

    private TrustedFacet[] trustedFacets;

    public static TrustedFacets fromJSON(String json) throws UAFException {
        // Null or empty input answers null rather than throwing, so callers must check for it.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            TrustedFacets facets = Util.gson.fromJson(json, TrustedFacets.class);
            // Valid JSON without a trustedFacets array is rejected, so containsFacet() on a parsed
            // object never meets a null array.
            if (facets == null || facets.trustedFacets == null) {
                throw new UAFException(OPResultCode.ERROR_UAF_INVALID_JSON, "trustedFacets");
            }
            return facets;
        } catch (JsonParseException e) {
            throw new UAFException(OPResultCode.ERROR_UAF_INVALID_JSON, e.getMessage());
        }
    }

    public TrustedFacet[] getTrustedFacets() {
        return trustedFacets;
    }

    /** True when a facet list of version 1.0 names the facet ID. */
    public boolean containsFacet(String facetId) {
        for (TrustedFacet facet : trustedFacets) {
            Version v = facet.getVersion();
            // Lists of any other version are skipped, not rejected.
            if (v != null && v.getMajor() == 1 && v.getMinor() == 0
                    && facet.getIds() != null && facet.containsId(facetId)) {
                return true;
            }
        }
        return false;
    }
}
