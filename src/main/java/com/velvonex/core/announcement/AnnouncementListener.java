package com.velvonex.core.announcement;

import android.content.Context;

/**
 * The context is the one passed to getAnnouncement.
 */
public interface AnnouncementListener {
    /**
     * The announcement was shown and closed, or there was none.
     */
    void onFinished(Context context);
}
