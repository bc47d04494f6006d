package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Stand-in for RollViewPager's RollPagerView: a ViewPager with a page indicator at its foot that
 * moves on to the next page, after the last back to the first, every play delay.
 */
public class RollPagerView extends RelativeLayout {
    private final ViewPager pager;
    private HintView hint;
    private int delay;
    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter a = pager.getAdapter();
            if (a != null && a.getCount() > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % a.getCount());
        }
    };
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshHint();
            schedule();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    /**
     * Starts with no page indicator until setHintView is called, unlike RollViewPager, which adds
     * its own default point indicator.
     */
    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hint != null) hint.setCurrent(position);
                schedule();
            }
        });
    }

    public void setPlayDelay(int delay) {
        this.delay = delay;
        schedule();
    }

    /** Sets how long the slide to another page takes. */
    public void setAnimationDurtion(final int duration) {
        try {
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            f.set(pager, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int x, int y, int dx, int dy, int ignored) {
                    super.startScroll(x, y, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            // the pager keeps its own duration
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        adapter.registerDataSetObserver(observer);
        observer.onChanged();
    }

    /**
     * A null hintView is passed on to addView here, which throws; in RollViewPager a null hint
     * view only removes the indicator.
     */
    public void setHintView(HintView hintView) {
        if (hint != null) removeView((View) hint);
        hint = hintView;
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView((View) hint, lp);
        refreshHint();
    }

    private void refreshHint() {
        if (hint != null && pager.getAdapter() != null) {
            hint.initView(pager.getAdapter().getCount());
            hint.setCurrent(pager.getCurrentItem());
        }
    }

    private void schedule() {
        removeCallbacks(roll);
        if (delay > 0) postDelayed(roll, delay);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(roll);
        super.onDetachedFromWindow();
    }
}
