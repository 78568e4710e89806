package com.priviria.android.bean;

/**
 * A display name and the server id it stands for.
 */
public class DisplayBean {
    private String name;
    /**
     * Only ref identifies the item to the server; name is for display.
     */
    private String ref;

    public DisplayBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }
}
