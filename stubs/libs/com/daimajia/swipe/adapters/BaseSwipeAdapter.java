// Stand-in for AndroidSwipeLayout's BaseSwipeAdapter: a BaseAdapter that builds rows with generateView
// (only when there is no view to reuse) and binds them with fillValues; a reused row's SwipeLayout is closed.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

public abstract class BaseSwipeAdapter extends BaseAdapter {
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
        } else {
            View swipe = v.findViewById(getSwipeLayoutResourceId(position));
            if (swipe instanceof SwipeLayout) {
                ((SwipeLayout) swipe).close();
            }
        }
        fillValues(position, v);
        return v;
    }
}
