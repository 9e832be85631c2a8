/*
 * Holds a single state string, exposed only through its getter.
 */
package com.le4.features.detail;

public class DetailAttentionBean {
    private String state;

    public String getState() {
        return state;
    }

}
