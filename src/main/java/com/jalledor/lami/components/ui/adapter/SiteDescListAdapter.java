/*
 * Backs a list of SSiteDescBean rows using view holders: a recycled row keeps its holder as the
 * view tag, so createView runs only for new rows. showItem picks the title, binds the text fields
 * and the picture, and tags the delete icon and checkbox with the row position. It also colours
 * the highlighted row. The highlight, numbering and checkbox settings take effect only when rows
 * are next drawn. The empty onClick and onCheckedChanged leave event handling to subclasses.
 */
package com.jalledor.lami.components.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.ui.UI;

import java.util.List;

/**
 * Rows of site descriptions: a subclass inflates the row and fills the holder fields its layout
 * has in createView; showItem writes the bean into every field that is set.
 */
public abstract class SiteDescListAdapter extends BaseAdapter
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Row backgrounds in ARGB with full alpha: opaque white normally, light blue for the
     * highlighted row.
     */
    public static final int COLOR_NORMAL = 0xFFFFFFFF;
    public static final int COLOR_HIGHLIGHED = 0xFFD6EBFA;

    public static class SiteDescViewHolder {
        public TextView title;
        public TextView address;
        public TextView timestamp;
        public TextView area;
        public TextView rent;
        public TextView units;
        public TextView target;
        public TextView district;
        public TextView keeptime;
        public TextView message;
        public TextView rent_fee_sqm;
        public TextView transfer_fee;
        public TextView mall_seg_consumer;
        public TextView mall_seg_maturity;
        public TextView mall_seg_distribution;
        public TextView mall_seg_comment;
        public TextView mall_seg_store_count;
        public ImageView img_delete;
        public ImageView img_picture;
        public CheckBox selection;
    }

    private Context _context;
    private List<SSiteDescBean> _list;
    /**
     * -1 matches no position, so no row is highlighted until setHighlighed is called.
     */
    private int _highlighed = -1;
    private boolean _show_index = false;
    private boolean _selection_visible = false;

    /**
     * Without a context, images load through each row view's own context.
     */
    public SiteDescListAdapter() {
    }

    public SiteDescListAdapter(Context context) {
        _context = context;
    }

    /**
     * Called only when there is no view to recycle; the returned view must not be null, because
     * its tag is set right away.
     */
    public abstract View createView(int position, SiteDescViewHolder holder);

    public void setList(List<SSiteDescBean> list) {
        _list = list;
    }

    public List<SSiteDescBean> getList() {
        return _list;
    }

    public void setHighlighed(int index) {
        _highlighed = index;
    }

    public void setShowIndex(boolean show) {
        _show_index = show;
    }

    public void setSelectionVisible(boolean visible) {
        _selection_visible = visible;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setList is called.
        return _list == null ? 0 : _list.size();
    }

    @Override
    public Object getItem(int position) {
        return _list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SiteDescViewHolder holder;
        if (convertView == null) {
            holder = new SiteDescViewHolder();
            convertView = createView(position, holder);
            // The holder is stored on the view so that a recycled convertView reuses it without
            // new lookups.
            convertView.setTag(holder);
        } else {
            holder = (SiteDescViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each bind, because a recycled view still shows its previous
        // row.
        showItem(position, convertView, holder, _list.get(position));
        return convertView;
    }

    public void showItem(int position, View view, SiteDescViewHolder holder, SSiteDescBean bean) {
        // The title falls back to name; when both are null the title stays null and no number is
        // added.
        String title = bean.title != null ? bean.title : bean.name;
        if (_show_index && title != null) {
            // "1  title", as the map popups number their cards
            title = (position + 1) + "  " + title;
        }
        UI.set_text(holder.title, title);
        UI.set_text(holder.address, bean.address != null ? bean.address.trim() : "");
        UI.set_text(holder.timestamp, bean.timestamp);
        UI.set_text(holder.area, bean.area);
        UI.set_text(holder.rent, bean.rent);
        UI.set_text(holder.units, bean.units);
        UI.set_text(holder.target, bean.target);
        UI.set_text(holder.district, bean.district);
        UI.set_text(holder.keeptime, bean.getKeeptime());
        UI.set_text(holder.rent_fee_sqm, bean.rent_fee_sqm);
        UI.set_text(holder.transfer_fee, bean.transfer_fee);
        UI.set_text(holder.mall_seg_consumer, bean.mall_seg_consumer);
        UI.set_text(holder.mall_seg_maturity, bean.mall_seg_maturity);
        UI.set_text(holder.mall_seg_distribution, bean.mall_seg_distribution);
        UI.set_text(holder.mall_seg_comment, bean.mall_seg_comment);
        // The store count goes through UI.mate before it is shown, unlike the other text fields.
        UI.set_text(holder.mall_seg_store_count, UI.mate(bean.mall_seg_store_count));

        if (holder.img_picture != null && bean.image_url != null) {
            UI.bindImage(_context != null ? _context : view.getContext(), bean.image_url, holder.img_picture);
        }
        // the row position tells the listeners which bean was touched
        if (holder.img_delete != null) {
            holder.img_delete.setTag(position);
            holder.img_delete.setSelected(bean.deleted);
        }
        if (holder.selection != null) {
            holder.selection.setTag(position);
            holder.selection.setChecked(bean.selected);
            // GONE rather than INVISIBLE, so the checkbox takes no space when selection is off.
            holder.selection.setVisibility(_selection_visible ? View.VISIBLE : View.GONE);
        }
        // The background is set on every bind, so recycled rows lose an old highlight.
        view.setBackgroundColor(position == _highlighed ? COLOR_HIGHLIGHED : COLOR_NORMAL);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}
