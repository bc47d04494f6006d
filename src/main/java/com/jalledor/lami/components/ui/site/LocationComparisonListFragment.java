/*
 * Lists location sites on top of SiteDescListFragment, overriding its adapter factory and its
 * selection hook. Each row shows the site's point of interest, and choosing a row opens a location
 * detail page.
 */
package com.jalledor.lami.components.ui.site;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SPoi;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.ui.UI;
import com.jalledor.lami.components.ui.adapter.SiteDescListAdapter;

public class LocationComparisonListFragment extends SiteDescListFragment
{
    private SiteDescListAdapter adapter;
    private ListView lv;
    private View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onBeanSelected(final SSiteDescBean bean, int index) {
        // Beans without an id open nothing; others open LocationInfoActivity with the location
        // type constant.
        if (bean.getId() != null) {
            UI.showWebPage2(bean, getActivity(), LocationInfoActivity.class, SSiteDescBean.TYPE_LOCATION, 0);
        }
    }

    @Override
    public SiteDescListAdapter createAdapter(LayoutInflater inflater) {
        return  new SiteDescListAdapter()
        {
            @Override
            public View createView(int position, SiteDescViewHolder holder)
            {
                View view = inflater.inflate(R.layout.fragment_location_list_item, null);
                holder.address = (TextView)view.findViewById(R.id.sitedesc_address);
                holder.district = (TextView)view.findViewById(R.id.sitedesc_district);
                return view;
            }

            @Override
            public void showItem(int position, View view, SiteDescViewHolder holder, SSiteDescBean bean)
            {
                // Unlike the other adapters here, super.showItem is not called, so this method
                // draws the whole row. It shows a numbered province, city and district line, e.g.
                // "1." for position 0, then the street address, and highlights the row at _index.
                SPoi poi = bean.getPoi();
                holder.district.setText((position + 1) + ". " +
                        poi.getProvince() + "  " + poi.getCity() +"  " + poi.getDistrict());
                holder.address.setText(poi.getStreetAddress());
                view.setBackgroundColor(position == _index ? COLOR_HIGHLIGHED : COLOR_NORMAL);
            }
        };
    }
}
