/*
 * Read-only holder for the new game test answer; data holds one DataBean per game, each exposing
 * its fields through getters only.
 */
package com.le4.features.personalcenter;

import java.util.List;

/**
 * The new game tests (新游测试) answer: status (1 = ok) and data, the games in test.
 */
public class NewGameTestBean {

    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String appid;
        private String name;
        /**
         * Kept as the answer's text, not a number, so the caller shows or parses it as it is.
         */
        private String filesize;
        private String des;
        private String headPictureSrc;
        /** Test start, seconds since 1970. */
        private long date;

        public String getAppid() {
            return appid;
        }

        public String getName() {
            return name;
        }

        public String getFilesize() {
            return filesize;
        }

        public String getDes() {
            return des;
        }

        public String getHeadPictureSrc() {
            return headPictureSrc;
        }

        /**
         * Seconds, so multiply by 1000 before handing it to java.util.Date, which counts
         * milliseconds.
         */
        public long getDate() {
            return date;
        }
    }
}
