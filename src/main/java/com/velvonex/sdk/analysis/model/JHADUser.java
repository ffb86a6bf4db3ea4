/*
 * The user id attached to analytics events, written by Gson as user_id.
 */
package com.velvonex.sdk.analysis.model;

import com.google.gson.annotations.SerializedName;

public class JHADUser {

    @SerializedName("user_id")
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
