/*
 * Carries one login's channel id, access id, user name and token to SDKCore.onLoginResult, which
 * hands it to the game through SdkJniHelper. The constructor sets all four fields and nothing
 * changes them afterwards.
 */
package com.zalbefen.sdk.core;

public class LoginResult {
    private String channelId;
    private String accessId;
    private String userName;
    private String token;

    public LoginResult(String channelId, String accessId, String userName, String token) {
        this.channelId = channelId;
        this.accessId = accessId;
        this.userName = userName;
        this.token = token;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getAccessId() {
        return accessId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }
}
