/*
 * Serializable data holder for one row of the settings list, filled in by the activity and drawn
 * by the adapter.
 */
package com.le4.features.manage.setting;

import java.io.Serializable;

public class SetBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String tabMessage;
    public String mesage;
    public boolean checkState;
    public String url;
    public String share_key;//用于纪录开启关闭状态的；
    /**
     * Row kind: 0 is a section header, 1 a switch row, 2 a link row.
     */
    public int type;

    @Override
    public String toString() {
        return "SetBean [tabMessage=" + tabMessage + ", mesage=" + mesage + ", checkState=" + checkState + ",url=" + url + ",type=" + type + "]";
    }

}
