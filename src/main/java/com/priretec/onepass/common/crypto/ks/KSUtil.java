/*
 * Static helpers for comparing byte arrays, turning six ASCII-digit dates into day counts and
 * their difference, encoding an int as four big-endian bytes, reading and writing whole files,
 * decoding UTF-8 bytes into chars, and classifying or formatting single characters. The file
 * methods catch and print every exception instead of throwing it, and each one closes its stream
 * in a finally block through the null-tolerant close helpers.
 */
package com.priretec.onepass.common.crypto.ks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utility class
 */
public class KSUtil{
	/**
	 * Arrays of different lengths are unequal without any byte being read; otherwise the first
	 * differing byte ends the loop.
	 */
	public static boolean byteCmp(byte a[], byte b[])
	{
		if(a.length != b.length)
			return false;
		
		int i;
		for(i=0; i<a.length; i++){
			if(a[i] != b[i])
				return false;
		}	
		return true;
	}

	/**
	 * Reads the first six bytes as YYMMDD ASCII digits and needs a month from 1 to 12, because the
	 * month indexes the cumulative days table. Example: "240315" gives 15 + 59 + 24*365 = 8834,
	 * and since month 3 is past February, 24/4+1 = 7 more days, for 8841.
	 */
	public static int getTimeNum(byte x[]){
		int year, month, day;
		int[] dateTable = {0,31,59,90,120,151,181,212,243,273,304,334};
		
		year =  (x[0]-'0')*10+(x[1]-'0');
		month = (x[2]-'0')*10+(x[3]-'0');
		day =   (x[4]-'0')*10+(x[5]-'0');
		
		day += dateTable[month-1] + year*365;
		day += (month > 2) ?  (year/4+1) : (year/4);
		
		return day;
	}
		
	public static int diffTime(byte x[], byte y[]){
		
		int n1, n2;
		n1 = getTimeNum(x);
		n2 = getTimeNum(y);
		// Positive when y is the later date.
		return n2-n1;
	}
	
	/**
	 * Most significant byte first, so 0x01020304 becomes {1, 2, 3, 4}.
	 */
	public static byte[] intToByte(int num){
		byte[] b = new byte[4];
		b[0] = (byte)((num >> 24) & 0x000000FF);
		b[1] = (byte)((num >> 16) & 0x000000FF);
		b[2] = (byte)((num >>  8) & 0x000000FF);
		b[3] = (byte)((num <<  0) & 0x000000FF);
		return b;
	}
	
	public static byte[] readFile(String fileName)
	{
		File file = new File(fileName);
        // The buffer is sized from the file length before the file is opened, so a missing file
        // yields an empty array and a failed read returns zero bytes.
        byte [] data =  new byte[(int)file.length()];
		FileInputStream fis = null;
		
		try{
			fis = new FileInputStream(fileName);
			fis.read(data);
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}finally{
			safeIsClose(fis);
		}
		
		return data;
	}
	
	public static void saveFile(String fileName, byte data[])
	{
		FileOutputStream fos = null;
		try{
			// Opens in append mode, so repeated saves add to an existing file rather than
			// replacing it.
			fos = new FileOutputStream(fileName, true);
			fos.write(data);
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}finally{
			safeOsClose(fos);
		}
	}

	public static void saveFile(String fileName, byte data[], int start, int len)
	{
		FileOutputStream fos = null;
		try{
			fos = new FileOutputStream(fileName, true);
			fos.write(data, start, len);
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}finally{
			safeOsClose(fos);
		}
	}	
	
	public static void saveFileAppend(String fileName, byte data[], boolean isAppend)
	{
		FileOutputStream fos = null;
		try{
			// The caller chooses between appending and overwriting.
			fos = new FileOutputStream(fileName, isAppend);
			fos.write(data);
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}finally{
			safeOsClose(fos);
		}
	}

	public static void safeIsClose(FileInputStream fis)
	{
		if(fis != null){
			try{
				fis.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	public static void safeOsClose(FileOutputStream fos){
		if(fos != null){
			try{
				fos.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	public static char [] utf8_2_uni(byte data[], int len) {
		// At most one char is produced per input byte, so this buffer always has room for the
		// chars and both terminators.
		char c[] = new char[len*2+2];
		int index = 0;
		
		int i=0;
		while(i < len) {
			// Each branch consumes its whole sequence by adding the extra bytes to i before the
			// shared increment. Example: 0xC3 0xA9 gives (0x03 << 6) + 0x29 = 0xE9.
			if ((data[i] & 0x80) == 0) {
				// 1 byte
				c[index++] = ((char)data[i]);
			}
			else if ((data[i] & 0xe0) == 0xc0) {
				// 2 bytes
				c[index++] = ((char)(((data[i] & 0x1f) << 6) 
						+ (data[i + 1] & 0x3f)));
				i += 1;
			}
			else if ((data[i] & 0xf0) == 0xe0) {
				// 3 bytes
				c[index++] = ((char)(((data[i] & 0xf) << 12) 
						+ (((data[i + 1] & 0x3f) << 6) 
								+ (data[i + 2] & 0x3f))));
				i += 2;
			}
			else {
				// Continuation bytes seen on their own and four-byte lead bytes become '?'.
				c[index++] = ((char) 0x3f);
			}
			i++;
		}
		// the copy keeps only the first of the two terminators
		c[index++] = ((char) 0);
		c[index] = ((char) 0);
		char c2[] = new char[index];
		System.arraycopy(c, 0, c2, 0, index);
		return c2;
	}
	
	public static boolean isISOControl(char ch) {
		// True for 0x00 to 0x1F and 0x7F to 0x9F.
		return (ch <= 0x9F) && ((ch <= 0x1F) || (ch >= 0x7F));
	}   
		
	public static char forDigit(int digit, int radix) {
		// Invalid input returns '\0' rather than throwing. Example: digit 11 in radix 16 gives 'a'
		// - 10 + 11 = 'b'.
		if ((digit >= radix) || (digit < 0)) {
			return '\0';
		}
		if ((radix < Character.MIN_RADIX) || (radix > Character.MAX_RADIX)) {
			return '\0';
		}
		if (digit < 10) {
			return (char)('0' + digit);
		}
		return (char)('a' - 10 + digit);
	}

}
