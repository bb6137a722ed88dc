package common;

import java.io.Serializable;

/**
 * Device and user data of a registration, carried in the SDK's intents to the push service.
 * The package name is the app id, the push type the PNS id, the registration id the PSID.
 */
public class PushInfo implements Serializable {
    /**
     * Fixed, so serialized instances in intents stay readable while field changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String appId;
    private String cuid;
    private String cname;
    private String deviceId;
    private String deviceType;
    private String phoneNum;
    private String psid;
    private String prevPsid;
    private String pnsId;
    private String serverUrl;
    private String restartInterval;
    private String timeout;
    private String version;

    public String getAppId() { return appId; }
    /**
     * setPackageName and setAppPackageName both write appId, so the last call wins.
     */
    public void setPackageName(String v) { appId = v; }
    public void setAppPackageName(String v) { appId = v; }
    public String getCuid() { return cuid; }
    public void setCuid(String v) { cuid = v; }
    public String getCname() { return cname; }
    public void setCname(String v) { cname = v; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String v) { deviceId = v; }
    public String getDeviceType() { return deviceType; }
    public String getPhoneNum() { return phoneNum; }
    public void setPhoneNumber(String v) { phoneNum = v; }
    public String getPsid() { return psid; }
    public void setPsid(String v) { psid = v; }
    /**
     * Another name for setPsid; it overwrites the same psid.
     */
    public void setRegistrationId(String v) { psid = v; }
    public void setPrevPsid(String v) { prevPsid = v; }
    public String getPnsId() { return pnsId; }
    public void setPnsId(String v) { pnsId = v; }
    /**
     * Another name for setPnsId; it overwrites the same pnsId.
     */
    public void setPushType(String v) { pnsId = v; }
    public String getServerUrl() { return serverUrl; }
    /**
     * Writes serverUrl, the value getServerUrl returns.
     */
    public void setReceiverServerUrl(String v) { serverUrl = v; }
    public void setRestartInterval(String v) { restartInterval = v; }
    public void setTimeout(String v) { timeout = v; }
    public void setVersion(String v) { version = v; }

    @Override
    public String toString() {
        // Only four fields appear. The phone number, device id and the rest stay out of the
        // string.
        return "PushInfo[appId=" + appId + ", cuid=" + cuid + ", psid=" + psid + ", pnsId=" + pnsId + "]";
    }
}
