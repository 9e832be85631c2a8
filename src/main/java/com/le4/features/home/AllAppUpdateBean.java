/*
 * Gson fills this class from the batch upgrade check reply: status and reason describe the call,
 * and data holds one DataBean per app that has a newer version. Each DataBean carries the values
 * needed to show and download that version: package, version code and name, size, description,
 * icon address and download URL. Every member here is a plain field, getter or setter with no
 * other logic.
 */
package com.le4.features.home;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 应用升级批量查询接口 (module=check_apk_up) 的返回数据：data 是有新版本的应用。
 */
public class AllAppUpdateBean {

    private int status;
    private String reason;
    /**
     * Stays null when the reply has no data key, so callers check it before iterating.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * The version fields describe the new version offered by the server, not the version installed
     * on the device.
     */
    public static class DataBean {
        private String appid;
        private String name;
        /**
         * The JSON key "package" is a Java keyword, so it is mapped onto packageX.
         */
        @SerializedName("package")
        private String packageX;
        /**
         * 新版本的版本号 (versionCode)。
         */
        private String versioncode;
        /**
         * 新版本的版本名 (versionName)。
         */
        private String version;
        /**
         * Kept as text exactly as the server sends it; numeric use needs parsing.
         */
        private String filesize;
        private String des;
        private String headPictureSrc;
        private String downloadUrl;
        /**
         * "1" 表示下载时上报下载统计。
         */
        private String is_down;

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPackageX() {
            return packageX;
        }

        public void setPackageX(String packageX) {
            this.packageX = packageX;
        }

        /**
         * Returns the version code as text, while the installed app's code in LocalAppBean is an
         * int, so a comparison needs a conversion.
         */
        public String getVersioncode() {
            return versioncode;
        }

        public void setVersioncode(String versioncode) {
            this.versioncode = versioncode;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getFilesize() {
            return filesize;
        }

        public void setFilesize(String filesize) {
            this.filesize = filesize;
        }

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public String getHeadPictureSrc() {
            return headPictureSrc;
        }

        public void setHeadPictureSrc(String headPictureSrc) {
            this.headPictureSrc = headPictureSrc;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public String getIs_down() {
            return is_down;
        }

        public void setIs_down(String is_down) {
            this.is_down = is_down;
        }
    }
}
