package com.priviria.android.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that asks for a refresh when it is pulled down while its first row is at the top.
 * No header view is added, so item positions stay those of the adapter; while a refresh runs a
 * line of text is drawn over the top of the list.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * In dp and converted to pixels once in init: 80 dp at density 2 is 160 px.
     */
    private static final int PULL_DISTANCE_DP = 80;

    private OnRefreshListener mOnRefreshListener;
    /**
     * Set when a refresh starts and cleared only by onRefreshComplete. While it is set, no other
     * refresh starts.
     */
    private boolean mRefreshing = false;
    private boolean mTracking = false;
    private float mStartY;
    private int mPullDistance;
    private Paint mBandPaint;
    private Paint mTextPaint;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mPullDistance = (int) (PULL_DISTANCE_DP * density);
        mBandPaint = new Paint();
        mBandPaint.setColor(0xCCEEEEEE);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Must be called once the refresh work ends, or no later pull starts a refresh and the text
     * stays drawn.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        invalidate();
    }

    private boolean isAtTop() {
        // An empty list counts as at the top, so it can still be pulled.
        if (getChildCount() == 0) {
            return true;
        }
        // The first row has to be fully down at the list padding, not just be the first one
        // visible.
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getListPaddingTop();
    }

    // Watched here rather than in onTouchEvent, so a drag that starts on a clickable child counts too.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = isAtTop();
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isAtTop()) {
                    // Leaving the top in the middle of a drag cancels the pull.
                    mTracking = false;
                } else if (!mTracking) {
                    // Reached the top during this drag: the pull is measured from here.
                    mTracking = true;
                    mStartY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only the distance at release counts: a pull that goes past the threshold and
                // comes back short starts nothing.
                if (mTracking && ev.getY() - mStartY >= mPullDistance && !mRefreshing
                        && mOnRefreshListener != null) {
                    mRefreshing = true;
                    invalidate();
                    mOnRefreshListener.onRefresh();
                }
                mTracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                break;
        }
        // Events are always passed on, so scrolling and taps work as usual.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so the band covers the top rows.
        if (mRefreshing) {
            float textSize = mTextPaint.getTextSize();
            canvas.drawRect(0, 0, getWidth(), textSize * 2, mBandPaint);
            canvas.drawText("Loading...", getWidth() / 2f, textSize * 1.35f, mTextPaint);
        }
    }
}
