/*
 * Packs and unpacks a key record made of four byte arrays (key handle, key blob, auth tag and key
 * meta) as one length-prefixed buffer that is encrypted under a caller-supplied key. wrap lays the
 * fields out as a one-byte handle length, the handle, a two-byte blob length, the blob, a one-byte
 * tag length, the tag, a one-byte meta length and the meta, then encrypts the result with
 * CryptoUtils.encrypt. parseWrapped, and unwrap which delegates to it, decrypt with
 * ASMUtility.decryptwithWrapKey and walk the same layout with a running offset. A malformed layout
 * yields null rather than an exception.
 */
package com.priretec.onepass.oms.io;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.crypto.CryptoUtils;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.fido.bytes.ByteArrays;
import com.priretec.onepass.oms.asm.context.ExtensionContext;
import com.priretec.onepass.oms.asm.utility.ASMUtility;

import java.util.Arrays;

/**
 * Raw Key Handle
 * - key Handle
 * - key Blob
 * - authTag
 * - keyMeta
 */
public class RawKeyHandle {

    /** Class name tag for log output. */
    private static final String TAG = "RawKeyHandle"; 

    /** Key handle bytes. */
    byte[] keyHandle;
	
	/** Key meta bytes. */
	byte[] keyMeta;

    /** Auth tag bytes. */
    byte[] authTag;
	
    /** Key blob bytes. */
    byte[] keyBlob;

	/**
     * 暗号化されたkeyMetadataをparsingするメソッド
     * - decrypted : パラメータでkeyMetaが暗号化されているbyte字配列
     * - 復号化された後にbyte配列でparsing後、keyHandle、keyMeta、authTag、keyBlobを分離
     */
	public static RawKeyHandle parseWrapped(byte[] decrypted, byte[] aes128Key) throws CodedException {

//        log...start method  
        OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.xorString(""), ExtensionContext.unscrambleExtensionText(""));

