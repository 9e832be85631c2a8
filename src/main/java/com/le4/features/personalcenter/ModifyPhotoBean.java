package com.le4.features.personalcenter;

/**
 * 修改头像接口 (module=usereditpic) 的返回数据，state 为 1 表示头像已保存。
 */
public class ModifyPhotoBean {

    /**
     * Anything but 1, including 0 when never set, means the picture was not saved.
     */
    private int state;

    public int getState() {
        return state;
    }
}
