/*
 * Describes a bioTokenSave command that carries the package name, device public key, token serial,
 * secure token and channel version. Callers set the fields and then pick a form: a Gson tree from
 * getObject, a JSON object from toJSON, or a one-element JSON array from toJSONArray.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;
import com.google.gson.JsonArray;

public class BioTokenSaveContext implements CommonContext {

  private String command; // default value : bioTokenSave
  private String packageNm;
  private String devicePuk;
  private String tokenSN;
  private String secureToken;
  private String secureChannelVersion;

  /**
   * Only command gets a default. Unlike the select request, secureChannelVersion stays null until
   * it is set, and setCommand may still replace the command.
   */
  public BioTokenSaveContext() {
    command = "bioTokenSave";
  }

  public String getCommand() {
    return command;
  }

  public String getDevicePuk() {
    return devicePuk;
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

  public void setCommand(String command) {
    this.command = command;
  }

  public void setDevicePuk(String devicePuk) {
    this.devicePuk = devicePuk;
  }

  public void setPackageNm(String packageNm) {
    this.packageNm = packageNm;
  }

  public void setSecureChannelVersion(String secureChannelVersion) {
    this.secureChannelVersion = secureChannelVersion;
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

  /**
   * Wraps this single object in a new array, so a request with tokenSN "7" and no other fields set
   * serializes as a one-element list containing that object, shaped [{...}].
   */
  public String toJSONArray() {
    JsonArray jsonArray = new JsonArray();
    jsonArray.add(OPGson.gson.toJsonTree(this));
    return jsonArray.toString();
  }
}
