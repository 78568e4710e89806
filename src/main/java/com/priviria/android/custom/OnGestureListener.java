package com.priviria.android.custom;

/**
 *  Callback methods on view zooming and moving (gesturing).
 */

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float x, float y);
}
