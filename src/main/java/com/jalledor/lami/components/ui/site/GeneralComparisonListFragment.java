/*
 * Shows one site list at a time so the user can pick items to compare, keeping one list per site
 * type (0, 1 or 2) in _lists. notifyList records the type and list, then rebuilds the adapter so
 * its row layout matches that type. Checkbox changes write the selected flag back into the stored
 * beans. The compare button opens the comparison result only when two or more are chosen, and
 * tapping a row opens the detail screen for that type. onCreateView must run before notifyList or
 * scrollToIndex, since both use the ListView it finds.
 */
package com.jalledor.lami.components.ui.site;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.ui.UI;
import com.jalledor.lami.components.ui.UIUtils;
import com.jalledor.lami.components.ui.adapter.SiteDescListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GeneralComparisonListFragment extends Fragment
{
    View view;
    private ListView lv;

    private Button compare;

    private LayoutInflater _inflater;
    /**
     * Indexed by site type; the checkbox, row-click and compare handlers all read
     * _lists[_site_type], so _site_type must stay within 0..2.
     */
    private List<SSiteDescBean> _lists[] = new List[3];
    private int _site_type = 0;
    private SiteDescListAdapter _adapter;

    private Class clazz = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_general_comparison_list, null);

        _inflater = getActivity().getLayoutInflater();

        lv = (ListView) view.findViewById(R.id.list_sitedesc);

        compare = (Button) view.findViewById(R.id.af_compare);
        compare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCompareClicked();
            }
        });
        return view;
    }

    /**
     * Builds a fresh adapter whose rows depend on _site_type as read at each call, and resets the
     * row-click listener; it uses lv and _inflater, so it can only run after onCreateView.
     */
    public void createAdapter() {
        _adapter = new SiteDescListAdapter(getActivity())
        {
            @Override
            public View createView(int position, SiteDescViewHolder holder)
            {
                View view = null;

                // Each site type inflates its own row layout and fills the fields that layout
                // carries; views shared by all three are looked up after the switch.
                switch (_site_type) {
                    default:
                        break;

                    case 0:
                        view = _inflater.inflate(R.layout.view_sitedesc_list_store_comp, null);
                        holder.area  = (TextView) view.findViewById(R.id.sitedesc_area);
                        holder.title = (TextView) view.findViewById(R.id.sitedesc_title);
                        holder.address = (TextView) view.findViewById(R.id.sitedesc_address);
                        holder.img_picture = (ImageView)view.findViewById(R.id.sitedesc_picture);

                        break;

                    case 1:
                        view = _inflater.inflate(R.layout.view_sitedesc_list_bc_comp, null);
                        holder.area    = (TextView) view.findViewById(R.id.sitedesc_area);
                        holder.rent    = (TextView) view.findViewById(R.id.sitedesc_rent);
                        holder.units    = (TextView) view.findViewById(R.id.sitedesc_unit);
                        holder.target    = (TextView) view.findViewById(R.id.sitedesc_target);
                        holder.img_picture = (ImageView)view.findViewById(R.id.sitedesc_picture);

                        break;

                    case 2:
                        view = _inflater.inflate(R.layout.view_sitedesc_list_poi_comp, null);
                        holder.district = (TextView) view.findViewById(R.id.sitedesc_district);

                        break;
                }

                holder.selection = (CheckBox)view.findViewById(R.id.sitedesc_selection);
                // The adapter itself is the listener, so onCheckedChanged below receives every
                // row's checkbox events.
                holder.selection.setOnCheckedChangeListener(this);

                holder.title = (TextView)view.findViewById(R.id.sitedesc_title);
                holder.address = (TextView)view.findViewById(R.id.sitedesc_address);
                holder.img_delete = (ImageView)view.findViewById(R.id.sitedesc_delete);
                holder.message = (TextView)view.findViewById(R.id.sitedesc_message);
                return view;
            }

            @Override
            public void showItem(int position, View view, SiteDescViewHolder holder, SSiteDescBean bean)
            {
                super.showItem(position, view, holder, bean);

                // Type 2 rows show a numbered province, city and district line, e.g. position 0
                // starts with "1." followed by the three names, plus the street address.
                if(_site_type == 2)
                {
                    holder.district.setText((position + 1) + ".  " + bean.province + "  " + bean.city + "  " + bean.district);
                    holder.address.setText(bean.streetAddress);
                }

                // A bean with is_buy of 0 hides the delete icon, hides the checkbox while keeping
                // its space, and shows the message; any other value does the opposite.
                holder.img_delete.setVisibility(bean.is_buy == 0 ? View.GONE : View.VISIBLE);
                holder.selection.setVisibility(bean.is_buy == 0 ? View.INVISIBLE : View.VISIBLE);
                holder.message.setVisibility(bean.is_buy == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox tag is cast to int, so it must hold the row's index into the
                // current list; the flag is stored on the bean itself so onCompareClicked can read
                // it later.
                int index = (int) buttonView.getTag();
                _lists[_site_type].get(index).selected = isChecked;
            }
        };

        _adapter.setShowIndex(true);
        _adapter.setSelectionVisible(true);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, final int index, long id)
            {
                final SSiteDescBean bean = _lists[_site_type].get(index);

                // Site types start at 0 here but the page call receives the type plus one, e.g.
                // type 1 opens PortalInfoActivity with 2.
                UI.showWebPage2(bean, getActivity(), getClazz(_site_type), _site_type + 1, UI.RESULT_SHOW_REPORT);
            }
        });
    }

    /**
     * 根据站点类型返回点击列表item时要打开的Activity
     * @param index 站点类型
     */
    private Class getClazz(int index) {
        // The chosen class is kept in the clazz field, so an index outside 0..2 returns the class
        // from the earlier call, or StoreInfoActivity if none has been chosen yet.
        switch (index) {
            case 0:
                clazz = StoreInfoActivity.class;
                break;
            case 1:
                clazz = PortalInfoActivity.class;
                break;
            case 2:
                clazz = LocationInfoActivity.class;
                break;
        }
        return clazz != null ? clazz : StoreInfoActivity.class;
    }

    public void onCompareClicked()
    {
        List<SSiteDescBean> l = _lists[_site_type];
        List<String> ids = new ArrayList<>();
        if(l != null)
        {
            for (SSiteDescBean bean: l)
            {
                // Only checked beans that carry an id are sent; e.g. three checked beans where one
                // has a null id give two ids, enough to compare, while a type with no list gives
                // none and ends in the toast.
                if(bean.selected && bean.id != null) {
                    ids.add(bean.id);
                }
            }
        }

        if(ids.size() > 1) {
            UI.showGeneralComparisonResult(getActivity(), _site_type, ids);
        } else {
            UIUtils.toast(getActivity(), "至少选择两个比较对象");
        }
    }

    /**
     * Rebuilds the adapter on every call. type must be 0..2. A null list empties the ListView.
     */
    public void notifyList(int type, List<SSiteDescBean> list)
    {
        _site_type = type;
        _lists[_site_type] = list;
        createAdapter();

        if(list != null)
        {
            _adapter.setList(list);
            lv.setAdapter(_adapter);
            _adapter.notifyDataSetChanged();
        }
        else
        {
            lv.setAdapter(null);
        }
    }

    public void scrollToIndex(int index)
    {
        // Taking focus first lets setSelection move the list while in touch mode; the row is also
        // highlighted through the adapter, which must already exist from notifyList.
        lv.requestFocusFromTouch();
        lv.setSelection(index);
        _adapter.setHighlighed(index);
        _adapter.notifyDataSetChanged();
    }
}
