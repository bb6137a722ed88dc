/*
 * Callback notified with the new input length after it changes.
 */
package com.quarira.transkey;

public interface ITransKeyLengthListener {
    public void onLengthChanged(int length);
}
