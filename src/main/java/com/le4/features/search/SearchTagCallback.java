/*
 * Hooks for loading search tags; SearchTagTask calls only onFinish, with the loaded list.
 */
package com.le4.features.search;

import java.util.ArrayList;

public interface SearchTagCallback {
    public void onBegin();
    public void onProgress();
    public void onFinish(ArrayList<SearchTagBean.DataBean.ResultBean>  taglist);
}
