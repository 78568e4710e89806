// Stand-in for jfeinstein's SlidingMenu: a FrameLayout that wraps the activity's views (attachToActivity,
// called after setContentView) and holds a menu view on the left, 80% of its width. showMenu() shows the
// menu and moves the content right beside it; showContent() (or a tap on the uncovered content) hides it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int SLIDING_CONTENT = 1;

    private static final float MENU_WIDTH = 0.8f;

    private final FrameLayout content;
    private View menu;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        menu.setVisibility(GONE);
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.START));
    }

    // Moves the views of the content frame (SLIDING_CONTENT: the views set by setContentView) into this
    // layout, which takes their place.
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup host = (ViewGroup) activity.findViewById(android.R.id.content);
        while (host.getChildCount() > 0) {
            View child = host.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            host.removeViewAt(0);
            content.addView(child, params);
        }
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return menu != null && menu.getVisibility() == VISIBLE;
    }

    /**
     * The menu appears at once with no slide, unlike SlidingMenu, whose showMenu() animates.
     */
    public void showMenu() {
        if (menu != null) {
            menu.setVisibility(VISIBLE);
            content.setTranslationX(menuWidth());
        }
    }

    public void showContent() {
        if (menu != null) {
            menu.setVisibility(GONE);
        }
        content.setTranslationX(0);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int menuWidth() {
        return (int) (getWidth() * MENU_WIDTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (menu != null) {
            menu.getLayoutParams().width = (int) (MeasureSpec.getSize(widthMeasureSpec) * MENU_WIDTH);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        content.setTranslationX(isMenuShowing() ? menuWidth() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isMenuShowing() && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() >= menuWidth()) {
            showContent();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
