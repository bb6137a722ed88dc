/*
 * Declares an empty final class with no members or behavior.
 */
package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

public final class SPassMarker {
}
