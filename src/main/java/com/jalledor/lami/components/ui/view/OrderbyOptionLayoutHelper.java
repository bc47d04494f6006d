/*
 * Turns OptionLayoutHelper's buttons into sort-order toggles backed by a StoreSelector.Criteria.
 * Each button keeps its own OptionState, and each tap moves it through three steps: 0 selects its
 * option, 1 flips the sort direction and passes it to the criteria, 2 clears the selector. The
 * label arrow shows the current direction.
 */
package com.jalledor.lami.components.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.jalledor.lami.components.data.struct.StoreSelector;

import org.apmem.tools.layouts.FlowLayout;

public class OrderbyOptionLayoutHelper extends OptionLayoutHelper{
    public OrderbyOptionLayoutHelper(Activity cxt, FlowLayout layout){
        super(cxt, layout);
    }


    public OrderbyOptionLayoutHelper(Activity cxt, int layoutid){
        super(cxt, layoutid);
    }

    public void showOptions(StoreSelector.Criteria orderby){
        showOptions(orderby.getSelector(), false);
        // Buttons are built before the criteria is stored, so no tap can reach onClick before this
        // assignment.
        _orderby = orderby;
    }

    @Override
    public void createOptionButton(Button btn, String name, int i){
        OptionState s = new OptionState();
        // A new state has desc false, so every label starts with the up arrow. Then the Integer
        // tag set by super is replaced with the state.
        super.createOptionButton(btn, name+(s.desc?"⬇":"⬆"), i);
        s.index = i;
        btn.setTag(s);
    }

    @Override
    public void onClick(View view) {
        Button btn = (Button)view;
        OptionState s = (OptionState) view.getTag();
        if(s.state==0){
            _selector.selectWithIndex(s.index);
        }else if(s.state==1){
            s.desc=!s.desc;
            _orderby.setDescOrder(s.desc);
        }else{
            _selector.clear();
        }
        // Trace: tap 1 selects and moves to 1, tap 2 sets desc true (down arrow) and moves to 2,
        // tap 3 clears and returns to 0. desc stays true, so the next cycle's toggle sets it back
        // to false.
        s.state = (s.state+1)%3;

        btn.setText(_selector.getName(s.index)+(s.desc?"⬇":"⬆"));

        // Switching buttons resets the old one's state, so its next click selects it again.
        if(s.state > 0){
            // Moving to another button resets the old one to state 0, so its next tap begins the
            // cycle again with select.
            if(_selected!=btn){
                if(_selected!=null) {
                    setNormal(_selected);
                    ((OptionState) _selected.getTag()).state = 0;
                }
                _selected = btn;
                setSelected(_selected);
            }
        }else{
            setNormal(btn);
        }
    }

    public StoreSelector.Criteria _orderby;

    static class OptionState{
        int index;
        int state = 0;
        boolean desc = false;
    }


}
