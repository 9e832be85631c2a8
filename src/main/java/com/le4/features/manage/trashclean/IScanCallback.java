/*
 * Declares the callbacks a scan task calls at start, for each scanned item, and with the full
 * result list at the end.
 */
package com.le4.features.manage.trashclean;

import java.util.ArrayList;

/**
 * 功能：扫描接口,扫描回调函数
 */
public interface IScanCallback {

    public void onBegin();

    public void onProgress(TrashCleanListBean info);

    public void onFinish(ArrayList<TrashCleanListBean> children);
}
