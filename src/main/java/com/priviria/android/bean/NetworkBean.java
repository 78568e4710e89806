/*
 * Groups a district's name with two lists of its places: plain names, and CoordBean entries that
 * carry coordinates.
 */
package com.priviria.android.bean;

import java.util.ArrayList;

/**
 * A district with its plain location names and its named, located points.
 */
public class NetworkBean {
    private String name;
    /**
     * Both lists start empty and have no setters; callers add to the live lists the getters
     * return.
     */
    private ArrayList<String> locations = new ArrayList<String>();
    private ArrayList<CoordBean> rlrdlocations = new ArrayList<CoordBean>();

    public NetworkBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getLocations() {
        return locations;
    }

    public ArrayList<CoordBean> getRlrdlocations() {
        return rlrdlocations;
    }
}
