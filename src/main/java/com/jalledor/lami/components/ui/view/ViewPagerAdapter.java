/*
 * Backs a ViewPager with a fixed list of views. instantiateItem adds the view at a position to the
 * container and returns that view as the page key. isViewFromObject matches views by identity, and
 * destroyItem removes the view again.
 */
package com.jalledor.lami.components.ui.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages a list of ready-made views, one page each.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> _views;

    public ViewPagerAdapter(List<View> views) {
        _views = views;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager, so instantiateItem is never asked for a page.
        return _views == null ? 0 : _views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = _views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
