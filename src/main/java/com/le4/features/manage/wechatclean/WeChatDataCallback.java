/*
 * Hooks a scan task calls when it starts, reports progress and finishes.
 */
package com.le4.features.manage.wechatclean;

import java.util.ArrayList;

public interface WeChatDataCallback {
    void onBegin();

    void onProgress(String category);

    void onFinish(ArrayList<WeChatDataInfo> cacheInfo);
}
