package com.velvonex.core.update;

/**
 * 更新结束的监听
 */
public interface ForceUpdateListener {
    /**
     * 更新结束
     */
    void updateFinish();
}
