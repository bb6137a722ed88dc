/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.authfw.pass), a device service that no
 * registry serves. The service is not supported on this device: initialize() throws
 * PassUnsupportedException, every capability check answers false, and the licence calls refuse.
 */
package com.samsung.android.authfw.pass.common.args;

public class AuthenticateArgs {
    private String appId, appVersion, userId, eventId, bizCode, authenticator, additionalData;

    public static Builder newBuilder(String appId, String appVersion, String userId, String eventId, String bizCode,
                                     String authenticator) {
        Builder b = new Builder();
        b.args.appId = appId;
        b.args.appVersion = appVersion;
        b.args.userId = userId;
        b.args.eventId = eventId;
        b.args.bizCode = bizCode;
        b.args.authenticator = authenticator;
        return b;
    }

    @Override
    public String toString() {
        return "AuthenticateArgs{" + appId + "," + appVersion + "," + userId + "," + eventId + "," + bizCode + ","
                + authenticator + "," + additionalData + "}";
    }

    public static class Builder {
        private final AuthenticateArgs args = new AuthenticateArgs();

        public Builder setAdditionalData(String additionalData) {
            args.additionalData = additionalData;
            return this;
        }

        public AuthenticateArgs build() {
            return args;
        }
    }
}
