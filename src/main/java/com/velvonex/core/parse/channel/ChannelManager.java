package com.velvonex.core.parse.channel;

import android.content.Context;

import com.velvonex.base.utils.ChannelConfigUtil;

/**
 * Hands out the one channel the app declares in its manifest meta-data VELVONEX_CHANNEL.
 */
public class ChannelManager {

    private static ChannelManager mInstance;
    private Channel mChannel;

    public static synchronized ChannelManager getInstance() {
        if (mInstance == null) {
            mInstance = new ChannelManager();
        }
        return mInstance;
    }

    /**
     * Created on first use and kept for the process. A missing or wrong declaration throws here,
     * and every later call tries again.
     */
    public synchronized Channel getChannel() {
        if (mChannel == null) {
            mChannel = (Channel) newDeclaredInstance("VELVONEX_CHANNEL");
        }
        return mChannel;
    }

    /**
     * Creates the class named by the application's meta-data; the manager calls come without a
     * context, so the running application is taken from the framework.
     */
    public static Object newDeclaredInstance(String metaName) {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            String className = ChannelConfigUtil.getInstance().readMeta(app, metaName);
            // The declared class needs a public no-argument constructor.
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("no class declared by meta-data " + metaName, e);
        }
    }
}
