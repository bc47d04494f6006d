/*
 * Shows the options of a SingleSelector as buttons in a FlowLayout and keeps the selector in step
 * with taps. showOptions rebuilds the buttons only when it is given a different selector instance.
 * Each button takes its first look from the selector's own selection and stores its option index
 * as its tag. The first tap after a rebuild clears the look of every button, then marks only the
 * tapped one. Subclasses react to a new choice by overriding onOptionSelected.
 */
package com.jalledor.lami.components.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SingleSelector;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class OptionLayoutHelper implements View.OnClickListener{
    public FlowLayout _layout;
    public View[] _opt_btns;
    public SingleSelector _selector;
    public boolean _cancelable;
    public Button _selected;
    public LayoutInflater _inflater;
    public boolean isFirstIn=true;


    public OptionLayoutHelper(Activity cxt, FlowLayout layout){
        _inflater = LayoutInflater.from(cxt);
        _layout = layout;
    }

    public OptionLayoutHelper(Activity cxt, int layoutid){
        this(cxt, (FlowLayout)cxt.findViewById(layoutid));
    }

    public void showOptions(SingleSelector selector, boolean cancable){
        // The same selector instance leaves the buttons as they are, even if the cancelable flag
        // passed in is different.
        if(_selector!=selector){
            if(_opt_btns!=null&&_opt_btns.length>0){
                for(View v:_opt_btns){
                    _layout.removeView(v);
                }
            }
            _opt_btns = new View[selector.length()];
            // New buttons start like the first ones: their preselection is reset on the next click.
            _btnList.clear();
            // Any preselected look is only visual: _selected stays null. So even a tap on a
            // preselected button takes the select branch of onClick.
            isFirstIn = true;
            _selected = null;
            _selector = selector;
            _cancelable = cancable;

            for(int i = 0; i < _opt_btns.length; i++){
                _opt_btns[i] = _newOptionView(_selector.getName(i), i, selector.isOptionSelected(i));
                _layout.addView(_opt_btns[i]);
            }
        }
    }

    public static final int OPTION_TEXT_COLOR_SELECTED = Color.argb(0xff, 0xff,0xff, 0xff);
    public static final int OPTION_TEXT_COLOR_NORMAL = Color.argb(0xff, 0x3c, 0x3c, 0x3c);

    public static void setSelected(Button btn){
        btn.setBackgroundResource(R.drawable.ic_btn_option_selected2);
        btn.setTextColor(OPTION_TEXT_COLOR_SELECTED);
    }

    public static void setNormal(Button btn){
        btn.setBackgroundResource(R.drawable.ic_btn_option_normal2);
        btn.setTextColor(OPTION_TEXT_COLOR_NORMAL);
    }

    public View _newOptionView(String name, int i, boolean initSelect){
        // Each option is its own inflated view; only the inner option_btn button is styled and
        // listens for taps.
        View view = _inflater.inflate(R.layout.view_btn_option, null);
        Button btn = (Button) view.findViewById(R.id.option_btn);

        createOptionButton(btn, name, i);

        if(initSelect){
            setSelected(btn);
        }else{
            setNormal(btn);
        }

        return view;
    }

    public void createOptionButton(Button btn, String name, int i){

        btn.setText(name);
        btn.setOnClickListener(this);
        // The Integer tag is the option index that onClick later reads back. A subclass that
        // stores another tag type must also override onClick.
        btn.setTag(i);
        // Only buttons built before the first tap are collected. That is the set onClick resets on
        // its first call.
        if(isFirstIn){
            _btnList.add(btn);
        }
    }



    public List<Button> _btnList =new ArrayList<>();
    @Override
    public void onClick(View view) {
        if(isFirstIn){
            for(Button btn: _btnList){
                setNormal(btn);
            }
            isFirstIn=false;
        }
        // A second tap on the chosen button clears the selection only when cancelable. Otherwise
        // it does nothing.
        if(_selected==view) {
            if (_cancelable) {
                _selector.clear();
                setNormal(_selected);
                _selected=null;
            }
        }else{
            if(_selected!=null) {
                setNormal(_selected);
            }

            Integer index = (Integer)view.getTag();
            _selector.selectWithIndex(index);
            _selected = (Button) view;
            setSelected(_selected);
            // A failing callback is logged, not rethrown. The selector and the button look have
            // already changed by this point.
            try{
                onOptionSelected(_selector);
            }catch(RuntimeException e) {
                Log.e("LAMI", "Exception arised in onOptionSelected", e);
            }
        }
    }

    public void onOptionSelected(SingleSelector selector){}
}