        byte[] bytes = null;
        try { 
            // If decryption throws, the exception is logged and rethrown unchanged, so the parsing
            // below runs only after decryption has returned.
            bytes = ASMUtility.decryptwithWrapKey(decrypted, aes128Key);
            
        } 
        // ASMUtility.decryptwithWrapKey - CodedException case
        catch (CodedException e) {

            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), ExtensionContext.unscrambleExtensionText("") + e.getMessage());
            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), ExtensionContext.unscrambleExtensionText(""));
            
            OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.xorString(""), ExtensionContext.unscrambleExtensionText(""));
            
            throw e; 
        }

		// bytesの先頭の1byteはkeyHandleの長さを意味する値
		// 則ち、keyHandleの終了地点値をnextOffとして使用
		
        int totLen = bytes.length; 
        // bytes[0] is a signed Java byte, so a stored length above 127 reads as negative and, like
        // zero, makes the method return null.
        int keyHandleLen = bytes[0];
        
        if (keyHandleLen <= 0) return null;
        
        byte[] keyHandle = ByteArrays.subArray(bytes, 1, keyHandleLen);
        
        // Worked example: a handle length of 4 puts the handle at indices 1 to 4, so nextOff
        // becomes 5, where the two-byte blob length starts.
        int nextOff = 1 + keyHandleLen;
		
		// keyBlobの長さは2byteのshort値
		short keyBlobLen = 0;
        
        try {
            // A read failure here, such as a buffer too short for the length field, is logged and
            // rethrown as the same CodedException.
            keyBlobLen = ByteCodec.readShort(bytes, nextOff);
        } 
        catch (CodedException e) {

            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), ExtensionContext.unscrambleExtensionText("") + e.getMessage());
            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), ExtensionContext.unscrambleExtensionText(""));
            
            OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.xorString(""), ExtensionContext.unscrambleExtensionText(""));
            
            throw e; 
        }

		// This skips the two length bytes. In the example nextOff becomes 7, and a blob length of
		// 10 puts the blob at 7 to 16, leaving nextOff at 17.
		nextOff = nextOff + 2;
		
        final byte[] keyBlob = ByteArrays.subArray(bytes, nextOff, keyBlobLen); // keyBlob分離  
        // keyBlobの終了地点の値
        nextOff = nextOff + keyBlobLen;
		
        // At least one byte, the tag length, must remain after the blob. In the example totLen has
        // to exceed 17, otherwise the record is rejected with null.
        if (nextOff >= totLen) {

            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), ExtensionContext.unscrambleExtensionText(""));
            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), ExtensionContext.unscrambleExtensionText("") + totLen);
            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), ExtensionContext.unscrambleExtensionText("") + nextOff);

            return null; 
        } 

        // After this increment the tag length is read from nextOff - 1, which is index 17 in the
        // example, and the tag starts at 18.
        nextOff++;
        
        // keyBlobの終了地点のインデックスを読み込んで保存された値を取得
        final int authTagLen = bytes[nextOff - 1]; 
        // authTag分離
        final byte[] authTag = ByteArrays.subArray(bytes, nextOff, authTagLen);
        
        nextOff = nextOff + authTagLen; 
        
        // The same guard applies to the one-byte meta length after the tag. A 16-byte tag moves
        // nextOff to 34, so totLen has to exceed 34.
        if (nextOff >= totLen) {

            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), ExtensionContext.unscrambleExtensionText(""));
            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), ExtensionContext.unscrambleExtensionText("") + totLen);
            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), ExtensionContext.unscrambleExtensionText("") + nextOff);
            
			return null;
		}
		
		nextOff++;
		
		// keyMetaの長さを取得するIndex
        final byte keyMetaLen = bytes[nextOff -1]; 
        
        // The meta length is read from index 34 in the example and the meta starts at 35. With 3
        // meta bytes the whole decrypted record is 38 bytes long.
        final byte[] keyMeta = ByteArrays.subArray(bytes, nextOff, keyMetaLen);
		
		// 分離されたkeyHandleを構成する内容を入れて、keyHandleオブジェクトを構成し返す
        final RawKeyHandle kh = new RawKeyHandle();

		kh.setKeyHandle(keyHandle);
		kh.setKeyBlob(keyBlob);   
		kh.setAuthTag(authTag); 
		kh.setKeyMeta(keyMeta);
        
        // normal end
        OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.xorString(""), ExtensionContext.unscrambleExtensionText(""));
        
        return kh;
    }
	
    public void setKeyHandle(byte[] bytes) { 
        keyHandle = bytes;
    }
	
    public byte[] getKeyMeta() {

       return keyMeta;
    }
	
	/**
     * 各フィールドを長さ付きで連結し、暗号化して返す
     */
	public byte[] wrap(byte[] aes128Key) throws CodedException {

//        log...start method
        OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.xorString(""), ExtensionContext.unscrambleExtensionText(""));

        // All four fields must already be set, because each .length dereferences its array. The
        // handle, tag and meta lengths are cast to one byte and the blob length to a short.
        byte khLen = (byte) keyHandle.length;
		
        short keyBlobLen = (short) keyBlob.length;
        byte authTagLen = (byte) authTag.length;
        byte keyMetaLen = (byte) keyMeta.length;
		

        // The field order and length widths here mirror the offsets that parseWrapped walks.
        // Changing one side without the other breaks the round trip.
        byte[] encryptTarget = ByteArrays.concat(new byte[] {khLen }, keyHandle, ByteCodec.toBytes(keyBlobLen), keyBlob, 
		new byte[] {authTagLen }, authTag, new byte[] {keyMetaLen }, keyMeta);
		
        byte[] metadata = null;

        try {
            // On an encryption failure the CodedException is logged and rethrown, so no partial
            // result is returned.
            metadata = CryptoUtils.encrypt(aes128Key, encryptTarget);
            
        } 
        catch (CodedException e) {

            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), ExtensionContext.unscrambleExtensionText("") + e.getMessage());
            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), ExtensionContext.unscrambleExtensionText(""));
            
            OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.xorString(""), ExtensionContext.unscrambleExtensionText(""));
            
            throw e; 
        }

//        log...end method
        OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.xorString(""), ExtensionContext.unscrambleExtensionText(""));
		
        return metadata;
    }

    public void setKeyBlob(byte[] keyBlob) {

        this.keyBlob = keyBlob; // keyBlobの値設定
    }
	
    public byte[] getKeyBlob() {

       return this.keyBlob; 
    }
	
    public void setAuthTag(byte[] authTag) {

        this.authTag = authTag; // authTag値セッティング
    }
	
    public byte[] getAuthTag() {

       return this.authTag; 
    }
	
    public void setKeyMeta(byte[] keyMeta) {

        this.keyMeta = keyMeta; // keyMetaの値設定
    }
    
    public byte[] getKeyHandle() { 

        return keyHandle; 
    }

    @Override
    public String toString() {

        return ExtensionContext.unscrambleExtensionText("")
        + Arrays.toString(keyHandle)
        + ASMAccessDlgSDKHelper.xorString("") 
        + Arrays.toString(keyBlob) 
        + ExtensionContext.unscrambleExtensionText("")
        + Arrays.toString(authTag) 
        + ASMAccessDlgSDKHelper.xorString("")
        + Arrays.toString(keyMeta) 
        + ExtensionContext.unscrambleExtensionText("");
    }
	

	/** Unwraps a key blob wrapped with the given key. */
	public static RawKeyHandle unwrap(byte[] aes128Key, byte[] wrapped) throws CodedException {
		// parseWrapped takes the encrypted bytes first and the key second, so the arguments are
		// swapped here.
		return parseWrapped(wrapped, aes128Key);
	}
}
