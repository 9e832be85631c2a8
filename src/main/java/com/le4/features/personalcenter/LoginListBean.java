/*
 * Plain holder for one user's profile; each field has a matching getter and setter that store and
 * return the value without checks, so a string field stays null and uid stays 0 until it is set.
 */
package com.le4.features.personalcenter;

/**
 * 用户信息，登录、一键注册、个人中心和修改资料接口返回的 list 字段。
 */
public class LoginListBean {

    /**
     * An int, unlike the other text fields here, so an unset uid reads as 0 rather than null.
     */
    private int uid;
    private String username;
    /**
     * 只有一键注册时返回，供游客之后用账号密码登录。
     */
    private String password;
    private String sessionid;
    private String nickname;
    private String userkey;
    private String phone;
    private String icon;
    private String qq;
    private String weixin;
    /**
     * 酷币数量。
     */
    private String coolb;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserkey() {
        return userkey;
    }

    public void setUserkey(String userkey) {
        this.userkey = userkey;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    /**
     * Returns the coin count as text; a caller that adds or compares it must parse it first and
     * handle null.
     */
    public String getCoolb() {
        return coolb;
    }

    public void setCoolb(String coolb) {
        this.coolb = coolb;
    }
}
