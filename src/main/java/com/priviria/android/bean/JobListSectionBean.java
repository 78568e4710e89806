package com.priviria.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs of one date; a null date is the undated (priority) section.
 */
public class JobListSectionBean implements Serializable {
    /**
     * Sections are serialized together with their items, so JobListItemBean has to stay
     * Serializable.
     */
    private static final long serialVersionUID = -2870411374536217265L;
    private String date;
    /**
     * Starts empty; it is public, so callers may add to it directly or through getSubitems.
     */
    public List<JobListItemBean> subitems = new ArrayList<JobListItemBean>();

    public JobListSectionBean() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<JobListItemBean> getSubitems() {
        return subitems;
    }
}
