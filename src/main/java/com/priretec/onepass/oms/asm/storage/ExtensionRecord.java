package com.priretec.onepass.oms.asm.storage;

import com.priretec.onepass.oms.asm.command.Extension;
import com.priretec.onepass.oms.auth.AuthChange;

/**
 * Extension record
 */
public class ExtensionRecord {
    
	/**
	 * Extension flags
	 */
    private short extensionFlags;

    /**
     * Returns extension flags
     * 
     * @return <b>extension flags</b>
     */
    public short getExtensionFlags() {
        return extensionFlags;
    }

    /**
     * Sets extension flags
     * 
     * @param extensionFlags extension flags
     */
    public void setExtensionFlags(short extensionFlags) {
        this.extensionFlags = extensionFlags;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(Extension.decodeString("")).append(extensionFlags).append(AuthChange.unscramble(""));
        return builder.toString();
    }
}
