/*
 * Lists the stored site history for one site type at a time, chosen through a tab bar. Tab
 * position p shows history type p + 1, and the screen opens on type 1 to match the first tab. The
 * clear button, after confirmation, erases the stored history for the shown type and empties the
 * list on screen.
 */
package com.jalledor.lami.components.ui.site;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.ui.UI;
import com.jalledor.lami.components.ui.adapter.SiteDescListAdapter;

import java.util.List;

public class HistoryActivity extends Activity
{
    private ListView lv;
    private SiteDescListAdapter _adapter;
    private List<SSiteDescBean> _list;
    private int _site_type = 0;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);

        LayoutInflater inflater = getLayoutInflater();
        lv = (ListView) findViewById(R.id.list_sitedesc);

        // Each row shows a title, an address and a timestamp from its own layout.
        _adapter = new SiteDescListAdapter()
        {
            @Override
            public View createView(int i, SiteDescViewHolder holder)
            {
                View view = inflater.inflate(R.layout.view_sitedesc_list_history, null);
                holder.title = (TextView)view.findViewById(R.id.sitedesc_title);
                holder.address = (TextView)view.findViewById(R.id.sitedesc_address);
                holder.timestamp = (TextView)view.findViewById(R.id.sitedesc_timestamp);
                return view;
            }
        };

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



            }
        });

        TabLayout tab = (TabLayout)findViewById(R.id.top_tab);
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are zero-based while history types start at 1; selecting the tab of the
                // type already shown does not reload it.
                int type = tab.getPosition() + 1;
                if (type != _site_type) {
                    showList(type);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        showList(1);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void showList(int type)
    {
        // The adapter is given the fetched list and set again on each call, so switching tabs
        // replaces the rows rather than adding to them.
        _list = G.agent().getHistory(type);
        _site_type = type;

        _adapter.setList(_list);
        lv.setAdapter(_adapter);
    }

    @OnClick(R.id.btn_clear_history)
    public void onClearHistoryClicked(View view)
    {
        // No dialog appears when the list is null or empty.
        if (_list != null && _list.size() > 0) {

            UI.alert(this, "清除当前历史记录?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only the positive button clears; the stored history goes first, then the
                    // list the adapter holds is emptied in place, so notifying it removes every
                    // row.
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        G.agent().clearHistory(_site_type);
                        _list.clear();
                        _adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
