package com.jude.rollviewpager;

/**
 * Stand-in for RollViewPager's HintView: the page indicator a RollPagerView keeps up to date.
 */
public interface HintView {
    void initView(int count);

    void setCurrent(int position);
}
