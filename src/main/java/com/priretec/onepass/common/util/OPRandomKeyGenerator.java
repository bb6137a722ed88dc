/*
 * Builds key strings by mixing the clock with SecureRandom longs, then pads them with random
 * decimal digits up to the interface sizes. nextSeqNumberKey instead starts from the current time
 * in milliseconds, so its keys begin with a time prefix.
 */
package com.priretec.onepass.common.util;

import java.security.SecureRandom;

public class OPRandomKeyGenerator implements OPKeyGenerator {
	@Override
	public String nextKey() {
		long rand = (System.currentTimeMillis() & new SecureRandom().nextLong() | new SecureRandom().nextLong())
				^ new SecureRandom().nextLong();
		// toHexString gives an unsigned value of at most 16 characters, so digits 0 to 9 are
		// appended until KEY_SIZE is reached; for example, a 13-character value gets 7 digits.
		String value = Long.toHexString(rand).toUpperCase();
		while (value.length() < KEY_SIZE) {
			int idx = new SecureRandom().nextInt(10);
			value = value + idx;
		}
		return value;
	}

	@Override
	public String nextNumberKey() {
		long rand = (System.currentTimeMillis() & new SecureRandom().nextLong() | new SecureRandom().nextLong())
				^ new SecureRandom().nextLong();
		// A non-negative long has at most 19 decimal digits, so random digits fill the rest up to
		// 20.
		String value = Long.toString(Math.abs(rand));
		while (value.length() < NUMBER_KEY_SIZE) {
			int idx = new SecureRandom().nextInt(10);
			value = value + idx;
		}
		return value;
	}

	public String nextNumberKey(int keySize) {
		long rand = (System.currentTimeMillis() & new SecureRandom().nextLong() | new SecureRandom().nextLong())
				^ new SecureRandom().nextLong();
		String value = Long.toString(Math.abs(rand));
		// Longer values are cut to their first keySize characters and shorter ones are padded,
		// giving exactly keySize characters for any keySize of zero or more.
		if(value.length() > keySize){
			value = value.substring(0,keySize);
		}else {
			while (value.length() < keySize) {
				int idx = new SecureRandom().nextInt(10);
				value = value + idx;
			}
		}
		return value;
	}

	@Override
	public synchronized String nextSeqNumberKey() {
		long nowTime = 0L;
		try {
			Thread.sleep(1); // 동시에 실행 될 경우에 동일해질 수 있으므로 지연 시킨다.
			nowTime = System.currentTimeMillis();
		} catch (InterruptedException e) {
		}
		// If the sleep is interrupted, nowTime stays 0, so the key is "0" followed by 19 random
		// digits. A 13-digit time gets 7 random digits.
		String value = Long.toString(nowTime);
		while (value.length() < NUMBER_SEQ_KEY_SIZE) {
			int idx = new SecureRandom().nextInt(10);
			value = value + idx;
		}
		return value;
	}

}
