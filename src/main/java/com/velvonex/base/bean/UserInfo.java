/*
 * Plain holder of the id, token and extra data of a logged-in user; setters store values
 * unchanged.
 */
package com.velvonex.base.bean;

/**
 * The logged-in user the game hands back after its server checked the login.
 */
public class UserInfo {

    private String userId;
    private String accessToken;
    private String extraData;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * Prints only userId and extraData, leaving accessToken out of the text; for example
     * {userId=7, extraData=null}.
     */
    @Override
    public String toString() {
        return "UserInfo{userId=" + userId + ", extraData=" + extraData + '}';
    }
}
