/*
 * Lays views into a TableLayout row by row. add starts a new row when there is none yet or when
 * the current row already holds _n_col views. With _n_col at 0, every view goes into one row. For
 * example, with 3 columns, seven adds give rows of 3, 3 and 1.
 */
package com.jalledor.lami.components.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

public class TableLayoutHelper {
    public TableLayout tableLayout;
    public Context _cxt;
    public TableRow _row;
    public int _n_col = 0;

    public TableLayoutHelper(Activity cxt, TableLayout layout){
        tableLayout = layout;
        _cxt = cxt;
    }

    public TableLayoutHelper(Activity cxt, int id){
        this(cxt, (TableLayout) cxt.findViewById(id));
    }

    /**
     * Applies only to later adds; rows already filled are not rearranged.
     */
    public void setColumn(int n){
        _n_col = n;
    }

    public void newRow(){
        _row = new TableRow(_cxt);
        tableLayout.addView(_row);
    }

    /**
     * Before any newRow call there is no row, and the view is dropped.
     */
    public void addToRow(View v){
        if(_row!=null){
            _row.addView(v);
        }
    }

    public void add(View v){
        if(_row==null||(_n_col>0 && _row.getChildCount()>=_n_col)){
            newRow();
        }
        addToRow(v);
    }

    public void add(View[] views){
        for(View v:views){
            add(v);
        }
    }
}
