/*
 * Parsed form of the search tags answer: a status and a DataBean holding two lists, plain tags and
 * tags with an icon. Every field has a plain getter and setter with no checks, and each list stays
 * null until it is set.
 */
package com.le4.features.search;

import java.util.List;

/**
 * 搜索标签接口 (module=searchtags) 的返回数据。
 * data.result 是热门标签：appid 为空时点击按 name 搜索，不为空时打开该应用详情；
 * data.resulticon 是带图标的热门应用。
 */
public class SearchTagBean {

    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Either list may be null if never set, so callers check before looping over it.
         */
        private List<ResultBean> result;
        private List<ResulticonBean> resulticon;

        public List<ResultBean> getResult() {
            return result;
        }

        public void setResult(List<ResultBean> result) {
            this.result = result;
        }

        public List<ResulticonBean> getResulticon() {
            return resulticon;
        }

        public void setResulticon(List<ResulticonBean> resulticon) {
            this.resulticon = resulticon;
        }

        /**
         * Not final, so ResulticonBean and SearchTagResultBean reuse its name and appid fields.
         */
        public static class ResultBean {
            private String name;
            private String appid;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAppid() {
                return appid;
            }

            public void setAppid(String appid) {
                this.appid = appid;
            }
        }

        /**
         * Adds only image, so an icon entry also carries name and appid and can be passed wherever
         * a ResultBean is expected.
         */
        public static class ResulticonBean extends ResultBean {
            private String image;

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }
        }
    }
}
