/*
 * Gson-mapped record of one red-packet reward that pairs the JSON keys level, desc, prize and
 * status with Java fields and prints itself back as JSON through toString.
 */
package com.velvonex.plugin.login.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class RedPacketRecordBean {

    /**
     * Gson reads and writes the SerializedName keys, not the field names, so a field can be
     * renamed without changing the JSON, but a changed key no longer matches incoming data.
     */
    @SerializedName("level")
    private int    rewardLevel;

    @SerializedName("desc")
    private String rewardDesc;

    @SerializedName("prize")
    private String rewardPrize;

    @SerializedName("status")
    private int    status;

    public int getRewardLevel() {
        return rewardLevel;
    }

    public void setRewardLevel(int rewardLevel) {
        this.rewardLevel = rewardLevel;
    }

    public String getRewardDesc() {
        return rewardDesc;
    }

    public void setRewardDesc(String rewardDesc) {
        this.rewardDesc = rewardDesc;
    }

    public String getRewardPrize() {
        return rewardPrize;
    }

    public void setRewardPrize(String rewardPrize) {
        this.rewardPrize = rewardPrize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // A new Gson is built on each call and emits the annotated keys; for example, level 1,
        // status 0 and null strings give {"level":1,"status":0}, because Gson skips null fields by
        // default.
        return new Gson().toJson(this);
    }
}
