/*
 * Lists the options of a SingleSelector as buttons, drawing each selected one with the selected
 * background and white text. A click changes the selector, redraws the list and then calls
 * onOptionSelected, which does nothing here and can be overridden in a subclass.
 */
package com.jalledor.lami.components.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SingleSelector;

public class OptionButtonAdapter extends BaseAdapter
{

	public OptionButtonAdapter(Context context, SingleSelector selector)
	{
		// Not cancelable by default: clicking the selected option again does nothing.
		this(context,selector,false);
	}

	public OptionButtonAdapter(Context context, SingleSelector selector, boolean cancelable)
	{
		_inflater = LayoutInflater.from(context);
		_selector = selector;
		_cancelable = cancelable;
	}

	@Override
	public int getCount()
	{
		// A null selector gives an empty list; getItem and getView still need a non-null selector.
		return _selector == null ? 0 :_selector.length();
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
	public View getView(final int i, View view, ViewGroup viewGroup)
	{
		ViewHolder holder;
		if (view == null)
		{
			view  = _inflater.inflate(R.layout.view_btn_option, null);
			holder = new ViewHolder();
			holder.btn = (Button)view.findViewById(R.id.option_btn);
			final ViewHolder buttonHolder = holder;
			// The listener is attached once per inflated view and reads buttonHolder.index at
			// click time. The bind below updates that index, so a recycled button reports its
			// current position.
			holder.btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if(!_selector.isOptionSelected(buttonHolder.index)) {
						_selector.selectWithIndex(buttonHolder.index);
						OptionButtonAdapter.this.notifyDataSetChanged();
						onOptionSelected(buttonHolder.index, false);
					}else if(_cancelable){
						_selector.clear();
						OptionButtonAdapter.this.notifyDataSetChanged();
						onOptionSelected(buttonHolder.index,true);
					}
				}
			});
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)view.getTag();
		}
		holder.index = i;
		holder.btn.setText(_selector.getName(i));
		if(_selector.isOptionSelected(i))
		{
			holder.btn.setBackgroundResource(R.drawable.ic_btn_option_selected2);
			holder.btn.setTextColor(Color.argb(255, 255, 255, 255));
		}
		else
		{
			holder.btn.setBackgroundResource(R.drawable.ic_btn_option_normal2);
			holder.btn.setTextColor(Color.argb(255, 60, 60, 60));
		}
		return view;
	}

	/**
	 * Called after the list is refreshed. canceled is false for a new selection and true when a
	 * cancelable selection was cleared.
	 */
	protected void onOptionSelected(int index, boolean canceled){

	}

	// region Data

	class ViewHolder
	{
		int index;
		Button btn;
	}
	private boolean _cancelable;
	private LayoutInflater _inflater;
	private SingleSelector _selector;

	// endregion

}
