package com.le4.features.personalcenter;

/**
 * 任务步骤提交接口 (task_set.php) 的返回数据，status 为 1 表示这一步已记下。
 */
public class MoneyDetailStepIdBean {

    /**
     * Anything but 1, including 0 when never set, means the step was not recorded.
     */
    private int status;

    public int getStatus() {
        return status;
    }
}
