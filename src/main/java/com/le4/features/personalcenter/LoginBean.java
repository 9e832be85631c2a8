/*
 * Gson-mapped login reply: a numeric status, failure reason text, and the user record
 * LoginActivity reads when the status is 1.
 */
package com.le4.features.personalcenter;

public class LoginBean {

    private int status;
    private String reason;
    private LoginListBean list;

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public LoginListBean getList() {
        return list;
    }
}
