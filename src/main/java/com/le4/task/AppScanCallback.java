/*
 * Receives the results of a local app scan; AppScanTask calls only onFinish, passing the app list
 * and two version maps keyed by package name.
 */
package com.le4.task;

import com.le4.features.home.LocalAppBean;

import java.util.ArrayList;
import java.util.HashMap;

public interface AppScanCallback {

    void onBegin();

    void onProgress();

    void onFinish(ArrayList<LocalAppBean> localList, HashMap<String, Long> packMap,
                  HashMap<String, String> packNameMap);

}
