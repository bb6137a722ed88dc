package common;

import java.io.Serializable;

/**
 * A received message's read or receive report. The service type is the PNS id, the message id the
 * message unique key, the type the status kind; the app id falls back to the package name.
 */
public class ReadMessageInfo implements Serializable {
    /**
     * The id is fixed, so a stored report still reads back as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String appId;
    private String packageName;
    private String cuid;
    private String psid;
    private String pnsId;
    private String seqNo;
    private String senderCode;
    private String sendDate;
    private String dbIn;
    private String type;
    private String badgeNo;
    private String messageId;
    private String pushKey;
    private String serverUrl;
    private String upnsUrl;
    private String pushHost;
    private String confirmType;

    /**
     * A report built without setAppId still names its app by package. With both null, this returns
     * null.
     */
    public String getAppId() { return appId != null ? appId : packageName; }
    public void setAppId(String v) { appId = v; }
    public void setPackageName(String v) { packageName = v; }
    public String getCuid() { return cuid; }
    public void setCuid(String v) { cuid = v; }
    public String getPsid() { return psid; }
    public void setPsid(String v) { psid = v; }
    public String getPnsId() { return pnsId; }
    /**
     * The service type is stored as the PNS id, and getPnsId reads it back.
     */
    public void setServiceType(String v) { pnsId = v; }
    public String getSeqNo() { return seqNo; }
    public void setSeqNo(String v) { seqNo = v; }
    public String getSenderCode() { return senderCode; }
    public void setSenderCode(String v) { senderCode = v; }
    public String getSendDate() { return sendDate; }
    public void setSendDate(String v) { sendDate = v; }
    public String getDbIn() { return dbIn; }
    public void setDbIn(String v) { dbIn = v; }
    /**
     * Returns the value given to setType.
     */
    public String getStatusKind() { return type; }
    public void setType(String v) { type = v; }
    public String getBadgeNo() { return badgeNo; }
    public void setBadgeNo(String v) { badgeNo = v; }
    public String getMessageId() { return messageId; }
    /**
     * Returns the same field as getMessageId, under the name of the message unique key.
     */
    public String getMessageUniqueKey() { return messageId; }
    public void setMessageId(String v) { messageId = v; }
    public String getPushKey() { return pushKey; }
    public void setPushKey(String v) { pushKey = v; }
    public String getServerUrl() { return serverUrl; }
    public void setServerUrl(String v) { serverUrl = v; }
    public void setUpnsUrl(String v) { upnsUrl = v; }
    public void setPushHost(String v) { pushHost = v; }
    public String getConfirmType() { return confirmType; }
}
