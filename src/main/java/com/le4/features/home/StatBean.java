/*
 * Gson fills this class with the status and reason of the statistics and reservation replies.
 */
package com.le4.features.home;

/**
 * 统计类接口 (stat.php、stat_click.php、预约) 的返回数据，status 为 1 表示成功。
 */
public class StatBean {

    private int status;
    private String reason;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
