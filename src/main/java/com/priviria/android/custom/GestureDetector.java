/*
 * Touch-event handler contract that reports scaling and dragging state to one registered listener.
 */
package com.priviria.android.custom;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);

}
