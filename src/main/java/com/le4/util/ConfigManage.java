/*
 * Enum singleton that writes five default settings to preferences each time initConfig is called,
 * overwriting any values stored before.
 */
package com.le4.util;

import android.content.Context;

import com.le4.constant.AppConstant;

/**
 * description:设置初始化
 */
public enum ConfigManage {
    INSTANCE;

    /**
     * The writes are unconditional, so calling this after the user changes settings reverts all
     * five.
     */
    public void initConfig(Context context) {
        PreferencesUtils.putBoolean(context, AppConstant.INSTANCE.getSET_NETWORK_NO_DOWNLOAD_IMAGE(), false);
        PreferencesUtils.putBoolean(context, AppConstant.INSTANCE.getSET_NOTIFICATION_INSTALL(), true);
        PreferencesUtils.putBoolean(context, AppConstant.INSTANCE.getSET_DOWNLOAD_AUTO_NO_OVER(), false);
        PreferencesUtils.putBoolean(context, AppConstant.INSTANCE.getSET_NETWORK_WIFI_KEY(), true);
        PreferencesUtils.putBoolean(context, AppConstant.INSTANCE.getSET_NOTIFICATION_UPDATE(), false);
    }

}
