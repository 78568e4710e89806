// Stand-in for AndroidSwipeLayout's SwipeLayout: a FrameLayout whose last child (the surface) follows a
// horizontal swipe to reveal the first child (the bottom view). The bottom view is laid out at the right edge
// and revealed by a left swipe, unless its layout_gravity is left/start (then at the left, by a right swipe).
// On release the surface settles open when more than half the bottom view shows, else closed. LayDown: the
// bottom view stays put under the surface; PullOut: it slides in beside the surface. The bottom view is
// invisible while closed. A tap closes an open layout; on a closed one it becomes the enclosing list's item
// click (or a plain click).
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    public enum ShowMode { LayDown, PullOut }

    private ShowMode showMode = ShowMode.PullOut;
    private final int touchSlop;
    private float downX, downY, downOffset, offset;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        setOffset(offset);
    }

    /**
     * This snaps shut at once, where the library's close() slides the surface back.
     */
    public void close() {
        setOffset(0);
    }

    private View surface() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private View bottom() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    // +1 when the surface moves right to open, -1 when it moves left.
    private int direction() {
        int gravity = ((LayoutParams) bottom().getLayoutParams()).gravity;
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return horizontal == Gravity.LEFT ? 1 : -1;
    }

    private void setOffset(float value) {
        View surface = surface();
        if (surface == null) {
            offset = 0;
            return;
        }
        View bottom = bottom();
        int dir = direction();
        float reach = dir * bottom.getWidth();
        offset = Math.max(Math.min(value, Math.max(0, reach)), Math.min(0, reach));
        surface.setTranslationX(offset);
        bottom.setTranslationX(showMode == ShowMode.PullOut ? offset - reach : 0);
        bottom.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View under = bottom();
        if (under != null && direction() < 0) {
            int end = right - left - getPaddingRight() - ((LayoutParams) under.getLayoutParams()).rightMargin;
            under.layout(end - under.getMeasuredWidth(), under.getTop(), end, under.getBottom());
        }
        setOffset(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (surface() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (surface() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                if (dragging) {
                    setOffset(downOffset + ev.getX() - downX);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setOffset(Math.abs(offset) * 2 > bottom().getWidth() ? direction() * bottom().getWidth() : 0);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (offset != 0) {
                        close();
                    } else {
                        click();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    // A tap on a closed row is passed on as the list's item click (the row consumed the touch), else as a click.
    private void click() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        } else {
            performClick();
        }
    }

    private void startDrag(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downOffset = offset;
        dragging = false;
    }

    private void checkDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            downX = ev.getX();
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }
}
