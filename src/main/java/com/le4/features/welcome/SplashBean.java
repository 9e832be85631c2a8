/*
 * Plain holder for the splash picture answer, with one getter and setter per field and no checks
 * on any value.
 */
package com.le4.features.welcome;

/**
 * 开屏图接口 (module=getfirstpic) 的返回数据。
 * state 为 1 时数据有效；pic 是图片地址，links 是点击后打开的地址，jumptype 为 "1" 时开屏图可点击。
 */
public class SplashBean {

    private int state;
    private String pic;
    private String links;
    private String jumptype;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getLinks() {
        return links;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    /**
     * Kept as a String, so the clickable case is a text compare with "1", not an int compare.
     */
    public String getJumptype() {
        return jumptype;
    }

    public void setJumptype(String jumptype) {
        this.jumptype = jumptype;
    }
}
