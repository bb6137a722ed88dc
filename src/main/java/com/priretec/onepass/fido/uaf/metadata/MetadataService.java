/*
 * Holds no state; its only member is an empty constructor.
 */
package com.priretec.onepass.fido.uaf.metadata;

public class MetadataService {

	public MetadataService() {
			
	}
}
