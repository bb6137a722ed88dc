package common;

import java.io.Serializable;

/**
 * Push settings read from the SDK's asset res/Manifest.xml by PushHandler and handed to the UPNS
 * service in the START_PUSHSERVICE intent. Several getters are older names for the same value:
 * api type and server type are the push type, service type is the property push type, user type
 * is the policy, device id type is the device type, server version is the version.
 */
public class PushConfig implements Serializable {
    /**
     * Fixed, so serialized instances stay readable across builds as long as field changes stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String pushType;
    private String propertyPushType;
    private String securityIndexes;
    private boolean security;
    private boolean fileLog;
    /**
     * These defaults hold until a setter replaces them; the other fields start as null or false.
     */
    private boolean allowGuest = true;
    private boolean dataEncryption;
    private String page = "";
    private String receiverServerUrl;
    private String logServerUrl;
    /**
     * The intervals and the timeout are kept as text, and nothing here parses them.
     */
    private String timeout;
    private String deviceType = "mobile";
    private String version;
    private String customerCode = "";
    private String policy = "user";
    private String senderId;
    private boolean useReceivePermission;
    private String agentServiceType = "inapp";
    private String agentApkName;
    private String agentPackageName;
    private String agentClasspath;
    private String restartInterval;
    private String receiveConfirm;
    private String reconnectInterval;
    private String appId;
    private String upnsUrl;
    private String pushHost;
    private boolean debugMode;
    private boolean logEnabled;
    private boolean orderedBroadcast;

    public String getPushType() { return pushType; }
    public void setPushType(String v) { pushType = v; }
    public String getApiType() { return pushType; }
    public String getServerType() { return pushType; }
    public String getPropertyPushType() { return propertyPushType; }
    public void setPropertyPushType(String v) { propertyPushType = v; }
    public String getServiceType() { return propertyPushType; }
    public void setSecurityIndexes(String v) { securityIndexes = v; }
    public void setSecurity(boolean v) { security = v; }
    public boolean isFileLog() { return fileLog; }
    public void setFileLog(boolean v) { fileLog = v; }
    public boolean isAllowGuest() { return allowGuest; }
    public void setAllowGuest(boolean v) { allowGuest = v; }
    public boolean isDataEncryption() { return dataEncryption; }
    public void setDataEncryption(boolean v) { dataEncryption = v; }
    public void setPage(String v) { page = v; }
    public String getReceiverServerUrl() { return receiverServerUrl; }
    public void setReceiverServerUrl(String v) { receiverServerUrl = v; }
    /**
     * getServerUrl is one more name for the receiver server URL.
     */
    public String getServerUrl() { return receiverServerUrl; }
    public void setLogServerUrl(String v) { logServerUrl = v; }
    public String getTimeout() { return timeout; }
    public void setTimeout(String v) { timeout = v; }
    public void setDeviceType(String v) { deviceType = v; }
    public String getDeviceIdType() { return deviceType; }
    public String getVersion() { return version; }
    public void setVersion(String v) { version = v; }
    public String getServerVersion() { return version; }
    public void setCustomerCode(String v) { customerCode = v; }
    public String getPolicy() { return policy; }
    public void setPolicy(String v) { policy = v; }
    public String getUserType() { return policy; }
    public String getSenderId() { return senderId; }
    public void setSenderId(String v) { senderId = v; }
    public void setUseReceivePermission(boolean v) { useReceivePermission = v; }
    public String getAgentServiceType() { return agentServiceType; }
    public void setAgentServiceType(String v) { agentServiceType = v; }
    public void setAgentApkName(String v) { agentApkName = v; }
    public String getAgentPackageName() { return agentPackageName; }
    public void setAgentPackageName(String v) { agentPackageName = v; }
    public void setAgentClasspath(String v) { agentClasspath = v; }
    public String getRestartInterval() { return restartInterval; }
    public void setRestartInterval(String v) { restartInterval = v; }
    public void setReceiveConfirm(String v) { receiveConfirm = v; }
    public String getReceiveConfirmType() { return receiveConfirm; }
    public String getReconnectInterval() { return reconnectInterval; }
    public String getAppId() { return appId; }
    public String getUpnsUrl() { return upnsUrl; }
    public String getPushHost() { return pushHost; }
    public boolean isDebugMode() { return debugMode; }
    public boolean isLogEnabled() { return logEnabled; }
    public boolean isOrderedBroadcast() { return orderedBroadcast; }

    @Override
    public String toString() {
        // Shows six fields only. senderId, securityIndexes, the log server URL and the rest do not
        // appear.
        return "PushConfig[pushType=" + pushType + ", propertyPushType=" + propertyPushType
                + ", receiverServerUrl=" + receiverServerUrl + ", policy=" + policy
                + ", agentServiceType=" + agentServiceType + ", version=" + version + "]";
    }
}
