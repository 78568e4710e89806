package com.priviria.android.bean;

import java.util.ArrayList;

/**
 * One pricing section and its item names, in the order the JSON gives them.
 */
public class AdvertiseBean {
    private String name;
    /**
     * Null until set; the setter keeps the given list rather than a copy.
     */
    private ArrayList<String> itemArray;

    public AdvertiseBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getItemArray() {
        return itemArray;
    }

    public void setItemArray(ArrayList<String> itemArray) {
        this.itemArray = itemArray;
    }
}
