/*
 * Role data attached to analytics events. It has only setters, and under Gson each field is
 * written with its annotated snake_case key, such as role_id.
 */
package com.velvonex.sdk.analysis.model;

import com.google.gson.annotations.SerializedName;

public class JHADRole {

    @SerializedName("role_id")
    private String roleId;
    @SerializedName("role_name")
    private String roleName;
    @SerializedName("role_level")
    private String roleLevel;
    @SerializedName("server_id")
    private String serverId;
    @SerializedName("server_name")
    private String serverName;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Level is a String, so it is written as a JSON string rather than a number.
     */
    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
