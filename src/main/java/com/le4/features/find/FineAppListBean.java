/*
 * Gson builds this reply by field name: the status, then DataBean, whose result holds the entries.
 * A ResultBean is one app or, in the Find feed, an ad entry whose adlist nests more ResultBeans of
 * the same type. ResultBean is Visitable: type hands the entry to a TypeFactory, which decides its
 * row type.
 */
package com.le4.features.find;

import com.google.gson.annotations.SerializedName;
import com.le4.decorate.TypeFactory;
import com.le4.decorate.Visitable;

import java.util.ArrayList;

/**
 * A list of apps as the server sends it: status (1 = ok) and data.result, the apps.
 */
public class FineAppListBean {

    /**
     * Stays 0 when the JSON has no status, like any missing int field under Gson.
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

        /**
         * Null when the reply has no result, so it has to be checked before iterating.
         */
        private ArrayList<ResultBean> result;

        public ArrayList<ResultBean> getResult() {
            return result;
        }

        /**
         * One app of a list; in the Find feed also an ad entry (admorepicstatus picks its row: "0" app,
         * "1" introduction, "2" big picture, "3" video, "4" several pictures), whose adlist holds
         * the apps of its pictures.
         */
        public static class ResultBean implements Visitable {
            private String appid;
            private String name;
            /**
             * package is a Java keyword, so the JSON key lands in packageX.
             */
            @SerializedName("package")
            private String packageX;
            /**
             * Numeric values such as versionCode, filesize and downloads arrive and stay as text.
             */
            private String versionCode;
            private String versiontype;
            private String type;
            private String des;
            private String filesize;
            private String downloads;
            private String headPictureSrc;
            private String downloadUrl;
            private String is_down;
            private String admorepicstatus;
            private String goodName;
            private String consPictureSrc;
            private String shorttitle;
            private String shorttxt;
            private String arc_url;
            private String adpics;
            /**
             * Has the same type as the entry itself, so an ad's apps carry all the fields and
             * getters of a normal app.
             */
            private ArrayList<ResultBean> adlist;

            public String getAppid() {
                return appid;
            }

            public String getName() {
                return name;
            }

            public String getPackageX() {
                return packageX;
            }

            public String getVersionCode() {
                return versionCode;
            }

            public String getVersiontype() {
                return versiontype;
            }

            public String getType() {
                return type;
            }

            public String getDes() {
                return des;
            }

            public String getFilesize() {
                return filesize;
            }

            public String getDownloads() {
                return downloads;
            }

            public String getHeadPictureSrc() {
                return headPictureSrc;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }

            public String getIs_down() {
                return is_down;
            }

            public String getAdmorepicstatus() {
                return admorepicstatus;
            }

            public String getGoodName() {
                return goodName;
            }

            public String getConsPictureSrc() {
                return consPictureSrc;
            }

            public String getShorttitle() {
                return shorttitle;
            }

            public String getShorttxt() {
                return shorttxt;
            }

            public String getArc_url() {
                return arc_url;
            }

            public String getAdpics() {
                return adpics;
            }

            /**
             * Null for an entry whose JSON has no adlist.
             */
            public ArrayList<ResultBean> getAdlist() {
                return adlist;
            }

            /**
             * Passes this entry to the factory and returns the row type it gives back, which keeps
             * the mapping from entry to row inside the factory.
             */
            @Override
            public int type(TypeFactory typeFactory) {
                return typeFactory.type(this);
            }
        }
    }
}
