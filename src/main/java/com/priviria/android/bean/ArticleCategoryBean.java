/*
 * Pairs a news category's display name and id with the articles filed under it, all settable in
 * any order with no checks.
 */
package com.priviria.android.bean;

import java.util.ArrayList;

/**
 * A news category; items stays null until its article list has been downloaded.
 */
public class ArticleCategoryBean {
    private String category;
    /**
     * The id is kept as text; nothing here parses or checks it.
     */
    private String id;
    private ArrayList<ArticleListBean> items;

    public ArticleCategoryBean() {
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<ArticleListBean> getItems() {
        return items;
    }

    public void setItems(ArrayList<ArticleListBean> items) {
        this.items = items;
    }
}
