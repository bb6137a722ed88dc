package com.priretec.onepass.oms.asm.storage;

import com.priretec.onepass.fido.common.FidoConstants;
import com.priretec.onepass.oms.asm.context.CustomChallengeContext;

/**
 * Challenge data
 */
public class ChallengeData {
    
	/**
	 * Time stamp
	 */
    private long timestamp;
    
    /**
     * RP ID
     */
    private String rpId;
    
    /**
     * Challenge
     */
    private String challenge;
    
    /**
     * Nonce
     */
    private String nonce;
    
    /**
     * User name
     */
    private String username;
    
    /**
     * User ID
     */
    private String userId;
    
    /**
     * App ID
     */
    private String appId;

    /**
     * Returns timestamp
     * 
     * @return <b>timestamp</b>
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Sets username
     * 
     * @param username username
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Sets timestamp
     * 
     * @param timestamp timestamp
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns challenge
     * 
     * @return <b>challenge</b>
     */
    public String getChallenge() {
        return challenge;
    }

    /**
     * Returns RP ID
     * 
     * @return <b>RP ID</b>
     */
    public String getRpId() {
        return rpId;
    }

    /**
     * Sets RP ID
     * 
     * @param rpId RP ID
     */
    public void setRpId(String rpId) {
        this.rpId = rpId;
    }

    /**
     * Returns username
     * 
     * @return <b>username</b>
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets user ID
     * 
     * @param userId user ID
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns user ID
     * 
     * @return <b>user ID</b>
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets app ID
     * 
     * @param appId app ID
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Returns app ID
     * 
     * @return <b>app ID</b>
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Sets challenge
     * 
     * @param challenge challenge
     */
    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    /**
     * Returns nonce
     * 
     * @return <b>nonce</b>
     */
    public String getNonce() {
        return nonce;
    }

    /**
     * Sets nonce
     * 
     * @param nonce nonce
     */
    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(CustomChallengeContext.decodeString("")).append(challenge).append(FidoConstants.xorChars(""))
            .append(nonce).append(CustomChallengeContext.decodeString("")).append(userId).append(FidoConstants.xorChars(""))
            .append(username).append(CustomChallengeContext.decodeString("")).append(appId).append(FidoConstants.xorChars(""))
            .append(rpId).append(CustomChallengeContext.decodeString("")).append(timestamp).append(FidoConstants.xorChars(""));
        return builder.toString();
    }
}
