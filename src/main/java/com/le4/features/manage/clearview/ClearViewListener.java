package com.le4.features.manage.clearview;

/**
 * 清理动画结束回调
 */
public interface ClearViewListener {

    /**
     * Called on the main thread when the running animation has played its last turn.
     */
    void clearFinishState();
}
