/*
 * initView rebuilds the 8 dp dots and marks page 0; setCurrent recolours every dot, so an
 * out-of-range position leaves all normal.
 */
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.jude.rollviewpager.HintView;

/**
 * Stand-in for RollViewPager's ColorPointHintView: one round dot a page, the current page's dot
 * in the focus colour and the others in the normal colour.
 */
public class ColorPointHintView extends LinearLayout implements HintView {
    private final int focusColor;
    private final int normalColor;

    public ColorPointHintView(Context context, int focusColor, int normalColor) {
        super(context);
        this.focusColor = focusColor;
        this.normalColor = normalColor;
    }

    @Override
    public void initView(int count) {
        removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            View v = new View(getContext());
            v.setBackground(dot);
            addView(v, lp);
        }
        setCurrent(0);
    }

    @Override
    public void setCurrent(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == position ? focusColor : normalColor);
        }
    }
}
