package common;

import java.io.Serializable;

/** A message the app asks the receiver server to send (rcv_register_message). */
public class SendMessageInfo implements Serializable {
    /**
     * The id is fixed, so a stored message still reads back as long as the fields stay compatible.
     */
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

    /**
     * Every value is held as text, including flags, numbers and the reserve date, and the class
     * has only getters.
     */
    public String getAppId() { return appId; }
    public String getBadgeNo() { return badgeNo; }
    public String getCuid() { return cuid; }
    public String getExt() { return ext; }
    /**
     * A flag kept as text, like priority and badgeNo.
     */
    public String getIsPublicPush() { return isPublicPush; }
    public String getMessage() { return message; }
    public String getPnsId() { return pnsId; }
    public String getPriority() { return priority; }
    public String getPsid() { return psid; }
    public String getReserveDate() { return reserveDate; }
    public String getSenderCode() { return senderCode; }
    public String getServerUrl() { return serverUrl; }
    public String getServiceCode() { return serviceCode; }
    public String getSoundFile() { return soundFile; }
    public String getType() { return type; }
}
