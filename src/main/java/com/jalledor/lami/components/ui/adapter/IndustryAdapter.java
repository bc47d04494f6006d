/*
 * Shows a list of strings as clickable text rows and keeps a parallel list of booleans marking
 * which row was last clicked. A click clears every flag, sets the clicked one and refreshes the
 * list. It then stores the clicked name in static fields on FirstUseActivity and selects the same
 * index in the shared SingleSelector.
 */
package com.jalledor.lami.components.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SingleSelector;
import com.jalledor.lami.components.ui.FirstUseActivity;

import java.util.ArrayList;
import java.util.List;

public class IndustryAdapter extends BaseAdapter
{
	private List<String> list = new ArrayList<>();
	private List<Boolean> bList = new ArrayList<>();
	private Context context;
	private LayoutInflater inflater;
	private SingleSelector tradeSelector;

	public IndustryAdapter(List<String> list, List<Boolean> bList, Context context, SingleSelector tradeSelector)
	{
		// The boolean list is kept and changed in place, so the caller's list changes on every
		// click. It must be at least as long as the names list, because getView reads bList at
		// each position.
		this.list = list;
		this.bList = bList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.tradeSelector = tradeSelector;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int i)
	{
		return list.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup)
	{
		ViewHolder holder;
		if (view == null)
		{
			view  = inflater.inflate(R.layout.activity_fist_use_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView)view.findViewById(R.id.first_use_btn);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)view.getTag();
		}

		// A new listener is created on each bind so that it captures the current position. This
		// keeps recycled rows pointing at the right entry.
		View.OnClickListener onNameClicked = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				for (int k = 0; k < bList.size(); k++) {
					bList.set(k, false);
				}
				bList.set(i, true);
				IndustryAdapter.this.notifyDataSetChanged();
				FirstUseActivity.byClickingCityName = list.get(i);
				tradeSelector.selectWithIndex(i);
				FirstUseActivity.flag = true;
			}
		};
		holder.textView.setOnClickListener(onNameClicked);
		holder.textView.setText(list.get(i));
		if (bList.get(i)) {
		}

		return view;
	}

	class ViewHolder
	{
		TextView textView;
	}

}
