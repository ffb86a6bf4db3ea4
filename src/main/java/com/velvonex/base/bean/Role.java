/*
 * Mutable bean with no validation: every setter stores its argument unchanged, so unset strings
 * read null and unset numbers read 0.
 */
package com.velvonex.base.bean;

/**
 * The game role the game reports (level-up, creation, entering the game) and pays with.
 */
public class Role {

    private String roleId;
    private String roleName;
    /**
     * Levels are ints here, but Bean.Role carries role_level, career_level, vip_level and power as
     * strings, so whoever builds that request body must turn them into text.
     */
    private int roleLevel;
    private int vipLevel;
    private int careerLevel;
    /**
     * The only long field, so power values beyond the int range fit here; for example 3000000000
     * is held as is.
     */
    private long power;
    /**
     * An int with no unit fixed by this class.
     */
    private int balance;
    private String partyName;
    /**
     * Server id and name sit on the role itself; Bean sends them in its own Server object.
     */
    private String serverId;
    private String serverName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getCareerLevel() {
        return careerLevel;
    }

    public void setCareerLevel(int careerLevel) {
        this.careerLevel = careerLevel;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
