/*
 * Describes a bioTokenSelect command that carries package name, device public key, nonce, token
 * serial and secure token. The constructor fixes command and secureChannelVersion. It serializes
 * like the save request: a Gson tree, a JSON object, or a one-element JSON array.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;
import com.google.gson.JsonArray;

public class BioTokenSelectContext implements CommonContext {

  private String command; // fixed value : bioTokenSelect
  private String packageNm;
  private String devicePuk;
  private String nonce;
  private String tokenSN;
  private String secureToken;
  private String secureChannelVersion;

  /**
   * secureChannelVersion starts at "1" here. Both this value and command survive any later setter
   * call, because their setters do nothing.
   */
  public BioTokenSelectContext() {
    command = "bioTokenSelect";
    secureChannelVersion = "1";
  }

  public String getCommand() {
    return command;
  }

  public String getDevicePuk() {
    return devicePuk;
  }

  public String getNonce() {
    return nonce;
  }

  @Override
  public Object getObject() {
    return OPGson.gson.toJsonTree(this);
  }

  public String getPackageNm() {
    return packageNm;
  }

  public String getSecureChannelVersion() {
    return secureChannelVersion;
  }

  public String getSecureToken() {
    return secureToken;
  }

  public String getTokenSN() {
    return tokenSN;
  }

  /**
   * Ignores its argument, so command stays bioTokenSelect for the object's whole life.
   */
  public void setCommand(String command) {
  }

  public void setDevicePuk(String devicePuk) {
    this.devicePuk = devicePuk;
  }

  public void setNonce(String nonce) {
    this.nonce = nonce;
  }

  public void setPackageNm(String packageNm) {
    this.packageNm = packageNm;
  }

  /**
   * Ignores its argument, so secureChannelVersion stays "1".
   */
  public void setSecureChannelVersion(String secureChannelVersion) {
  }

  public void setSecureToken(String secureToken) {
    this.secureToken = secureToken;
  }

  public void setTokenSN(String tokenSN) {
    this.tokenSN = tokenSN;
  }

  @Override
  public String toJSON() {
    return OPGson.gson.toJson(this);
  }

  public String toJSONArray() {
    JsonArray jsonArray = new JsonArray();
    jsonArray.add(OPGson.gson.toJsonTree(this));
    return jsonArray.toString();
  }
}
