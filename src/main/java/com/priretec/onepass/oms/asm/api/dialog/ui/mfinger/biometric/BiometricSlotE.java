/*
 * Final class with no fields or methods, so it cannot be subclassed.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.biometric;

public final class BiometricSlotE {
}
