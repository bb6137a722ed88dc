/*
 * Appends one element to an array by copying it into a list, so the input array is left as it was
 * and a new array one element longer is returned.
 */
package com.priretec.onepass.fido.uaf.util;

import com.priretec.onepass.fido.uaf.protocol.UAFObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * UAF object array utility class
 *
 */
public class UAFArray {

	public static UAFObject[] appendUafObject(UAFObject object, UAFObject[] arUafObject) {
		List<UAFObject> mList = new ArrayList<>(Arrays.asList(arUafObject));
		mList.add(object);
		return mList.toArray(new UAFObject[mList.size()]);
	}

	/**
	 * The result's runtime type is always Object[], even when a narrower array type is passed in.
	 */
	public static Object[] appendObject(Object object, Object[] objects) {
		List<Object> mList = new ArrayList<>(Arrays.asList(objects));
		mList.add(object);
		return mList.toArray(new Object[mList.size()]);
	}

}
