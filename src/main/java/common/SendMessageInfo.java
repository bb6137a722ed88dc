package common;

import java.io.Serializable;

/** A message the app asks the receiver server to send (rcv_register_message). */
public class SendMessageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String appId;
    private String badgeNo;
    private String cuid;
    private String ext;
    private String isPublicPush;
    private String message;
    private String pnsId;
    private String priority;
    private String psid;
    private String reserveDate;
    private String senderCode;
    private String serverUrl;
    private String serviceCode;
    private String soundFile;
    private String type;

    public String getAppId() { return appId; }
    public void setAppId(String v) { appId = v; }
    public String getBadgeNo() { return badgeNo; }
    public void setBadgeNo(String v) { badgeNo = v; }
    public String getCuid() { return cuid; }
    public void setCuid(String v) { cuid = v; }
    public String getExt() { return ext; }
    public void setExt(String v) { ext = v; }
    public String getIsPublicPush() { return isPublicPush; }
    public void setIsPublicPush(String v) { isPublicPush = v; }
    public String getMessage() { return message; }
    public void setMessage(String v) { message = v; }
    public String getPnsId() { return pnsId; }
    public void setPnsId(String v) { pnsId = v; }
    public String getPriority() { return priority; }
    public void setPriority(String v) { priority = v; }
    public String getPsid() { return psid; }
    public void setPsid(String v) { psid = v; }
    public String getReserveDate() { return reserveDate; }
    public void setReserveDate(String v) { reserveDate = v; }
    public String getSenderCode() { return senderCode; }
    public void setSenderCode(String v) { senderCode = v; }
    public String getServerUrl() { return serverUrl; }
    public void setServerUrl(String v) { serverUrl = v; }
    public String getServiceCode() { return serviceCode; }
    public void setServiceCode(String v) { serviceCode = v; }
    public String getSoundFile() { return soundFile; }
    public void setSoundFile(String v) { soundFile = v; }
    public String getType() { return type; }
    public void setType(String v) { type = v; }
}
