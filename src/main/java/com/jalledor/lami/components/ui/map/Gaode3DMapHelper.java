/*
 * Adapts the AMap SDK to the MapHelper interface: one of the onCreate methods must run first,
 * because it stores the AMap and the application context that every other call uses. In MapView
 * mode the host activity's lifecycle calls are passed on to the view; in fragment mode the
 * SupportMapFragment handles them itself. A location client sends fixes to the map's location
 * layer and can center the camera once. Markers are kept in a list and addressed by index, while a
 * separate center marker follows the camera and starts reverse geocoding that fills the center
 * address. POI overlays, custom info windows and tracked overlay shapes round out the drawing
 * calls.
 */
package com.jalledor.lami.components.ui.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SLocation;
import com.jalledor.lami.components.data.struct.SPoi;
import com.jalledor.lami.components.ui.UI;

import java.util.ArrayList;
import java.util.List;

public class Gaode3DMapHelper implements
	AMap.OnCameraChangeListener,
	LocationSource, AMapLocationListener,
	GeocodeSearch.OnGeocodeSearchListener,
	MapHelper, AMap.OnMarkerClickListener,
	AMap.InfoWindowAdapter
{
	// current center address
	public String _center_address = null;

	/**
	 * Returned by getCenterPoi as it stands; no method here assigns it.
	 */
	private SPoi _center_poi = null;

	// 声明mLocationOption对象
	public AMapLocationClientOption mLocationOption = null;

	private Context _app_context;

	// current marks
	public List<Marker> _marks = new ArrayList<Marker>();
	/**
	 * Kept outside _marks, so index-based mark calls never touch it; onCameraChange moves it to
	 * follow the camera target.
	 */
	public Marker _center_mark = null;

	private AMap aMap;
	private MapView _mapView = null;

	// 声明AMapLocationClient类对象
	private AMapLocationClient mLocationClient = null;
	/**
	 * Set by the map through activate/deactivate; while it is non-null, each successful fix is
	 * also passed to it so the map can draw the location layer.
	 */
	private LocationSource.OnLocationChangedListener _map_loc_listener = null;
	/**
	 * Position of the last successful fix, or null before the first one; getLocation reads it.
	 */
	private LatLng _last_loc;
	private GeocodeSearch geocoderSearch;

	/**
	 * One-shot flag: startLocation sets it, and the first successful fix clears it after moving
	 * the camera.
	 */
	private boolean _center_to_loc = false;
	/**
	 * True when the map comes from a SupportMapFragment; the lifecycle methods then skip _mapView
	 * entirely.
	 */
	private boolean _frag_mode = false;

	private PoiOverlay _poi_result = null;
	private OnMarkerClickedListener _mark_clicked_listener;

	////////////////////////////////////////////////////////
	// Visual elements
	private View infoWindowView;
	private View infoContentView;


	////////////////////////////////////////////////////////
	// Static help functions 
	public static float _hue(int idx) {
		// Cycles through ten marker hues, e.g. idx 13 gives 13%10 = 3, which is green. A negative
		// idx leaves a negative remainder, falls through to default and returns 0.
		switch (idx%10) {
			case 0:
				return BitmapDescriptorFactory.HUE_RED;
			case 1:
				return BitmapDescriptorFactory.HUE_ORANGE;
			case 2:
				return BitmapDescriptorFactory.HUE_YELLOW;
			case 3:
				return BitmapDescriptorFactory.HUE_GREEN;
			case 4:
				return BitmapDescriptorFactory.HUE_CYAN;
			case 5:
				return BitmapDescriptorFactory.HUE_AZURE;
			case 6:
				return BitmapDescriptorFactory.HUE_BLUE;
			case 7:
				return BitmapDescriptorFactory.HUE_VIOLET;
			case 8:
				return BitmapDescriptorFactory.HUE_MAGENTA;
			case 9:
				return BitmapDescriptorFactory.HUE_ROSE;
			default:
				break;
		}
		return 0;
	}
	public static LatLng latlng(SLocation loc)
	{
		return new LatLng(loc.lat(), loc.lng());
	}

	
	//////////////////////////////////////////////
	// MapFragment lifecycle
	@Override
	public void onCreateWithMapFragment(FragmentActivity act, Bundle savedInstanceState, int fragid)
	{
		// Passes map_inited as true, so this path assumes MapsInitializer has already run; the
		// fragment must be a SupportMapFragment, or the cast in the overload fails.
		onCreateWithMapFragment(act, savedInstanceState,
		             act.getSupportFragmentManager().findFragmentById(fragid), true);
	}
	@Override
	public void onCreateWithMapFragment(FragmentActivity act, Bundle savedInstanceState, Fragment frag_map, boolean map_inited)
	{
		// In this mode _mapView stays null, so the lifecycle forwarders do nothing.
		_frag_mode = true;

		// initialize AMap
		if (!map_inited) {
			try {
				MapsInitializer.initialize(act);
			} 
			catch (RemoteException ex) {
				// A failed initialization is only logged; the code still goes on to fetch the map
				// from the fragment.
				Log.e("LAMI", "Failed to do MapInitializing", ex);
			}
		}

		// create map
		_initWithMap(((SupportMapFragment)frag_map).getMap(), act);
	}
	@Override
	public Fragment newMapFragment()
	{
		return SupportMapFragment.newInstance();
	}

	@Override
	public void onCreateWithMapView(Activity act, Bundle savedInstanceState, int mapview_id)
	{
		_frag_mode = false;

		// 必须要写
		_mapView = (MapView)act.findViewById(mapview_id);
		// The MapView must receive onCreate before getMap is used, and afterwards the activity's
		// resume, pause, save and destroy calls through the methods below.
		_mapView.onCreate(savedInstanceState);

		// create map
		_initWithMap(_mapView.getMap(), act);
	}

	/**
	 * Wires this object in as the map's location source, camera, marker-click and info-window
	 * handler, and creates the geocoder whose results arrive in onRegeocodeSearched.
	 */
	public void _initWithMap(AMap map, Context ctx)
	{
		this.aMap = map;

		// 获取上下文
		this._app_context = ctx.getApplicationContext();

		// --- 设置监听器 ---
		// 控制定位
		aMap.setLocationSource(this);
		// 设置默认定位按钮是否显示
		UiSettings ui_settings = aMap.getUiSettings();
		ui_settings.setMyLocationButtonEnabled(true);
		// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationEnabled(true);

		// initialize geocoder
		geocoderSearch = new GeocodeSearch(ctx);
		// Reverse-geocoding results come back asynchronously through onRegeocodeSearched on this
		// object.
		geocoderSearch.setOnGeocodeSearchListener(this);

		// 兼听camera变化
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
	}

	// Life cycle
	@Override
	public void onResume()
	{
		if (!_frag_mode && _mapView != null)
			_mapView.onResume();
	}
	@Override
	public void onPause()
	{
		if (!_frag_mode && _mapView != null)
			_mapView.onPause();
	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		if (!_frag_mode && _mapView != null)
			_mapView.onSaveInstanceState(outState);
	}
	@Override
	public void onDestroy()
	{
		// Clears the tracked markers, the center marker and the POI overlay before the view is
		// destroyed, in either mode.
		removeAllMarks();

		if (!_frag_mode && _mapView != null)
			_mapView.onDestroy();
	}

	//
	//	Location services
	//
	@Override
	public void startLocation(boolean center)
	{
		//初始化定位
		if (mLocationClient == null) {
			// The client is built once and reused: repeated calls only update the center flag and
			// restart it. stopLocation destroys it, so the next call builds a new one.
			mLocationClient = new AMapLocationClient(_app_context);

			//设置定位回调监听
			mLocationClient.setLocationListener(this);

			//初始化AMapLocationClientOption对象
			mLocationOption = new AMapLocationClientOption();

			//设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

			//设置是否返回地址信息
			mLocationOption.setNeedAddress(false);

			//获取一次定位结果：
			//该方法默认为false。
			mLocationOption.setOnceLocation(false);

			//设置是否强制刷新WIFI，默认为强制刷新。每次定位主动刷新WIFI模块会提升WIFI定位精度，但相应的会多付出一些电量消耗。
			mLocationOption.setWifiActiveScan(true);

			//设置是否允许模拟位置,默认为false，不允许模拟位置
			mLocationOption.setMockEnable(false);

			//设置定位间隔,单位毫秒,默认为2000ms
			mLocationOption.setInterval(2000);

			//给定位客户端对象设置定位参数
			mLocationClient.setLocationOption(mLocationOption);
		}

		//启动定位
		_center_to_loc = center;
		// Continuous high-accuracy fixes every 2000 ms, without an address, each delivered to
		// onLocationChanged.
		mLocationClient.startLocation();
	}
	@Override
	public void stopLocation()
	{
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			// The client is destroyed and not only stopped, which is why startLocation recreates
			// it when the field is null.
			mLocationClient.onDestroy();
			mLocationClient = null;
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		_map_loc_listener = listener;
	}

	@Override
	public void deactivate() {
		_map_loc_listener = null;
	}
	/**
	 * 定位结果回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			if (aMapLocation.getErrorCode() == 0) {
				// Only fixes with error code 0 update _last_loc and reach the map; any other code
				// is logged and the previous fix is kept.
				_last_loc = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
				// Center
				if (_center_to_loc) {
					// Moves to the fix and then sets zoom 17 as two separate camera updates, and
					// only on the first fix after startLocation(true).
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(_last_loc));
					aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
					_center_to_loc = false;
				}
				if(_map_loc_listener != null)
					_map_loc_listener.onLocationChanged(aMapLocation);
			} else {
				//显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
				Log.i("LAMI","location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
			}
		}
	}

	//
	//  Mark manages
	// 

	@Override
	public int addMark(SLocation loc, int resource)
	{
		// Anchor (0.5, 1.0) places the bottom center of the icon on the location.
		return addMark(loc, resource, 0.5f, 1.0f);
	}
	@Override
	public int addMark(SLocation loc, int resource, float anchor_u, float anchor_v)
	{
		return addMark(loc, null, BitmapDescriptorFactory.fromResource(resource), anchor_u, anchor_v);
	}
	@Override
	public int addMark(SLocation loc, String title, int resource, float anchor_u, float anchor_v)
	{
		return addMark(loc, title, BitmapDescriptorFactory.fromResource(resource), anchor_u, anchor_v);
	}
	@Override
	public int addMark(SLocation loc, String title, Bitmap bmp, float anchor_u, float anchor_v)
	{
		return addMark(loc, title, BitmapDescriptorFactory.fromBitmap(bmp), anchor_u, anchor_v);
	}
	/**
	 * All overloads end here or repeat the same steps: the marker is appended to _marks and its
	 * list position is returned as its id.
	 */
	public int addMark(SLocation loc, 
					   String title,
				   	   BitmapDescriptor mark_icon, 
				   	   float anchor_u, float anchor_v)
	{
		//==================================
		// create marker options
		MarkerOptions mark_opts = new MarkerOptions()
						.anchor(anchor_u, anchor_v)
						.position(latlng(loc))
						.title(title)
						.icon(mark_icon);
		
		// add mark to map
		Marker mark = aMap.addMarker(mark_opts);
		_marks.add(mark);
		// The id is an index into _marks, so removeMark shifts every later id down by one; after
		// removing id 0, the mark that had id 2 has id 1.
		return _marks.size()-1;
	}

	@Override
	public int addMark(SLocation loc, Object tag, int mark_type, String mark_text) 
	{
		// mark_type is a hue index here, while the three-argument overload below reads mark_type
		// as a drawable resource id.
		float hue = _hue(mark_type);
		BitmapDescriptor icon;
		if (mark_text == null)
			icon = BitmapDescriptorFactory.defaultMarker(hue);
		else
			icon = BitmapDescriptorFactory.fromBitmap(defaultBitmapWithTitle(mark_text, hue));

		Marker mark = aMap.addMarker(new MarkerOptions()
				.position(latlng(loc))
				.icon(icon)
		);
		// The tag is passed back to OnMarkerClickedListener when this marker is clicked.
		mark.setObject(tag);
		_marks.add(mark);

		return _marks.size() - 1;
	}

	/**
	 * Cached icon for titled marks, loaded on first use; removeAllMarks(boolean) recycles it and
	 * clears the field, so the next call reloads it.
	 */
	private Bitmap _def_mark_bitmap;

	@Override
	public int addMark(SLocation loc, Object tag, int mark_type)
	{
		Marker mark = aMap.addMarker(new MarkerOptions()
			.position(latlng(loc))
			.icon(BitmapDescriptorFactory.fromResource(mark_type))
		);
		mark.setObject(tag);
		_marks.add(mark);
		return _marks.size()-1;
	}

	@Override
	public int addMark(SLocation loc, Object tag, String mark_text)
	{
		Marker mark = aMap.addMarker(new MarkerOptions()
			.position(latlng(loc))
			.icon(BitmapDescriptorFactory.fromBitmap(markBitmapWithTitle(mark_text)))
		);
		mark.setObject(tag);
		_marks.add(mark);
		return _marks.size()-1;
	}

	public Bitmap markBitmapWithTitle(String title)
	{
		// The cached bitmap is never drawn on; each call copies it into a mutable ARGB_8888 bitmap
		// first.
		if (_def_mark_bitmap == null)
			_def_mark_bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_user_poi).getBitmap();

		Bitmap bmp = _def_mark_bitmap.copy(Bitmap.Config.ARGB_8888, true);
		int img_width = bmp.getWidth();
		int img_height = bmp.getHeight();
		// Makes another bitmap of the same size from the copy, and the title is painted onto that
		// one.
		bmp = Bitmap.createBitmap(bmp, 0, 0, img_width, img_height);

		Canvas canvas = new Canvas(bmp);
		//新建paint

		TextPaint paint = new TextPaint();
		//AA效果
		paint.setAntiAlias(true);
		//属性设置
		int sp10 = UI.sp2px(_app_context,10);
		//设置text大小
		paint.setTextSize(sp10);

		//设置颜色（默认黑色）
		paint.setColor(Color.argb(255, 255, 255, 255));

		Rect bounds = new Rect();
		// Measures the title so that it can be centered horizontally; a null title would throw
		// here.
		paint.getTextBounds(title, 0, title.length(), bounds);

		int shadow_off = 2;
		// Centers the text and then shifts it 2 px left, e.g. width 60 and text width 20 give
		// floor(20) - 2 = 18. The baseline is half the height minus 7 (80 px gives 33).
		float x = (float)Math.floor((img_width-bounds.width())/2.0f) - shadow_off;
		canvas.drawText(title, x, img_height/2-7, paint);

		return bmp;
	}

	public Bitmap defaultBitmapWithTitle(String title, float hue)
	{
		// Same steps as markBitmapWithTitle, but it starts from the default marker at the given
		// hue, is not cached, and sets the baseline 3 px above the middle rather than 7.
		Bitmap def_bitmap = BitmapDescriptorFactory.defaultMarker(hue).getBitmap();

		Bitmap bmp = def_bitmap.copy(Bitmap.Config.ARGB_8888, true);
		int img_width = bmp.getWidth();
		int img_height = bmp.getHeight();
		bmp = Bitmap.createBitmap(bmp, 0, 0, img_width, img_height);

		Canvas canvas = new Canvas(bmp);
		//新建paint

		TextPaint paint = new TextPaint();
		//AA效果
		paint.setAntiAlias(true);
		//属性设置
		int sp10 = UI.sp2px(_app_context,10);
		//设置text大小
		paint.setTextSize(sp10);

		//设置颜色（默认黑色）
		paint.setColor(Color.argb(255, 255, 255, 255));

		Rect bounds = new Rect();
		paint.getTextBounds(title, 0, title.length(), bounds);

		int shadow_off = 2;
		float x = (float)Math.floor((img_width-bounds.width())/2.0f) - shadow_off;
		canvas.drawText(title, x, img_height/2-3, paint);

		return bmp;
	}

	@Override
	public void setCenterMark(int resource, float anchor_u, float anchor_v)
	{
		if (_center_mark != null) {
			_center_mark.remove();
		}
		// The new marker starts at the current camera target; onCameraChange and
		// onCameraChangeFinish keep it there afterwards.
		_center_mark = aMap.addMarker(new MarkerOptions()
				.anchor(anchor_u, anchor_v)
				.position(getCenterLatLng())
				.icon(BitmapDescriptorFactory.fromResource(resource)));
	}
	public void setCenterMark(BitmapDescriptor mark_icon, 
				   	  float anchor_u, float anchor_v)
	{
		if (_center_mark != null) {
			_center_mark.remove();
		}
		_center_mark = aMap.addMarker(new MarkerOptions()
				.anchor(anchor_u, anchor_v)
				.position(getCenterLatLng())
				.icon(mark_icon));
	}
	@Override
	public void removeCenterMark()
	{
		if (_center_mark != null) {
			_center_mark.remove();
		}
		// Once this is null, camera changes stop both moving the marker and starting reverse
		// geocoding.
		_center_mark = null;
	}

	public LatLng getCenterLatLng()
	{
		CameraPosition camera = aMap.getCameraPosition();
		return  camera.target;
	}
	@Override
	public SLocation getCenterLocation()
	{
		CameraPosition camera = aMap.getCameraPosition();
		return  new SLocation(camera.target.latitude, camera.target.longitude);
	}
	@Override
	public String getCenterAddress()
	{
		return _center_address;
	}
	@Override
	public SPoi getCenterPoi()
	{
		return _center_poi;
	}

	@Override
	public SLocation getLocation()
	{
		// Returns null until the first successful fix arrives.
		return _last_loc == null ? null 
			: new SLocation(_last_loc.latitude, _last_loc.longitude);
	}

	@Override
	public void onCameraChange(CameraPosition camera) {
		if (_center_mark != null) {
			// Runs while the camera moves, so the center marker stays fixed on screen as the map
			// slides under it.
			_center_mark.setPosition(camera.target);
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition camera) {

		if (_center_mark != null) {
			_center_mark.setPosition(camera.target);
			LatLonPoint llp = new LatLonPoint(camera.target.latitude, camera.target.longitude);
			// Only runs when a center marker exists; it searches within 200 m of the new target,
			// using AMap coordinates, and the answer arrives later in onRegeocodeSearched.
			RegeocodeQuery query = new RegeocodeQuery(llp, 200, GeocodeSearch.AMAP);
			geocoderSearch.getFromLocationAsyn(query);
		}
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// do nothing
	}

	/**
	 * 逆地理编码查询回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 1000 is treated as success; any other code is logged and _center_address keeps its
		// previous value, so getCenterAddress may return an older address or null.
		if (rCode == 1000) {
			// The address is only stored if a center marker still exists when the result arrives.
			if ((result != null)&(_center_mark != null) && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				_center_address = result.getRegeocodeAddress().getFormatAddress();
			}
		}
		else {
			Log.i("LAMI","Failed to get address of center position, rCode = " + rCode);
		}
	}

	@Override
	public void setCenterPosition(SLocation loc)
	{
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(loc.lat(), loc.lng())));
	}

	@Override
	public void setCenterPosition(SLocation loc, float zoomLevel)
	{
		if (loc != null) {
			// Unlike the one-argument overload, a null loc is ignored here instead of being
			// dereferenced.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.lat(), loc.lng()), zoomLevel));
		}
	}

	@Override
	public void removeAllMarks()
	{
		for (Marker mark : _marks) {
			mark.remove();
			// Each marker is both removed and destroyed, then the list is cleared, so all ids from
			// addMark become invalid.
			mark.destroy();
		}
		_marks.clear();

		if (_center_mark != null) {
			_center_mark.remove();
			_center_mark.destroy();
			_center_mark = null;
		}
		// This version always removes the center marker and the POI overlay; the boolean overload
		// below leaves the POI overlay and instead recycles the cached title bitmap.
		removePOIResult();
	}

	@Override
	public void removeMark(int i)
	{
		// Indices out of range are ignored. The marker is removed from the map but not destroyed,
		// unlike in removeAllMarks.
		if (i>=0 && i<_marks.size()) {
			Marker mm = _marks.remove(i);
			mm.remove();
		}
	}

	@Override
	public void removeAllMarks(boolean remove_center_mark)
	{
		for (Marker mark : _marks) {
			mark.remove();
			mark.destroy();
		}
		_marks.clear();

		if (remove_center_mark && _center_mark != null) {
			_center_mark.remove();
			_center_mark.destroy();
			_center_mark = null;
		}

		if (_def_mark_bitmap != null) {
			_def_mark_bitmap.recycle();
			_def_mark_bitmap = null;
		}
	}

	@Override
	public void showPOIResult(List pois)
	{
		// At most one POI overlay is shown at a time; the earlier one is removed before the new
		// one is added and zoomed to fit.
		removePOIResult();
		_poi_result = new PoiOverlay(aMap, pois);
		_poi_result.addToMap();
		_poi_result.zoomToSpan();
	}

	@Override
	public void removePOIResult()
	{
		// Remove previous POI notations
		if (_poi_result != null) {
			_poi_result.removeFromMap();
			_poi_result = null;
		}
	}

	@Override
	public void setOnMarkerClickedListener(OnMarkerClickedListener listener)
	{
		_mark_clicked_listener = listener;
	}

	@Override
	public void showCenterIconWindow(String info, 
									  SLocation loc,
									  int resource)
	{
		//=========================
		// add a marker and show its info window
		Marker mm = aMap.addMarker(new MarkerOptions()
			.anchor(0.5f, 1.0f)
			.position(latlng(loc))
			.icon(BitmapDescriptorFactory.fromResource(resource))
		);
		// This marker is not added to _marks, so removeAllMarks and removeMark never remove it.
		mm.setTitle(info);
        mm.showInfoWindow();
	}

	@Override
	public void showCustomViews(View infoWindowView, View infoContentView)
	{
        //===============================
        // custom info windows
		this.infoWindowView = infoWindowView;
		// These views are handed back by getInfoWindow and getInfoContents; both must contain a
		// TextView with id R.id.title for render to work.
		this.infoContentView = infoContentView;
	}

	@Override
	public View getInfoWindow(Marker mm) {
		// The same view instance is reused for every marker, and render only rewrites its title.
		render(mm, infoWindowView);
		return infoWindowView;
	}

	@Override
	public View getInfoContents(Marker mm) {
		render(mm, infoContentView);
		return infoContentView;
	}
	/**
	 * Writes the marker title into R.id.title in black at size 12, or clears it to an empty string
	 * when the marker has no title.
	 */
	public void render(Marker mm, View pop) {
		String title = mm.getTitle();
		TextView titleUi = ((TextView) pop.findViewById(R.id.title));
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleText.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0,
					titleText.length(), 0);
			titleUi.setTextSize(12.0f);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}
	}

	/**
	 * The circle is not kept in any field here, so none of the remove methods in this class clear
	 * it.
	 */
	@Override
	public void showCenterCircles(SLocation loc, double radius)
	{
		// add a circle
		aMap.addCircle(new CircleOptions()
				.center(new LatLng(loc._lat, loc.lng()))
				.radius(radius)
				.strokeColor(Color.argb(50, 1, 1, 1))
				.fillColor(Color.argb(50, 1, 1, 1))
				.strokeWidth(1));
	}


	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.d("LAMI", "Marker clicked");
		if (_mark_clicked_listener != null) {
			try {
				// The marker's tag from setObject is passed to the listener. An exception thrown
				// by the listener is printed, and the click still counts as handled.
				_mark_clicked_listener.onMarkerClicked(marker.getObject());
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			// Returning true marks the click as consumed, while false lets the map run its default
			// marker handling.
			return true;
		}
		else
			return false;
	}


	////////////////////////////////////////////////////////////////////////
	// Overlay
	private List<OverlayObject> _overlay_objs = new ArrayList<OverlayObject>();

	/**
	 * Overlay objects are tracked so that removeOverlayObject can drop them again after removing
	 * their shapes.
	 */
	OverlayObject addOverlayObject(OverlayObject obj)
	{
		_overlay_objs.add(obj);
		return obj;
	}

	@Override
	public void removeOverlayObject(OverlayObject obj)
	{
		if (obj != null) {
			try {
				// If remove throws, the exception is logged and the object stays in _overlay_objs.
				obj.remove();
				_overlay_objs.remove(obj);
			}
			catch (Exception ex) {
				Log.e("LAMI", "Failed to remove overlay object", ex);
			}
		}
	}

	/**
	 * Groups the polygon and polylines drawn by drawSegments; remove clears both, so a second call
	 * does nothing.
	 */
	static class SegmentObject implements OverlayObject
	{
		Polygon background;

		List<Polyline> lines = new ArrayList<Polyline>();
		public void addLine(Polyline line) {
			lines.add(line);
		}
		@Override
		public void remove() {
			for (Polyline rm : lines) {
				rm.remove();
			}
			lines.clear();
			if (background != null) {
				background.remove();
				background = null;
			}
		}
	}


	/**
	 * Groups the circles drawn by drawCoverage; remove clears the list, so calling it again does
	 * nothing.
	 */
	static class CoverageObject implements OverlayObject
	{
		List<Circle> circles = new ArrayList<Circle>();
		public void addCircle(Circle c) {
			circles.add(c);
		}
		@Override
		public void remove() {
			for (Circle cc : circles) {
				cc.remove();
			}
			circles.clear();
		}
	}

	@Override
	public OverlayObject drawSegments(
		SGeometry.Point[] background, 
		SGeometry.Segment[] segs)
	{
		// A null or empty segment array returns null before anything is drawn, the background
		// included.
		if (segs == null || segs.length <= 0) {
			return null;
		}

		try {
			SegmentObject obj = new SegmentObject();

			// draw background
			PolygonOptions bg_opts = new PolygonOptions()
				.fillColor(Color.argb(40, 1, 1, 1))
				.strokeColor(Color.WHITE)
				.strokeWidth(3);

			// Background points that fail conversion are skipped; a null background array throws
			// here, before any shape is added, and the catch below returns null.
			for (SGeometry.Point pp : background) {
				LatLng ll = point2LatLng(pp);
				if (ll != null) {
					bg_opts.add(ll);
				}
			}
			obj.background = aMap.addPolygon(bg_opts);

			// draw segments
			for (SGeometry.Segment seg : segs) {
				LatLng p1 = point2LatLng(seg.start);
				LatLng p2 = point2LatLng(seg.end);

				// A segment with either endpoint unconvertible is skipped, and the others are
				// still drawn.
				if (p1 == null || p2 == null) {
					continue;
				}
				PolylineOptions opts = new PolylineOptions();
				opts.add(p1, p2);
				opts.color(Color.WHITE).width(2);

				obj.addLine(aMap.addPolyline(opts));
			}

			return addOverlayObject(obj);
		}
		catch (Exception ex) {
			Log.e("LAMI", "Failed to drawSegments", ex);
		}
		return null;
	}


	@Override
	public OverlayObject drawCoverage(List<SGeometry.Point> cells, double radius)
	{
		if (cells == null || cells.size() <= 0) {
			return null;
		}

		try {
			CoverageObject obj = new CoverageObject();
			// One options object is reused for every circle and only its center changes per cell.
			CircleOptions opts = new CircleOptions()
					.radius(radius)
					.strokeColor(0xffff0000)
					.strokeWidth(2);

			for (SGeometry.Point pp : cells) {
				LatLng ll = point2LatLng(pp);
				// Cells whose coordinates fail conversion get no circle.
				if (ll != null) {
					opts.center(ll);
					// add a circle
					obj.addCircle(aMap.addCircle(opts));
				}
			}

			return addOverlayObject(obj);
		}
		catch (Exception ex) {
			Log.e("LAMI", "Failed to draw Circle", ex);
		}
		return null;
	}

	private void _set_camera(LatLngBounds box) {
		// Animates the camera to fit the box into an 800 by 800 pixel area with 50 px padding.
		CameraUpdate camera_update = CameraUpdateFactory
				.newLatLngBounds(box, 800, 800, 50);
		aMap.animateCamera(camera_update);
	}

	/**
	 * Builds the smallest bounds that include every given point.
	 */
	private LatLngBounds _bounds(List<LatLng> latlngs) {
		LatLngBounds.Builder bc = new LatLngBounds.Builder();
		for (LatLng pp : latlngs) {
			bc.include(pp);
		}
		return bc.build();
	}

	public LatLng point2LatLng(SGeometry.Point pp)
	{
		LatLng ll = null;
		try {
			Double lat = Double.valueOf(pp.lat);
			Double lon = Double.valueOf(pp.lon);

			// NaN or infinite coordinates give null, so the drawing methods skip that point.
			if (lat == null ||
				lat.isInfinite() ||
				lat.isNaN() ||
				lon == null ||
				lon.isNaN() ||
				lon.isInfinite()) {
				ll = null;
			} else {
				ll = new LatLng(lat, lon);
			}
		} 
		catch (RuntimeException ex) {
			// Any runtime failure in conversion, such as a null pp, is logged at debug level and
			// gives null instead of throwing.
			Log.d("LAMI", "Failed to save convert latlng " + pp);
			ll = null;
		}
		return ll;
	}

}
