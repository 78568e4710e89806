/*
 * Holds one featured entry's title, image, date and link as plain strings, each null until set.
 */
package com.priviria.android.bean;

public class WhatHotBean {
    private String title;
    private String image;
    private String date;
    /**
     * The link is unchecked text; a caller opening it must handle a null or malformed value.
     */
    private String link;

    public WhatHotBean() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
