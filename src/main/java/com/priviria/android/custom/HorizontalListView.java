/*
 * Lays adapter items side by side and scrolls them horizontally, keeping attached only the
 * children that meet the visible width. Touches go to children first and then to a
 * GestureDetector, which turns drags into changes of mScrollX, flings into a Scroller run and taps
 * into item clicks. Each change only requests a layout; onLayout advances any fling, calls
 * fillList to attach and detach children around mScrollX, and places them from mFirstLeft.
 * Detached children are pooled by view type and reused as convert views.
 */
package com.priviria.android.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A list that lays its items out from left to right and scrolls sideways on drag and fling.
 * Only the items in view are attached; the rest are recycled by view type.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /** content x shown at the left edge */
    private int mScrollX = 0;
    /**
     * Stays Integer.MAX_VALUE, so scrolling right is unbounded, until fillList attaches the last
     * item and can compute where the content ends.
     */
    private int mMaxScrollX = Integer.MAX_VALUE;
    /** adapter index of the first attached child, and its left edge in content x */
    private int mFirstPosition = 0;
    private int mFirstLeft = 0;
    /**
     * Set by the data observer so the next onLayout drops every child and rebuilds from item 0.
     */
    private boolean mDataChanged = false;
    private final List<LinkedList<View>> mRecycled = new ArrayList<LinkedList<View>>();
    private Scroller mScroller;
    private android.view.GestureDetector mGesture;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            // After invalidation the old offset means nothing, so the list goes back to its start;
            // onChanged keeps the offset instead.
            mScrollX = 0;
            invalidate();
            requestLayout();
        }
    };

    /**
     * Posted from onLayout while a fling runs, so each frame triggers another layout that reads
     * the next Scroller position.
     */
    private final Runnable mRequestLayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mGesture = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling; returning true lets the detector go on to
                // report scroll, fling and tap for this gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is the previous x minus the current one, so a finger moving left gives
                // a positive value and moves the content left.
                mScrollX = clampScroll(mScrollX + (int) distanceX);
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward swipe has negative velocityX but must
                // increase mScrollX; the fling is bounded to [0, mMaxScrollX].
                mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        int position = mFirstPosition + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }

        });
    }

    private int clampScroll(int x) {
        if (x > mMaxScrollX) {
            x = mMaxScrollX;
        }
        return x < 0 ? 0 : x;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mRecycled.clear();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
            for (int i = 0; i < mAdapter.getViewTypeCount(); i++) {
                mRecycled.add(new LinkedList<View>());
            }
        }
        removeAllViewsInLayout();
        mScroller.forceFinished(true);
        mScrollX = 0;
        mMaxScrollX = Integer.MAX_VALUE;
        mFirstPosition = 0;
        mFirstLeft = 0;
        mDataChanged = false;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Children get the event first; the detector sees it too, even when a child handled it, so
        // drags that start on a clickable item still scroll.
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }

    private View obtainView(int position) {
        View convertView = null;
        int type = mAdapter.getItemViewType(position);
        if (type >= 0 && type < mRecycled.size()) {
            convertView = mRecycled.get(type).poll();
        }
        View child = mAdapter.getView(position, convertView, this);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            child.setLayoutParams(params);
        }
        return child;
    }

    private void recycleView(int position, View child) {
        // A position past the adapter's current count has no view type to ask for, so its view is
        // dropped rather than pooled.
        if (position >= mAdapter.getCount()) {
            return;
        }
        int type = mAdapter.getItemViewType(position);
        if (type >= 0 && type < mRecycled.size()) {
            mRecycled.get(type).offer(child);
        }
    }

    private void measureItem(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // Height specs use the view's height inside its padding; e.g. 200 tall with 10 padding top
        // and bottom gives 180, exact for match_parent and the cap for wrap_content.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec;
        if (params.width >= 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int heightSpec;
        if (params.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
    }

    private void removeChildAt(int index, int position) {
        View child = getChildAt(index);
        removeViewInLayout(child);
        recycleView(position, child);
    }

    private View addChild(int position, int index) {
        View child = obtainView(position);
        addViewInLayout(child, index, child.getLayoutParams(), true);
        measureItem(child);
        return child;
    }

    /** Attaches the items that cover [mScrollX, mScrollX + width) and detaches the others. */
    private void fillList(int width) {
        int count = mAdapter.getCount();
        // drop items that left the view on either side
        while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= mScrollX) {
            mFirstLeft += getChildAt(0).getMeasuredWidth();
            removeChildAt(0, mFirstPosition);
            mFirstPosition++;
        }
        // right is the content x just past the last child: mFirstLeft plus every attached width.
        int right = mFirstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            right += getChildAt(i).getMeasuredWidth();
        }
        while (getChildCount() > 0) {
            int last = getChildCount() - 1;
            int lastWidth = getChildAt(last).getMeasuredWidth();
            // A last child is kept while its left edge is inside the view; e.g. right 500 and
            // width 100 in a view [250, 500) keep it since 400 < 500, but with mScrollX 0 it is
            // removed as 400 >= 250.
            if (right - lastWidth < mScrollX + width) {
                break;
            }
            right -= lastWidth;
            removeChildAt(last, mFirstPosition + last);
        }
        // add items on the left
        while (mFirstPosition > 0 && mFirstLeft > mScrollX) {
            mFirstPosition--;
            View child = addChild(mFirstPosition, 0);
            mFirstLeft -= child.getMeasuredWidth();
        }
        // add items on the right; items wholly left of the view are skipped
        int position = mFirstPosition + getChildCount();
        while (position < count && right < mScrollX + width) {
            View child = addChild(position, getChildCount());
            right += child.getMeasuredWidth();
            // One child means none were attached before it; e.g. rebuilding at mScrollX 400 with
            // 100-wide items, items 0 to 3 each end at or before 400 and are removed again,
            // leaving mFirstPosition 4 and mFirstLeft 400.
            if (getChildCount() == 1 && right <= mScrollX) {
                removeChildAt(0, position);
                mFirstPosition = position + 1;
                mFirstLeft = right;
            }
            position++;
        }
        if (position >= count) {
            // Only once the last item is attached is the content width known; e.g. five 100-wide
            // items in a 250-wide view give right 500 and mMaxScrollX 250, or 0 when content is
            // narrower than the view.
            mMaxScrollX = Math.max(0, right - width);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged || changed) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                removeChildAt(i, mFirstPosition + i);
            }
            mFirstPosition = 0;
            mFirstLeft = 0;
            mMaxScrollX = Integer.MAX_VALUE;
            mDataChanged = false;
        }
        // While a fling runs, each layout advances the Scroller and takes its current x as the
        // scroll offset.
        if (mScroller.computeScrollOffset()) {
            mScrollX = mScroller.getCurrX();
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mScrollX = clampScroll(mScrollX);
        fillList(width);
        if (mScrollX > mMaxScrollX) {
            // the content ended before the view did: show its end
            mScrollX = mMaxScrollX;
            mScroller.forceFinished(true);
            // The second pass, with the lowered offset, adds items on the left; e.g. from mScrollX
            // 400 over five 100-wide items, max 250, it re-attaches items 3 and 2, leaving
            // mFirstLeft 200.
            fillList(width);
        }

        // Children are placed in view x; e.g. mFirstLeft 200 and mScrollX 250 put the first child
        // 50 pixels left of the padding edge, partly hidden.
        int left = getPaddingLeft() + mFirstLeft - mScrollX;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            child.layout(left, top, left + childWidth, top + child.getMeasuredHeight());
            left += childWidth;
        }

        // The Scroller still has distance to go, so another layout is queued for the next frame.
        if (!mScroller.isFinished()) {
            post(mRequestLayout);
        }
    }
}
