/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.priretec.onepass.oms.util;

public class OmsHolder {
}
