package com.velvonex.base.statistics;

import com.google.gson.annotations.SerializedName;

/**
 * One statistics event: its tag and the unix time it happened, and its row id once stored.
 */
public class EventBean {

    /**
     * transient, so Gson leaves the row id out of the uploaded event.
     */
    private transient int id;
    @SerializedName("event_tag")
    private String eventTag;
    /**
     * Unix time as a string, as saveEvent writes it.
     */
    @SerializedName("click_time")
    private String clickTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEventTag() {
        return eventTag;
    }

    public void setEventTag(String eventTag) {
        this.eventTag = eventTag;
    }

    public String getClickTime() {
        return clickTime;
    }

    public void setClickTime(String clickTime) {
        this.clickTime = clickTime;
    }
}
