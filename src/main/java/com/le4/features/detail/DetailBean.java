/*
 * Gson fills this app_info reply by field name: the status, then a nested DataBean with the app's
 * texts, download address, screenshots and two lists of other apps. Those lists reuse
 * FineAppListBean's entry type, so the same entry type serves here and in the other app lists.
 * Every getter returns what was parsed; only appstate also has a setter, so a screen can change it
 * after the reply arrives.
 */
package com.le4.features.detail;

import com.google.gson.annotations.SerializedName;
import com.le4.features.find.FineAppListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用详情接口 (module=app_info) 的返回数据，status 为 1 时 data 是该应用的详情。
 */
public class DetailBean {

    /**
     * A key missing from the JSON leaves this at 0 and leaves the object fields null.
     */
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String appid;
        private String name;
        private String headPictureSrc;
        private String downloads;
        private String filesize;
        private String score;
        private String intro;
        private String downloadUrl;
        /**
         * 包名，packname 与 package 两个字段都是包名。
         */
        private String packname;
        /**
         * package is a Java keyword, so the JSON key is mapped onto packageX.
         */
        @SerializedName("package")
        private String packageX;
        /**
         * versionCode arrives and stays as text, not a number.
         */
        private String versionCode;
        /**
         * 是否上传下载统计，"1" 上传。
         */
        private String is_down;
        /**
         * 截图地址。
         */
        private ArrayList<String> screenShot;
        /**
         * 类似应用。
         */
        private List<FineAppListBean.DataBean.ResultBean> related;
        /**
         * 编辑推荐。
         */
        private List<FineAppListBean.DataBean.ResultBean> hot;
        /**
         * 奖励任务页里这个游戏的状态 (MoneyDetailActivity)：-1 任务已完成，0 下载中，1 待安装，3 已安装，4 未下载。
         */
        private int appstate;

        public String getAppid() {
            return appid;
        }

        public String getName() {
            return name;
        }

        public String getHeadPictureSrc() {
            return headPictureSrc;
        }

        public String getDownloads() {
            return downloads;
        }

        public String getFilesize() {
            return filesize;
        }

        public String getScore() {
            return score;
        }

        public String getIntro() {
            return intro;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getPackname() {
            return packname;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public String getIs_down() {
            return is_down;
        }

        /**
         * Returns the parsed list as a List, or null when the reply had no screenShot.
         */
        public List<String> getScreenShot() {
            return screenShot;
        }

        public List<FineAppListBean.DataBean.ResultBean> getRelated() {
            return related;
        }

        public List<FineAppListBean.DataBean.ResultBean> getHot() {
            return hot;
        }

        public int getAppstate() {
            return appstate;
        }

        /**
         * Lets the caller store a newer state on the already parsed object.
         */
        public void setAppstate(int appstate) {
            this.appstate = appstate;
        }
    }
}
