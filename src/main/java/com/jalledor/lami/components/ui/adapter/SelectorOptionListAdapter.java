/*
 * Lists the option names of a SingleSelector as rows, each with an image that is visible only
 * beside selected options. setSelector can swap the selector at runtime and refreshes the list.
 * Every count, name and selection lookup goes straight to the current selector, so it must not be
 * null.
 */
package com.jalledor.lami.components.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SingleSelector;

public class SelectorOptionListAdapter extends BaseAdapter
{

	public SelectorOptionListAdapter(SingleSelector selector, Context context)
	{
		_selector = selector;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setSelector(SingleSelector selector)
	{
		_selector = selector;
		// Refreshing right after the swap makes the list redraw from the new selector's options.
		notifyDataSetChanged();
	}

	public SingleSelector getSelector()
	{
		return _selector;
	}

	@Override
	public int getCount()
	{
		return _selector.length();
	}

	@Override
	public Object getItem(int i)
	{
		return _selector.getName(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		ViewHolder holder;
		if (view == null)
		{
			view  = inflater.inflate(R.layout.view_options_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView)view.findViewById(R.id.text_item);
			holder.img = (ImageView)view.findViewById(R.id.image_item);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)view.getTag();
		}
		holder.textView.setText(_selector.getName(i));
		if (_selector.isOptionSelected(i))
		{
			holder.img.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the image's space, so the text stays aligned
			// whether or not a row is selected.
			holder.img.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	class ViewHolder{
		TextView textView;
		ImageView img;
	}

	// region Fields

	public boolean isDistSelector = false;

	private SingleSelector _selector;

	private Context context;

	private LayoutInflater inflater;

	public String title;

	// endregion
}
