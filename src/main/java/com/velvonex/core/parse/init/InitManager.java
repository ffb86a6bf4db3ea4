/*
 * Holds one process-wide flag telling whether SDK initialization succeeded. It starts false and is
 * volatile, so a write from one thread is seen by readers on others.
 */
package com.velvonex.core.parse.init;

/**
 * Whether the SDK's init chain ended in success.
 */
public class InitManager {

    private static InitManager mInstance;
    private volatile boolean mInitState;

    public static synchronized InitManager getInstance() {
        if (mInstance == null) {
            mInstance = new InitManager();
        }
        return mInstance;
    }

    public void setInitState(boolean initState) {
        mInitState = initState;
    }

    public boolean getInitState() {
        return mInitState;
    }
}
