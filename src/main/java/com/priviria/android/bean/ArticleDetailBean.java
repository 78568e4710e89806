/*
 * Carries the body text and image reference of one article's detail as two plain strings, both
 * null until set.
 */
package com.priviria.android.bean;

public class ArticleDetailBean {
    private String content;
    private String image;

    public ArticleDetailBean() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
