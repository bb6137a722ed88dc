/*
 * Builds a deviceInfoReg request describing this device and app. The constructor fixes the
 * command, osKind and deviceType. init then fills deviceId, packageNm and sdkVersion from the
 * Android context and session state, and getObject or toJSON serialize the result with OPGson.
 */
package com.priretec.onepass.context;

import android.content.Context;

import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.config.SessionState;

public class DeviceInfoUpdateContext implements CommonContext {
	
	private String command;
	private String deviceId;
	private String pushId;
	private String deviceType;
	private String osKind;
	private String packageNm;
	private String sdkVersion;
	
	/**
	 * osKind "1" and deviceType "FIDO1" are defaults, and their setters can still replace them.
	 * The command has no setter.
	 */
	public DeviceInfoUpdateContext(){
		this.command = "deviceInfoReg";
		this.osKind = "1";
		this.deviceType = "FIDO1";
	}
	
	public String getCommand() {
		return command;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public String getDeviceType() {
		return deviceType;
	}
	
	@Override
	public Object getObject() {
		return OPGson.gson.toJsonTree(this);
	}

	public String getOsKind() {
		return osKind;
	}
	
	public String getPackageNm() {
		return packageNm;
	}

	public String getPushId() {
		return pushId;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}
	
	/**
	 * Call this after construction and before serializing. It overwrites deviceId, pushId,
	 * packageNm and sdkVersion, so any earlier setter values for those fields are lost. pushId is
	 * reset to null, and packageNm comes from SessionState.getTitle.
	 */
	public void init(Context context) {
		deviceId = OPDeviceManager.getDeviceID(context);
		pushId = null;
		packageNm = SessionState.getTitle(); 
		sdkVersion = "2.0.4.0";
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setOsKind(String osKind) {
		this.osKind = osKind;
	}

	public void setPackageNm(String packageNm) {
		this.packageNm = packageNm;
	}

	public void setPushId(String pushId) {
		this.pushId=pushId;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	@Override
	public String toJSON() {
		return OPGson.gson.toJson(this);
	}
}
