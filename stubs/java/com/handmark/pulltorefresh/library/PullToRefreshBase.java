package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for PullToRefresh's PullToRefreshBase: holds the refreshable view above a spinner that
 * shows while a refresh runs, and calls the OnRefreshListener when the subclass sees a pull.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        DISABLED, PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshable;
    private final ProgressBar spinner;
    private Mode mode = Mode.DISABLED;
    private boolean refreshing;
    private OnRefreshListener<T> listener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshable = createRefreshableView(context);
        addView(refreshable, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        spinner = new ProgressBar(context);
        spinner.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(spinner, lp);
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return refreshable;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public boolean isPullToRefreshEnabled() {
        return mode != Mode.DISABLED;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    /** A pull from the end was seen: starts a refresh unless one runs or the mode forbids it. */
    protected void onPulledFromEnd() {
        if (mode == Mode.PULL_FROM_END && !refreshing && listener != null) {
            refreshing = true;
            spinner.setVisibility(VISIBLE);
            listener.onRefresh(this);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        spinner.setVisibility(GONE);
    }
}
