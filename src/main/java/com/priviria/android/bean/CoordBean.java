package com.priviria.android.bean;

/**
 * A named location; coord is the "lat,lon" text the server sends.
 */
public class CoordBean {
    private String name;
    /**
     * Kept as text; it has to be split at the comma before use as numbers.
     */
    private String coord;

    public CoordBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoord() {
        return coord;
    }

    public void setCoord(String coord) {
        this.coord = coord;
    }
}
