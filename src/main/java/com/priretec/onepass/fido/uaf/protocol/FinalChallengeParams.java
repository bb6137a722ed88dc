/*
 * Carries the app ID, challenge, facet ID and channel binding for a UAF message. toJSON encodes
 * them as base64url of UTF-8 JSON, and fromJSON decodes them the same way. checkAgainst compares
 * this set with another one, which must also hold a TrustedFacets list; that field is transient,
 * so it is only ever set through setTrustedFacets. getNewFinalChallengeParams decodes an existing
 * encoded value, swaps in a new challenge and re-encodes it.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.metadata.Registry;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.Util;

import java.io.UnsupportedEncodingException;

public class FinalChallengeParams implements UAFObject {
	private String challenge;
	private String appID;
	private String facetID;
	private ChannelBinding channelBinding;
	private transient TrustedFacets trustedFacets;

	private final static String CLASS_NAME = "FinalChallengeParams";

	private final int appIDMaxSize = 512;
	private final int challengeMaxSize = 64;
	private final int challengeMinSize = 8;
	private final int facetIDMaxSize = 512;

	/**
	 * For example, encoded params with challenge "x" and a challenge argument "y" come back
	 * encoded with "y" and every other field kept. trustedFacets is dropped because it is
	 * transient.
	 */
	public static String getNewFinalChallengeParams(String encodedParams, String challenge) {
		FinalChallengeParams params = new FinalChallengeParams();
		try {
			// never taken; keeps the InvalidException handler legal
			if (false) {
				throw (InvalidException) null;
			}
			params.fromJSON(encodedParams);
			params.setChallenge(challenge);
			return params.toJSON();
		} catch (InvalidException ignored) {
		}
		return null;
	}

	public String getFacetID() {
		return facetID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getAppID() {
		return appID;
	}

	public void setFacetID(String facetID) {
		this.facetID = facetID;
	}

	@Override
	public void fromJSON(String encoded) {
		byte[] decoded = OPBase64URLHelper.decodeUrlString(encoded);
		String json = null;
		try {
			json = new String(decoded, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			OnePassLogger.e(CLASS_NAME, Registry.decodeXor(""), e.getMessage());
		}
		FinalChallengeParams parsed = Util.gson.fromJson(json, this.getClass());
		this.appID = parsed.getAppID();
		this.challenge = parsed.getChallenge();
		this.facetID = parsed.getFacetID();
		this.channelBinding = parsed.getChannelBinding();
	}

	public ChannelBinding getChannelBinding() {
		return this.channelBinding;
	}

	public TrustedFacets getTrustedFacets() {
		return this.trustedFacets;
	}

	public String getChallenge() {
		return challenge;
	}

	public void setChannelBinding(ChannelBinding channelBinding) {
		this.channelBinding = channelBinding;
	}

	public void setTrustedFacets(TrustedFacets trustedFacets) {
		this.trustedFacets = trustedFacets;
	}

	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}

	/**
	 * A mismatch in appID or challenge, or this facetID missing from other's trusted facets,
	 * throws code 901498; a channel binding mismatch throws 101490. The method never returns
	 * false. Channel binding is compared only when checkChannelBinding is true, and
	 * this.channelBinding must then be non-null. other.getTrustedFacets() must be non-null.
	 */
	public boolean checkAgainst(FinalChallengeParams other, boolean checkChannelBinding) throws UAFException {
		if (!this.appID.equals(other.getAppID())) {
			throw new UAFException(901498, Registry.decodeXor(""));
		}
		if (!this.challenge.equals(other.getChallenge())) {
			throw new UAFException(901498, StatusReport.decodeXor(""));
		}
		if (!other.getTrustedFacets().containsFacet(this.facetID)) {
			throw new UAFException(901498, Registry.decodeXor(""));
		}
		if (checkChannelBinding && !this.channelBinding.matches(other.getChannelBinding())) {
			throw new UAFException(101490);
		}
		return true;
	}

	/**
	 * Returns base64url of the UTF-8 JSON, which fromJSON accepts back. trustedFacets is left out
	 * because it is transient.
	 */
	@Override
	public String toJSON() {
		String json = Util.gson.toJson(this);
		try {
			return OPBase64URLHelper.encodeUrlToString(json.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			OnePassLogger.e(CLASS_NAME, StatusReport.decodeXor(""), e.getMessage());
		}
		return null;
	}

	/**
	 * appID may be at most 512 characters, challenge must be 8 to 64 characters, facetID may be at
	 * most 512 characters, and channelBinding must be present.
	 */
	@Override
	public void validate() throws InvalidException {
		ObjectCheck check = new ObjectCheck(this.getClass().getName());
		check.setObj(appID);
		check.validateNotNull();
		check.validateNonEmpty();
		check.validateMaxLength(appIDMaxSize);
		check.setObj(challenge);
		check.validateNotNull();
		check.validateNonEmpty();
		check.validateMaxLength(challengeMaxSize);
		check.validateMinLength(challengeMinSize);
		check.setObj(facetID);
		check.validateNotNull();
		check.validateNonEmpty();
		check.validateMaxLength(facetIDMaxSize);
		check.setObj(channelBinding);
		check.validateNotNull();
		check.validateNonEmpty();
	}
}
