/*
 * Gson fills this class from the market's own update check reply: status and reason describe the
 * call, and items holds one object with the new version's number, name, download address, size,
 * notes and update time. The class only stores values, with no logic.
 */
package com.le4.features.home;

/**
 * 市场自身检查更新接口 (module=checkup) 的返回数据。status 为 1 时有新版本，items 是新版本的信息。
 */
public class HomeCheckUpdateBean {

    private int status;
    private String reason;
    /**
     * A single object rather than a list: the reply describes one version of the market itself.
     */
    private ItemsBean items;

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

    public ItemsBean getItems() {
        return items;
    }

    public void setItems(ItemsBean items) {
        this.items = items;
    }

    public static class ItemsBean {
        /**
         * 新版本的版本号 (versionCode)。
         */
        private String newnumid;
        private String versionname;
        private String downurl;
        /**
         * The size comes both as the text filesize and as the number size; the two are stored
         * separately and nothing here relates them.
         */
        private String filesize;
        private long size;
        /**
         * 更新说明。
         */
        private String des;
        /**
         * Kept as the text the server sends; nothing here parses it.
         */
        private String updatetime;

        public String getNewnumid() {
            return newnumid;
        }

        public void setNewnumid(String newnumid) {
            this.newnumid = newnumid;
        }

        public String getVersionname() {
            return versionname;
        }

        public void setVersionname(String versionname) {
            this.versionname = versionname;
        }

        public String getDownurl() {
            return downurl;
        }

        public void setDownurl(String downurl) {
            this.downurl = downurl;
        }

        public String getFilesize() {
            return filesize;
        }

        public void setFilesize(String filesize) {
            this.filesize = filesize;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public String getUpdatetime() {
            return updatetime;
        }

        public void setUpdatetime(String updatetime) {
            this.updatetime = updatetime;
        }
    }
}
