/*
 * Subclasses the platform Switch with only the inflation constructor and adds no behaviour of its
 * own.
 */
package com.priviria.android.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An on/off toggle.
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
