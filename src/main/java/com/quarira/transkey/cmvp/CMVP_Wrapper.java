package com.quarira.transkey.cmvp;

import android.content.Context;
import android.util.Log;

import com.quarira.transkey.CipherStrings;
import com.quarira.transkey.Global;
import com.quarira.transkey.crypto.TransKeyProvider;
import com.quarira.transkey.util.LogUtil;

public class CMVP_Wrapper {

	private static CMVP_Wrapper instance = new CMVP_Wrapper();
	private static int keyType = 2;
	private static int blockSize = 16;
	
	private TransKeyCMVP cmvp = null;
	
	private Boolean initialized;
	
	public static CMVP_Wrapper getInstance() {
		return instance;
	}
	
	private static char toHexChar(int i, int radix) {
		if(i < radix && i >= 0 && radix >= 2 && radix <= 36) {
			return (char)(i < 10?i + 48:i + 87);
		} else {
			return '\u0000';
		}
	}

	private static void hexDump(byte[] bytes) {
		if (!Global.debug) {
			return;
		}

		int rowSize = 16; // number of bytes per row
		int bytesSize = bytes.length; // number of bytes to format
		int lines = (bytesSize / rowSize); // number of lines required to display
		Log.i(
			TransKeyProvider.decodeString(""),CipherStrings.decodeString(""));
		Log.i(
			TransKeyProvider.decodeString(""),CipherStrings.decodeString("")
		);
		for (int cnt = 0; cnt <= lines; cnt++) {
			StringBuffer bfr = new StringBuffer(83);
			int start = cnt * rowSize;
			int numOfBytes = Math.min(rowSize, bytesSize - start);

			for (int a = 0; a < numOfBytes; a++) {
				// prepare hex and char of values
				char c1 = toHexChar((bytes[start + a] >> 4) & 0x0F, 16);
				char c2 = toHexChar((bytes[start + a]) & 0x0F, 16);
				bfr.append(Character.toUpperCase(c1));
				bfr.append(Character.toUpperCase(c2));
				bfr.append(':');
			}

			for (int a = rowSize; a >= numOfBytes; a--) {
				bfr.append(TransKeyProvider.decodeString(""));
			}

			for (int a = 0; a < numOfBytes; a++) {
				if(isNonPrintable((char)bytes[start + a]))
					bfr.append('.');
				else
				{
					bfr.append((char)bytes[start + a]);
				}
			}

			Log.i(
				CipherStrings.decodeString(""),
				new StringBuilder().insert(0,
					TransKeyProvider.decodeString(""))
					.append(bfr).toString()
			);
		}
	}
    private static boolean isNonPrintable(char c)
    {
		return ((c <= 0x9F) && (c <= 0x1F ||  c >= 0x7F));
    }

	public static void printHex(String str, byte[] bytes) {
		if(bytes == null) {
			Log.i(CipherStrings.decodeString(""), new StringBuilder().insert(0, TransKeyProvider.decodeString(""))
					.append(str).append(CipherStrings.decodeString("")).toString());
		}
		if(Global.debug)
		{
			if(str != null && bytes != null) {
				Log.i(
					TransKeyProvider.decodeString(""),
					new StringBuilder().insert(0,
						CipherStrings.decodeString(""))
						.append(str).append(TransKeyProvider.decodeString("")).append(bytes.length)
						.append(CipherStrings.decodeString("")).toString()
				);
				hexDump(bytes);
				
			}
		}
	}
	
	private CMVP_Wrapper() {
		super();
		LogUtil.log(
			CipherStrings.decodeString(""),
			TransKeyProvider.decodeString(""));
		cmvp = new TransKeyCMVP();
		initialized = false;
	}
	
	public byte[] GenerateSecureKey() {
		LogUtil.log(
			CipherStrings.decodeString(""),
			TransKeyProvider.decodeString(""));
		return cmvp.GenerateSeedKey();
	}
	
	public byte[] encryptData(byte[] plain, int size, byte[] key) {
		LogUtil.log(
			CipherStrings.decodeString(""),
			TransKeyProvider.decodeString(""));
		LogUtil.log(CipherStrings.decodeString(""), TransKeyProvider.decodeString(""));
		LogUtil.log(
			CipherStrings.decodeString(""),
			new StringBuilder().insert(0,
				TransKeyProvider.decodeString(""))
				.append(plain).toString()
		);
		LogUtil.log(
			CipherStrings.decodeString(""),
			new StringBuilder().insert(0,
				TransKeyProvider.decodeString(""))
				.append(size).toString()
		);
		LogUtil.log(
			CipherStrings.decodeString(""),
			new StringBuilder().insert(0,
				TransKeyProvider.decodeString(""))
				.append(key).toString()
		);
		LogUtil.log(CipherStrings.decodeString(""), new StringBuilder().insert(0, TransKeyProvider.decodeString(""))
				.append(CMVP_Wrapper.blockSize).toString());
		byte[] result = cmvp.encryptData(plain, size, keyType, key, blockSize);
		
		LogUtil.log(CipherStrings.decodeString(""), TransKeyProvider.decodeString(""));
		return result;
	}
	
	public byte[] decryptData(byte[] data, int size, byte[] key) {
		LogUtil.log(
			CipherStrings.decodeString(""),
			TransKeyProvider.decodeString(""));
		return cmvp.decryptData(data, size, keyType, key, blockSize);
	}
	
	public Boolean initilze_Module(Context ctx) {
		String instPath = cmvp.getModulePath(ctx);
		LogUtil.log(CipherStrings.decodeString(""), new StringBuilder().insert(0, TransKeyProvider.decodeString(""))
				.append(instPath).toString());
		initialized = cmvp.InitModule(instPath) == 1?true:false;
		return initialized;
	}

	public int byteArrayToInt(byte[] b) 
	{
		int value = 0;
		if(b.length == 4)
		{
		  value = 
		     ((b[0] << 24)&0xff000000)|
		     ((b[1]<<16)&0x00ff0000)|
		     ((b[2]<< 8)&0x0000ff00)|
		     ((b[3]<< 0)&0x000000ff);   
		}
		else if(b.length == 2)
		{
		  value = 
		     ((b[0]<< 8)&0x0000ff00)|
		     ((b[1]<< 0)&0x000000ff);    				
		}
		
		return value;
	}
	
	public byte[] getRandomData(int size) {
		return cmvp.getRandom(size);
	}
	
	public int getRandomIntData(int max) {
		LogUtil.log(
			CipherStrings.decodeString(""),
			TransKeyProvider.decodeString(""));
		byte[] tmp = cmvp.getRandom(4);
		return  (Math.abs(byteArrayToInt(tmp)) % max);
	}
	
	public Boolean isInitialized() {
		return this.initialized;
	}
	
}
