/*
 * Gson fills these data classes from the reservation list reply: the outer class holds the status
 * and the list of games, and each DataBean carries one game's server fields. Three of its fields
 * (is_yuyue, res_status, res_time_string) are also written on the device after the reply arrives,
 * so a row's state can change without a new request.
 */
package com.le4.features.game;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the ecylist (new-game reservation) and yuyuelist modules: a status and the games.
 */
public class ReservationBean {
    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One game with its release time (res_time, seconds) and reservation page (res_url);
     * is_yuyue is 1 once the session has reserved it. res_status and res_time_string are
     * worked out on the device.
     */
    public static class DataBean {
        private String appid;
        private String name;
        private String headPictureSrc;
        private String des;
        /**
         * The JSON key "package" is a Java keyword, so it is mapped onto packageX.
         */
        @SerializedName("package")
        private String packageX;
        private String versioncode;
        private String downloadUrl;
        private String filesize;
        private String is_down;
        /**
         * Kept as text; the list adapter parses it with Long.parseLong and multiplies by 1000, so
         * a null or non-numeric value throws while the row is drawn.
         */
        private String res_time;
        private String res_url;
        /**
         * Set to 1 locally after a successful reservation, so the row shows as reserved without
         * reloading the list.
         */
        private int is_yuyue;
        /**
         * Not read from the reply in practice; the adapter sets 0, 1 or 2 each time the row is
         * drawn, and the item click reads it to choose the detail page or the web page.
         */
        private int res_status;
        /**
         * Built by the adapter: a month-day date plus a suffix, or a fixed near-release text.
         */
        private String res_time_string;

        public String getAppid() {
            return appid;
        }

        public String getName() {
            return name;
        }

        public String getHeadPictureSrc() {
            return headPictureSrc;
        }

        public String getDes() {
            return des;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getVersionCode() {
            return versioncode;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getFilesize() {
            return filesize;
        }

        public String getIs_down() {
            return is_down;
        }

        public String getRes_time() {
            return res_time;
        }

        public String getRes_url() {
            return res_url;
        }

        public int getIs_yuyue() {
            return is_yuyue;
        }

        public void setIs_yuyue(int is_yuyue) {
            this.is_yuyue = is_yuyue;
        }

        public int getRes_status() {
            return res_status;
        }

        public void setRes_status(int res_status) {
            this.res_status = res_status;
        }

        public String getRes_time_string() {
            return res_time_string;
        }

        public void setRes_time_string(String res_time_string) {
            this.res_time_string = res_time_string;
        }
    }
}
