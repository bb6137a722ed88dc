/*
 * Checked exception thrown by KSNet. The int constructor uses the number's decimal text as the
 * message.
 */
package com.priretec.onepass.common.crypto.ks;

public class KSNetException extends Exception {
	private static final long serialVersionUID = 1L;

	public KSNetException() {
		super();
    }

    public KSNetException(int e) {
        super(Integer.toString(e));
    }
    
    public KSNetException(String msg) {
    	super(msg);
    }

}
