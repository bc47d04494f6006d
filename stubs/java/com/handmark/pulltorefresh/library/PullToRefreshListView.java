package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Stand-in for PullToRefresh's PullToRefreshListView: a ListView whose position 0 is a header, as
 * the callers' click handling counts on, pulled from the end by scrolling past its last row.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {
    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView lv = new ListView(context);
        lv.addHeaderView(new FrameLayout(context), null, false);
        return lv;
    }

    /** Scrolls to the adapter's row at position, below the header. */
    public void setSelection(int position) {
        ListView lv = getRefreshableView();
        lv.setSelection(position + lv.getHeaderViewsCount());
    }
}
