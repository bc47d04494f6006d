/*
 * Builds standalone option buttons for a SingleSelector, one per option, and makes them act as a
 * single-choice group without an adapter. Each button carries its option index in its tag. The
 * helper remembers the highlighted button in _selected, so a click can return that button to
 * normal and highlight the new one. After a new selection, onOptionSelected is called with the
 * selector, and any RuntimeException it throws is logged rather than passed on.
 */
package com.jalledor.lami.components.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SingleSelector;

public class OptionButtonHelper implements View.OnClickListener {

    public static void _setSelected(Button btn) {
        btn.setBackgroundResource(R.drawable.ic_btn_option_selected);
        btn.setTextColor(Color.argb(255, 232, 60, 60));
    }

    public static void _setNormal(Button btn) {
        btn.setBackgroundResource(R.drawable.ic_btn_option_normal);
        btn.setTextColor(Color.argb(255, 60, 60, 60));
    }

    public OptionButtonHelper(Context cxt, SingleSelector selector) {
        this(cxt, selector, false);
    }

    public OptionButtonHelper(Context cxt, SingleSelector selector, boolean cancelable) {
        _inflater = LayoutInflater.from(cxt);
        _selector = selector;
        _cancelable = cancelable;
    }

    /**
     * Each call inflates a new view. The index is stored in the button's tag for onClick, and the
     * button starts in the normal style whatever the selector's current state.
     */
    public View optionButton(int i) {
        View view = _inflater.inflate(R.layout.view_btn_option, null);
        Button btn = (Button) view.findViewById(R.id.option_btn);
        btn.setText(_selector.getName(i));
        btn.setOnClickListener(this);
        btn.setTag(i);
        _setNormal(btn);
        return view;
    }

    public View[] optionButtons() {
        // The array length is read from the selector at call time, so an empty selector gives an
        // empty array.
        View[] views = new View[_selector.length()];
        for(int i=0; i<views.length; i+=1)
            views[i] = optionButton(i);
        return views;
    }

    @Override
    public void onClick(View view) {
        // A repeat click on the selected button is ignored unless cancelable; when cancelable the
        // selection is cleared and the callback is not called.
        if(_selected == view) {
            if(!_cancelable)
                return;
            _selector.clear();
            _setNormal(_selected);
            _selected = null;
            return;
        }
        if(_selected != null) _setNormal(_selected);
        // The tag was set as an Integer in optionButton, so this unboxing relies on the view being
        // one of those buttons.
        int i = (int) view.getTag();
        _selector.selectWithIndex(i);
        _selected = (Button) view;
        _setSelected(_selected);

        // Catching here leaves the new highlight and selection in place even if the callback
        // fails.
        try { onOptionSelected(_selector); } catch (RuntimeException err) {
            Log.e("LAMI", "Exception arised in onOptionSelected", err);
        }
    }

    public void onOptionSelected(SingleSelector selector) {

    }

    // region Data

    private LayoutInflater _inflater;
    private SingleSelector _selector;
    public Button _selected;
    private boolean _cancelable;

    // endregion

}
