/*
 * Empty marker interface, implemented by InfoJob and InfoSamsungPass.
 */
package com.priretec.onepass.struct;

public interface CommonStruct
{
}
