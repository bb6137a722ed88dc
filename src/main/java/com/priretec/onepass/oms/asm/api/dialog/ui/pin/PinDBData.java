package com.priretec.onepass.oms.asm.api.dialog.ui.pin;

import com.priretec.onepass.common.util.OPByteUtils;

// Pin 정보를 저장 하는 class (pin에 대한 정보를 저장)
public class PinDBData {   
	private String 	keyId       ; // 해당 키 
	private byte[] 	encHash     ; // Hash 암호화 값
	private byte[] 	encSR; 	      // SR 암호화 값
	private String  reserve;
	
	public void clearData() {
		OPByteUtils.initByteArray(this.encHash);
		OPByteUtils.initByteArray(this.encSR);
	}
	public byte[] getEncHash() {
		return encHash;
	}
	
	public byte[] getEncSR() {
		return encSR;
	}	

	public String getKeyId() {
		return keyId;
	}
	public String getReserve() {
		return reserve;
	}
	public void setEncHash(byte[] encHash) {
		this.encHash = encHash;
	}
	public void setEncSR(byte[] encSR) {
		this.encSR = encSR;
	}
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}
	public void setReserve(String reserve) {
		this.reserve = reserve;
	}
}
