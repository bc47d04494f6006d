/*
 * Base activity that sets up an auto-playing photo banner and a map fragment. Subclasses fill
 * photos with image URLs, and the banner adapter turns each URL into an ImageView on demand. The
 * map setup creates a helper and adds its fragment, then starts location and sets custom
 * info-window layouts.
 */
package com.jalledor.lami.components.ui.site;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.ui.UI;
import com.jalledor.lami.components.ui.UIUtils;
import com.jalledor.lami.components.ui.map.MapHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 基础的activity类，抽取一些基础的公用功能，包括banner滚动框、地图框
 *
 */
public class BaseInfoActivity extends FragmentActivity {
	/**
	 * Created at construction, with this activity as its context.
	 */
	CallHelper _chelper = new CallHelper(this);
	
	public Fragment _frag_map;
	public MapHelper _map_helper;
	private RollPagerView mRollViewPager;
	/**
	 * Banner source: the adapter reads its size in getCount and its entries in getView.
	 */
	List<String> photos = new ArrayList<String>();

	StaticPagerAdapter photosAdapter = new StaticPagerAdapter() {
		@Override
		public View getView(ViewGroup container, int position) {
			ImageView imageView = new ImageView(BaseInfoActivity.this);
			UI.bindImage2(BaseInfoActivity.this, photos.get(position), imageView);
			return imageView;
		}
		@Override
		public int getCount() {
			return photos.size();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// View binding and the lookups below need the layout already set, so subclasses must call
		// setContentView before super.onCreate.
		ButterKnife.bind(this);
		// 初始化轮播控件
		mRollViewPager = (RollPagerView) findViewById(R.id.rollPagerView);
		mRollViewPager.setPlayDelay(2500);
		mRollViewPager.setAnimationDurtion(800);
		mRollViewPager.setAdapter(photosAdapter);
		mRollViewPager.setHintView(new ColorPointHintView(this, UIUtils.getColor(this, R.color.primary_blue), Color.WHITE));
		// The fragment is added to R.id.map before the helper is attached to it. Location then
		// starts, and the inflated info-window layouts are handed to the map.
		_map_helper = G.newMapHelperInstance();
		_frag_map = _map_helper.newMapFragment();
		UIUtils.addFragment(this, R.id.map, _frag_map);
		_map_helper.onCreateWithMapFragment(this, savedInstanceState, _frag_map,false);
		_map_helper.startLocation(false);
		_map_helper.showCustomViews( getLayoutInflater().inflate(R.layout.popup_map_info_window, null),getLayoutInflater().inflate(R.layout.popup_map_info_contents, null));
	}
	
}
