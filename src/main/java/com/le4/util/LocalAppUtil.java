/*
 * Lazily created holder for the local app scan. Its constructor builds one AppScanTask whose
 * onFinish replaces the static list and version maps and posts a sticky "refresh_local_app" event.
 * Readers use the static fields after that event.
 */
package com.le4.util;

import com.le4.event.MessageEvent;
import com.le4.features.home.LocalAppBean;
import com.le4.task.AppScanCallback;
import com.le4.task.AppScanTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * description:扫描本地
 */
public class LocalAppUtil {
    private static LocalAppUtil localAppUtil;

    public AppScanTask appScanTask;

    public static LocalAppUtil getInstance() {
        if (localAppUtil == null) {
            localAppUtil = new LocalAppUtil();
        }
        return localAppUtil;
    }

    /**
     * These start empty and are replaced wholesale, not merged, when a scan finishes; the
     * assignment happens on the scan's background thread.
     */
    public static HashMap<String, Long> versionCodeMap = new HashMap<>();
    public static HashMap<String, String> versionNameMap = new HashMap<>();
    public static ArrayList<LocalAppBean> localAppList = new ArrayList<>();

    public LocalAppUtil() {
        appScanTask = new AppScanTask(new AppScanCallback() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onFinish(ArrayList<LocalAppBean> localList, HashMap<String, Long> packMap, HashMap<String, String> packNameMap) {
                localAppList = localList;
                versionCodeMap = packMap;
                versionNameMap = packNameMap;
                // A sticky post lets a subscriber that registers after the scan still receive the
                // latest refresh event.
                EventBus.getDefault().postSticky(new MessageEvent("refresh_local_app"));
            }

            @Override
            public void onProgress() {

            }
        });
    }
}
