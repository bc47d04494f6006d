/*
 * Base for activities that show the details of one result in a full-width popup at the bottom of
 * the screen, dimming the window behind it. Subclasses supply the popup layout, bind its views
 * into the shared holder, fill the text for a result index and open a detail page on tap. The
 * popup is built on the first showPopup and reused after that. Dismissing it restores the window's
 * alpha.
 */
package com.jalledor.lami.components.ui.site;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalledor.lami.components.R;
import com.jalledor.lami.components.ui.UI;

public abstract class BaseBottomPopupActivity extends FragmentActivity {
	public LayoutInflater _inflater;
	public View view_pop_shopinfo =null;
	public PopupWindow _pop_shopinfo = null;
	public DescViewHolder holder = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Set here so the inflater and holder exist before any subclass builds its popup.
        _inflater = getLayoutInflater();
        holder = new DescViewHolder();
    }
	
    
	/**
	 * height is the popup height in pixels and is used only when the popup is first built; later
	 * calls reuse the same window and height.
	 */
	public void showPopup(View anchor,int index, int height) {
		if (_pop_shopinfo==null) {
			createPopupwindow(anchor, height);
		}
		// The listener is replaced on every call, so a tap opens the page for the index shown now
		// rather than the first one.
		holder.linearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				baseShowReportPage(index);
			}
		});
		// 背景变半透明
		backgroundAlpha(0.5f);
		baseSetText( index);
		// On the first call createPopupwindow has already shown the window, so this only shows it
		// again after a dismiss.
		if (!_pop_shopinfo.isShowing()) {
			_pop_shopinfo.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		}
	}
	public void backgroundAlpha(float bgAlpha) {
		// Sets the alpha of the whole activity window: 0.5 while the popup is up, and 1 again on
		// dismiss.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);
	}
	abstract View baseInflate();
	abstract void baseShowReportPage(int index);
	abstract void baseGetView();
	abstract void baseSetText(int index);
	
	public void createPopupwindow(View anchor,int height) {
           
		// Order matters: the view must exist before the window wraps it, and baseGetView below
		// looks up child views inside it.
		view_pop_shopinfo = baseInflate();
		// The width is the full screen width, and the height is the one passed by the first
		// showPopup.
		_pop_shopinfo = new PopupWindow(view_pop_shopinfo, UI.screenWidth(this) , height, false);
		_pop_shopinfo.setAnimationStyle(R.style.animation); // 设置动画
		_pop_shopinfo.setBackgroundDrawable(new BitmapDrawable()); // 要为popwindow设置一个背景才有效
		_pop_shopinfo.setOutsideTouchable(true); //设置可以点击
		_pop_shopinfo.setFocusable(true); //进入焦点
		// 获取对应的控件
		baseGetView();
		
		// 设置监听
		
		_pop_shopinfo.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
				_pop_shopinfo.setAnimationStyle(R.style.animation); // 设置动画
			}
		});
		if (!_pop_shopinfo.isShowing()) {
			_pop_shopinfo.showAtLocation(anchor,  Gravity.BOTTOM, 0, 0);
		}
	}
	/**
	 * One holder type shared by all subclasses. BCComparisonPortalActivity binds only part of its
	 * fields.
	 */
	class DescViewHolder {
		 public LinearLayout linearLayout;
		public ImageView img_picture;
		public TextView city_count;
		public TextView city_cover;
		public TextView brand_name;
		public TextView title;
		public TextView address;
		public TextView district;
		public TextView area;
		public TextView brand_type;
		public TextView transfer_fee;
		public TextView rent_fee_sqm;
		
		public TextView sitedesc_area;
		public TextView sitedesc_rent;
		public TextView sitedesc_transfer_fee;
		
		public TextView mall_seg_maturity;
		public TextView mall_seg_distribution;
		public TextView mall_seg_consumer;
		public TextView mall_seg_store_count;
		public TextView mall_seg_comment;
		
	}

}
