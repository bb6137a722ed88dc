/*
 * Maps the extra data that SPASS adds to a response, which is a single subject DN. Because the
 * field is named SubjectDN with a capital S, Gson uses "SubjectDN" as the JSON key unless OPGson
 * sets a naming policy.
 */
package com.priretec.onepass.oms.asm.context;

import com.priretec.onepass.common.util.OPGson;

/**
 * SPASS 시 resp 값에 추가되는 클래스
 */
public class SPassAdditionalDataContext {
	private String SubjectDN;

	public static SPassAdditionalDataContext fromJSON(String json) {
		return OPGson.gson.fromJson(json, SPassAdditionalDataContext.class);
	}

	public String getSubjectDN() {
		return SubjectDN;
	}

	public void setSubjectDN(String subjectDN) {
		SubjectDN = subjectDN;
	}
}
