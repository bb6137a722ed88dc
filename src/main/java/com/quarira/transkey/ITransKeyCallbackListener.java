/*
 * Callbacks fired when text reaches its maximum or minimum size.
 */
package com.quarira.transkey;

public interface ITransKeyCallbackListener {
	public abstract void maxTextSizeCallback();
	public abstract void minTextSizeCallback();
}
