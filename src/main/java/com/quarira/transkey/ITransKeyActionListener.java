/*
 * Serializable callback receiving result Intents when input finishes or is cancelled.
 */
package com.quarira.transkey;

import android.content.Intent;

import java.io.Serializable;

public interface ITransKeyActionListener extends Serializable {
    void done(Intent data);
    void cancel(Intent data);
}
