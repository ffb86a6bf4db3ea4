/*
 * Plain data holder for a red packet campaign: id, name, description, remaining days, total prize,
 * withdraw amount and participation status. All of these are set and read through accessors with
 * no checks.
 */
package com.velvonex.plugin.login.bean;

/**
 * 红包活动信息：status 0 已结束，1 可参与，2 已参与。
 */
public class RedPacketActivityInfo {
    private String activityId;
    private String activityName;
    private String activityDescription;
    /**
     * Defaults to 0 when never set, as do withdrawAmount and status, so an unset status reads as
     * ended.
     */
    private int activityRemainingDays;
    /**
     * Kept as text, unlike withdrawAmount, which is an int.
     */
    private String totalPrize;
    private int withdrawAmount;
    private int status;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityDescription() {
        return activityDescription;
    }

    public void setActivityDescription(String activityDescription) {
        this.activityDescription = activityDescription;
    }

    public int getActivityRemainingDays() {
        return activityRemainingDays;
    }

    public void setActivityRemainingDays(int activityRemainingDays) {
        this.activityRemainingDays = activityRemainingDays;
    }

    public String getTotalPrize() {
        return totalPrize;
    }

    public void setTotalPrize(String totalPrize) {
        this.totalPrize = totalPrize;
    }

    public int getWithdrawAmount() {
        return withdrawAmount;
    }

    public void setWithdrawAmount(int withdrawAmount) {
        this.withdrawAmount = withdrawAmount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
