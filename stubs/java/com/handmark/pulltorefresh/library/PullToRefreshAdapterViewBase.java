package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Stand-in for PullToRefresh's PullToRefreshAdapterViewBase: a list whose user scroll or drag that
 * reaches its last item counts as a pull from the end.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
        implements AbsListView.OnScrollListener {
    private boolean scrolling;

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(this);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrolling = state != SCROLL_STATE_IDLE;
        onScroll(view, 0, 0, 0);
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // The library needs a drag past the end, released; here any scroll reaching the last row
        // starts a refresh.
        if (scrolling && view.getLastVisiblePosition() >= view.getCount() - 1) onPulledFromEnd();
    }
}
