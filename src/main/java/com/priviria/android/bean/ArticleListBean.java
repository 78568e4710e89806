/*
 * Holds one article as a list shows it: headline, date, image and id, plus the detail body and
 * image once they are set. Every field is a plain string, null until its setter runs, and the
 * class is Serializable so a whole article can travel as one object.
 */
package com.priviria.android.bean;

import java.io.Serializable;

/**
 * One article of a list; content and contentimage stay null until the detail has been fetched.
 */
public class ArticleListBean implements Serializable {
    /**
     * Kept fixed so a serialized article still reads back after the class is rebuilt; changing it
     * breaks that.
     */
    private static final long serialVersionUID = 5187326642810913527L;
    private String article;
    private String date;
    private String image;
    private String id;
    private String content;
    private String contentimage;

    public ArticleListBean() {
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentimage() {
        return contentimage;
    }

    public void setContentimage(String contentimage) {
        this.contentimage = contentimage;
    }
}
