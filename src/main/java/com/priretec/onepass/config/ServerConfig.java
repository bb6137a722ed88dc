/*
 * Holds process-wide server settings in static fields: a base URL, five request paths, and flags
 * for debug mode and certificate checking. Each URL getter joins baseUrl and a path with plain
 * concatenation. The paths start with "/", so the base should not end with one. Changing a path
 * through its setter affects every later call to the matching getter. With the default empty base,
 * getBizUrl returns only "/interfBiz/processRequest.do".
 */
package com.priretec.onepass.config;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.application.ReturnUAFRequest;
import com.priretec.onepass.fido.uaf.metadata.Registry;

public class ServerConfig {
	private static boolean debugMode = false;
	/**
	 * Stays empty until setBaseUrl runs, so every URL getter returns a bare path before then.
	 */
	private static String baseUrl = "";
	private static String bizPath = "/interfBiz/processRequest.do";
	private static String deviceBizPath = "/interfDeviceBiz/processRequest.do";
	private static String tokenPath = "/interfToken/processRequest.do";
	private static String uafRequestPath = "/fido/deviceUaf/processUafRequest.do";
	private static String uafResponsePath = "/fido/deviceUaf/processUafResponse.do";
	private static boolean pinningEnabled = false;
	private static String gatewayUrl = "";
	private static String fallbackUrl = null;

	private static boolean useHttps = true;
	/**
	 * Certificate checking is on by default and changes only through setCertCheckEnabled.
	 */
	private static boolean certCheckEnabled = true;
	public static int retryCount = 0;
	
	public static void setDebugMode(boolean enable){
		debugMode = enable;
	}

	public static boolean isDebugMode(){
		return debugMode;
	}
	
	public static String getBaseUrl(){
		return baseUrl;
	}
	
	/**
	 * Logs the new base before storing it; URLs built earlier keep the old base.
	 */
	public static void setBaseUrl(String url){
		OnePassLogger.i(Registry.decode(""), ReturnUAFRequest.decode(""), Registry.decode("")+url);
		baseUrl = url;
	}
	
	public static String getBizUrl(){
		return baseUrl+bizPath;
	}
	
	public static String getUafRequestUrl(){
		return baseUrl+uafRequestPath;
	}
	
	public static String getUafResponseUrl(){
		return baseUrl+uafResponsePath;
	}
	
	public static String getTokenUrl(){
		return baseUrl+tokenPath;
	}

	public static String getDeviceBizUrl(){
		return baseUrl+deviceBizPath;
	}

	public static void setCertCheckEnabled(boolean certCheck) {
		certCheckEnabled = certCheck;
	}
	
	public static boolean isCertCheckEnabled() {
		return certCheckEnabled;
	}
	
	public static void setBizPath(String path){
		bizPath = path;
	}

	public static void setDeviceBizPath(String path){
		deviceBizPath = path;
	}

	public static String getDeviceBizPath(){
		return deviceBizPath;
	}

	public static void setTokenPath(String path){
		tokenPath = path;
	}
	
	public static void setUafRequestPath(String path){
		uafRequestPath = path;
	}
	
	public static void setUafResponsePath(String path){
		uafResponsePath = path;
	}
	
	public static void setGatewayUrl(String path) {
		gatewayUrl = path;
	}
}
