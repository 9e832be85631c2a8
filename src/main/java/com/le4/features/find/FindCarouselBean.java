/*
 * Plain data holder for one carousel picture: a name, an image path, a date and a mixed field, all
 * strings with getters and setters. FindCarouselAdapter reads only pictureSrc, which it loads as
 * the slide image.
 */
package com.le4.features.find;

public class FindCarouselBean {
    private String focusPictureName;//焦点图名称
    private String mixed;
    private String date;
    private String  pictureSrc;//焦点图路径
    public String getFocusPictureName() {
        return focusPictureName;
    }

    public void setFocusPictureName(String focusPictureName) {
        this.focusPictureName = focusPictureName;
    }

    public String getMixed() {
        return mixed;
    }

    public void setMixed(String mixed) {
        this.mixed = mixed;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPictureSrc() {
        return pictureSrc;
    }

    public void setPictureSrc(String pictureSrc) {
        this.pictureSrc = pictureSrc;
    }
}
