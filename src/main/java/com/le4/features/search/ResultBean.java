package com.le4.features.search;

/**
 * 收藏、取消收藏、检查收藏接口 (module=sendfav / cancelfav / checkfav) 的返回数据，
 * status 为 1 表示操作成功。
 */
public class ResultBean {

    /**
     * Anything but 1, including 0 when never set, means the action failed.
     */
    private int status;

    public int getStatus() {
        return status;
    }
}
