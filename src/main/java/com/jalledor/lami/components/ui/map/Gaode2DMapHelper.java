/*
 * Adapts an AMap 2D map to the MapHelper interface and drives it from one object. One of the
 * onCreateWith entry points must run first, because it stores the map and registers this object as
 * the map's location source and as its camera, marker-click and info-window handler. Location
 * fixes from a polling client are cached as the last position and, when centering was asked for,
 * passed on to the map's location layer. Markers from the addMark overloads live in a list whose
 * indices serve as ids, while a separate center marker follows the camera and starts an
 * asynchronous reverse geocode that fills in the center address and POI. Boundary outlines,
 * segments and coverage circles are grouped into overlay objects that can later be removed
 * together.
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
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polygon;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SLocation;
import com.jalledor.lami.components.data.struct.SPoi;
import com.jalledor.lami.components.ui.UI;

import java.util.ArrayList;
import java.util.List;

public class Gaode2DMapHelper implements MapHelper, 
        AMap.OnCameraChangeListener, LocationSource, AMapLocationListener,
        GeocodeSearch.OnGeocodeSearchListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter {

    /**
     * Application context taken in _initWithMap, used by the location client and for sp-to-px text
     * sizing, so it does not hold on to the activity.
     */
    private Context _app_context;
    private GeocodeSearch geocoderSearch;
    /**
     * Filled only by a successful reverse geocode; setCenterMark treats null as "no address yet"
     * and requests one at once.
     */
    public  String _center_address = null;
    /**
     * Built together with _center_address from the same geocode result, so the two always describe
     * the same lookup.
     */
    private SPoi    _center_poi    = null;
    private AMap aMap;
    private MapView _mapView;
    /**
     * Created lazily by the first startLocation and reused for as long as the client lives.
     */
    public AMapLocationClientOption mLocationOption = null;

    /**
     * A marker's position in this list is the id returned by addMark, so removing one shifts the
     * ids of all later markers down by one.
     */
    public List<Marker> _marks = new ArrayList<>();
    public Marker  _center_mark = null;
    private AMapLocationClient mLocationClient = null;
    /**
     * Last successful fix; stays null until the first fix with error code 0 arrives.
     */
    private LatLng  _last_loc;
    /**
     * Set and cleared by the map through activate and deactivate; fixes reach the map's location
     * layer only while it is non-null.
     */
    private LocationSource.OnLocationChangedListener _map_loc_listener = null;
    private boolean _center_to_loc = false;
    private PoiOverlay _poi_result;
    private OnMarkerClickedListener _mark_clicked_listener;
    /**
     * True when a fragment owns the map; the lifecycle methods then skip forwarding, because the
     * fragment receives those calls itself.
     */
    private boolean _frag_mode = false;
    /**
     * Lazy cache parallel to _label_bitmap_res, allocated in _initWithMap and filled by
     * lableBitmap.
     */
    private Bitmap[] _label_bitmaps;
    /**
     * Nine backgrounds for labelled markers; lableBitmap wraps any index onto this array, and
     * index 0 is the plain user POI icon.
     */
    private int[] _label_bitmap_res = new int[] {
            R.drawable.ic_user_poi,
            R.drawable.ic_map_label_1,
            R.drawable.ic_map_label_2,
            R.drawable.ic_map_label_3,
            R.drawable.ic_map_label_4,
            R.drawable.ic_map_label_5,
            R.drawable.ic_map_label_6,
            R.drawable.ic_map_label_7,
            R.drawable.ic_map_label_8,
    };

    /**
     * Center position copied from the center marker when a reverse geocode succeeds, then attached
     * to _center_poi.
     */
    private SLocation sLocation = null;
    /**
     * Looks the fragment up by id and passes initialized=true, so MapsInitializer is skipped; the
     * fragment must be a SupportMapFragment or the cast in the next overload fails.
     */
    public void onCreateWithMapFragment(FragmentActivity act, Bundle savedInstanceState, int fragid) {
        android.support.v4.app.FragmentManager fm = act.getSupportFragmentManager();
        Fragment frg = fm.findFragmentById(fragid);
        onCreateWithMapFragment(act, savedInstanceState, frg, true);
    }
    /**
     * Fragment mode: MapsInitializer runs only when the caller reports it has not run yet, and a
     * failure there is logged without stopping setup; savedInstanceState is not used on this path.
     */
    public void onCreateWithMapFragment(FragmentActivity act, Bundle savedInstanceState, Fragment frg, boolean initialized) {
        _frag_mode = true;
        if (!initialized) {
            try {
                MapsInitializer.initialize(act);
            } catch (RemoteException e) {
                Log.e("LAMI", "Failed to do MapInitializing", e);
            }
        }
        SupportMapFragment fragment = (SupportMapFragment) frg;
        _initWithMap(fragment.getMap(), act);
    }

    /**
     * The caller attaches the returned fragment and then hands it to onCreateWithMapFragment.
     */
    public Fragment newMapFragment() {
        return SupportMapFragment.newInstance();
    }

    /**
     * View mode: onCreate has to be forwarded to the MapView before getMap is called, and the
     * later lifecycle calls are forwarded by onResume, onPause, onSaveInstanceState and onDestroy.
     */
    public void onCreateWithMapView(Activity act, Bundle savedInstanceState, int viewid) {
        _frag_mode = false;
        _mapView = (MapView)act.findViewById(viewid);
        _mapView.onCreate(savedInstanceState);
        _initWithMap(_mapView.getMap(), act);
    }

    /**
     * Shared setup for both modes; it must run before any other method, since they all dereference
     * aMap. Registering this object as location source makes the map call activate, and enabling
     * the my-location layer is what brings that about.
     */
    public void _initWithMap(AMap map, Context cxt) {
        aMap = map;
        _label_bitmaps = new Bitmap[_label_bitmap_res.length];
        _app_context = cxt.getApplicationContext();
        aMap.setLocationSource(this);
        UiSettings settings = aMap.getUiSettings();
        settings.setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        // without a style the location layer drops every fix
        aMap.setMyLocationStyle(new MyLocationStyle());

        // Reverse geocoding is asynchronous; results come back through onRegeocodeSearched on this
        // object.
        geocoderSearch = new GeocodeSearch(cxt);
        geocoderSearch.setOnGeocodeSearchListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }

    @Override
    public void onResume() {
        // Only view mode forwards lifecycle calls, and only once a MapView exists.
        if (!_frag_mode && _mapView != null) {
            _mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (!_frag_mode && _mapView != null) {
            _mapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (!_frag_mode && _mapView != null) {
            _mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        // Markers are cleared in both modes before the view is destroyed, so no list entry refers
        // to a destroyed map.
        removeAllMarks();
        if (!_frag_mode && _mapView != null) {
            _mapView.onDestroy();
        }
    }

    @Override
    public void startLocation(boolean center) {
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(_app_context);
            mLocationClient.setLocationListener(this);
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setNeedAddress(false);
            mLocationOption.setOnceLocation(false);
            mLocationOption.setWifiActiveScan(true);
            mLocationOption.setMockEnable(true);
            mLocationOption.setInterval(2000);
            mLocationClient.setLocationOption(mLocationOption);
        }
        // Set before startLocation so that the first fix already sees the new value.
        _center_to_loc = center;
        mLocationClient.startLocation();
    }

    @Override
    public void stopLocation() {
        // The client is destroyed and dropped, so the next startLocation builds a new one with the
        // same options.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        _map_loc_listener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        _map_loc_listener = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                _last_loc = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                if (_map_loc_listener != null && _center_to_loc) {
                    _map_loc_listener.onLocationChanged(aMapLocation);
                }
            } else {
                Log.i("LAMI", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * changeLatLng moves the center and keeps the current zoom; a null location leaves the camera
     * as it is.
     */
    @Override public void setCenterPosition(SLocation loc) {
        if (loc != null) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(loc.lat(), loc.lng())));
        }
    }

    /**
     * Same as above, but also sets the zoom level to v.
     */
    @Override public void setCenterPosition(SLocation loc, float v) {
        if (loc != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.lat(), loc.lng()), v));
        }
    }

    /**
     * The default anchor (0.5, 1.0) places the bottom middle of the icon on the location, as for a
     * pin tip.
     */
    @Override public int addMark(SLocation loc, int resource) {
        return addMark(loc, resource, 0.5f, 1.0f);
    }
    @Override public int addMark(SLocation loc, int resource, float anchor_u, float anchor_v) {
        return addMark(loc, null, resource, anchor_u, anchor_v);
    }
    @Override public int addMark(SLocation loc, String title, int resource, float anchor_u, float anchor_v) {
        return addMark(loc, title, BitmapDescriptorFactory.fromResource(resource), anchor_u, anchor_v);
    }
    @Override public int addMark(SLocation loc, String title, Bitmap bmp, float anchor_u, float anchor_v) {
        return addMark(loc, title, BitmapDescriptorFactory.fromBitmap(bmp), anchor_u, anchor_v);
    }
    /**
     * Common end of the icon-based overloads. The id is the new list index, so the third marker
     * added after a clear gets 2; loc must not be null, because latlng dereferences it.
     */
    public int addMark(SLocation loc, String title, BitmapDescriptor icon, float anchor_u, float anchor_v) {
        Marker m = aMap.addMarker(new MarkerOptions()
                .anchor(anchor_u, anchor_v)
                .position(latlng(loc))
                .title(title)
                .icon(icon));
        _marks.add(m);
        return _marks.size() - 1;
    }

    /**
     * The tag is stored on the marker and handed to the click listener; the icon is the label
     * drawn over the background that colorindex picks through lableBitmap.
     */
    @Override public int addMark(SLocation loc, Object tag, int colorindex, String label) {
        Marker m = aMap.addMarker(new MarkerOptions()
                .position(latlng(loc))
                .icon(BitmapDescriptorFactory.fromBitmap(markBitmapWithTitle(label, colorindex))));
        m.setObject(tag);
        _marks.add(m);
        return _marks.size() - 1;
    }

    /**
     * Labelled marker drawn on the default user POI icon, with the tag kept for click callbacks.
     */
    @Override public int addMark(SLocation loc, Object tag, String label) {
        Marker m = aMap.addMarker(new MarkerOptions()
                .position(latlng(loc))
                .icon(BitmapDescriptorFactory.fromBitmap(markBitmapWithTitle(label))));
        m.setObject(tag);
        _marks.add(m);
        return _marks.size() - 1;
    }

    /**
     * Loaded once by markBitmapWithTitle and released by removeAllMarks(boolean), after which the
     * next call loads it again.
     */
    private Bitmap _def_mark_bitmap;
    /**
     * The cached icon is copied as a mutable ARGB_8888 bitmap so Canvas can draw on it without
     * changing the cache. The white 10sp text is centered by x = floor((w - textWidth) / 2): for w
     * = 60 and a 21 px text, x = 19 and the text is drawn at 17. The title must not be null, since
     * its length is read.
     */
    public Bitmap markBitmapWithTitle(String title) {
        if (_def_mark_bitmap == null)
            _def_mark_bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_user_poi).getBitmap();
        Bitmap bitmap = _def_mark_bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h);
        Canvas canvas = new Canvas(bitmap);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true); //指定是否使用抗锯齿
        textPaint.setTextSize(UI.sp2px(_app_context, 10f)); //设置字体大小
        textPaint.setColor(Color.argb(255, 255, 255, 255)); //设置画笔颜色
        Rect textBounds = new android.graphics.Rect();
        textPaint.getTextBounds(title, 0, title.length(), textBounds);
        float x = (float) Math.floor((w - textBounds.width())/2.0f);
        canvas.drawText(title, x - 2, h/2 - 7, textPaint);
        return bitmap;
    }

    /**
     * Same layout on the library's default marker tinted by hue (for example from _hue), but with
     * grey text and a baseline at h/2 - 3; nothing is cached, so each call fetches a new default
     * marker.
     */
    public Bitmap defaultBitmapWithTitle(String title, float hue) {
        Bitmap defmark = BitmapDescriptorFactory.defaultMarker(hue).getBitmap();
        Bitmap bitmap = defmark.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h);
        Canvas canvas = new Canvas(bitmap);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true); //指定是否使用抗锯齿
        textPaint.setTextSize(UI.sp2px(_app_context, 10f)); //设置字体大小
        textPaint.setColor(Color.argb(255, 92, 92, 92)); //设置画笔颜色
        Rect textBounds = new android.graphics.Rect();
        textPaint.getTextBounds(title, 0, title.length(), textBounds);
        float x = (float) Math.floor((w - textBounds.width())/2.0f);
        canvas.drawText(title, x - 2, h/2 - 3, textPaint);
        return bitmap;
    }

    /**
     * Same layout as markBitmapWithTitle(String), drawn over the background that lableBitmap picks
     * for index.
     */
    private Bitmap markBitmapWithTitle(String title, int index) {
        Bitmap bitmap = lableBitmap(index).copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h);
        Canvas canvas = new Canvas(bitmap);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true); //指定是否使用抗锯齿
        textPaint.setTextSize(UI.sp2px(_app_context, 10f)); //设置字体大小
        textPaint.setColor(Color.argb(255, 255, 255, 255)); //设置画笔颜色
        Rect textBounds = new android.graphics.Rect();
        textPaint.getTextBounds(title, 0, title.length(), textBounds);
        float x = (float) Math.floor((w - textBounds.width())/2.0f);
        canvas.drawText(title, x - 2, h/2 - 7, textPaint);
        return bitmap;
    }

    /**
     * Negative indices map to 0 and all others wrap modulo the nine resources, so 9 gives 0 and 10
     * gives 1. Each bitmap is decoded on first use and kept in _label_bitmaps afterwards.
     */
    private Bitmap lableBitmap(int i) {
        if (i < 0)
            i = 0;
        else
            i = i % _label_bitmap_res.length;
        Bitmap bmp = _label_bitmaps[i];
        if (bmp == null) {
            bmp = BitmapDescriptorFactory.fromResource(_label_bitmap_res[i]).getBitmap();
            _label_bitmaps[i] = bmp;
        }
        return bmp;
    }

    /**
     * index % 10 selects one of ten library hues, so 13 gives green. For a negative index Java's
     * remainder is negative, for example -3, no case matches, and the initial 0 is returned.
     */
    public static float _hue(int index) {
        float hue = 0;
        switch (index % 10) {
            case  0: hue = BitmapDescriptorFactory.HUE_RED; break;
            case  1: hue = BitmapDescriptorFactory.HUE_ORANGE; break;
            case  2: hue = BitmapDescriptorFactory.HUE_YELLOW; break;
            case  3: hue = BitmapDescriptorFactory.HUE_GREEN; break;
            case  4: hue = BitmapDescriptorFactory.HUE_CYAN; break;
            case  5: hue = BitmapDescriptorFactory.HUE_AZURE; break;
            case  6: hue = BitmapDescriptorFactory.HUE_BLUE; break;
            case  7: hue = BitmapDescriptorFactory.HUE_VIOLET; break;
            case  8: hue = BitmapDescriptorFactory.HUE_MAGENTA; break;
            case  9: hue = BitmapDescriptorFactory.HUE_ROSE; break;
        }
        return hue;
    }

    /**
     * Marker with a resource icon and the library's default anchor; the tag is returned to the
     * click listener.
     */
    @Override public int addMark(SLocation loc, Object tag, int resource) {
        Marker m = aMap.addMarker(new MarkerOptions()
                .position(latlng(loc))
                .icon(BitmapDescriptorFactory.fromResource(resource)));
        m.setObject(tag);
        _marks.add(m);
        return _marks.size() - 1;
    }
    /**
     * Replaces any earlier center marker with a new one at the current camera target. When no
     * address is known yet, onCameraChangeFinish is called directly, so geocoding starts now
     * rather than after the next camera move.
     */
    @Override public void setCenterMark(int id, float anchor_u, float anchor_v) {
        if (_center_mark != null)
            _center_mark.remove();
        _center_mark = aMap.addMarker(new MarkerOptions()
                .anchor(anchor_u, anchor_v)
                .position(getCenterLatLng())
                .icon(BitmapDescriptorFactory.fromResource(id)));
        if (_center_address == null) {
            onCameraChangeFinish(aMap.getCameraPosition());
        }
    }

    /**
     * Same as the resource-id version, but with an icon already prepared by the caller.
     */
    public void setCenterMark(BitmapDescriptor icon, float anchor_u, float anchor_v) {
        if (_center_mark != null)
            _center_mark.remove();
        _center_mark = aMap.addMarker(new MarkerOptions()
                .anchor(anchor_u, anchor_v)
                .position(getCenterLatLng())
                .icon(icon));
        if (_center_address == null) {
            onCameraChangeFinish(aMap.getCameraPosition());
        }
    }

    /**
     * Only the marker goes away; the last center address and POI stay readable.
     */
    @Override public void removeCenterMark() {
        if (_center_mark != null)
            _center_mark.remove();
        _center_mark = null;
    }

    /**
     * Camera target, that is the point shown at screen center, not the user's position.
     */
    public LatLng getCenterLatLng() {
        return aMap.getCameraPosition().target;
    }

    @Override public SLocation getCenterLocation() {
        LatLng pos = aMap.getCameraPosition().target;
        return new SLocation(pos.latitude, pos.longitude);
    }

    @Override
    public String getCenterAddress() {
        return _center_address;
    }

    @Override
    public SPoi getCenterPoi() {
        return _center_poi;
    }

    /**
     * Built from the last good fix; null before one arrives.
     */
    @Override public SLocation getLocation() {
        return _last_loc == null ? null : new SLocation(_last_loc.latitude, _last_loc.longitude);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (_center_mark != null)
            _center_mark.setPosition(cameraPosition.target);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (_center_mark != null) {
            _center_mark.setPosition(cameraPosition.target);
            RegeocodeQuery query = new RegeocodeQuery(
                    new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude), 200, GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(query);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null & _center_mark != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                RegeocodeAddress address = result.getRegeocodeAddress();
                _center_address = address.getFormatAddress();
                sLocation = new com.jalledor.lami.components.data.struct.SLocation();
                sLocation.setLatitude(_center_mark.getPosition().latitude);
                sLocation.setLongitude(_center_mark.getPosition().longitude);
                _center_poi = new com.jalledor.lami.components.data.struct.SPoi();
                _center_poi.setLocation(sLocation);
                _center_poi.setAddress(address.getFormatAddress(),
                        address.getProvince(), address.getCity(), address.getDistrict());
            }
        } else {
            Log.i("LAMI", "Failed to get address of center position, rCode = " + rCode);
        }
    }

    /**
     * loc must not be null; there is no check here.
     */
    static public LatLng latlng(SLocation loc) {
        return new LatLng(loc.lat(), loc.lng());
    }

    /**
     * Removes and destroys every list marker and the center marker. Ids restart at 0 because the
     * list is emptied, while the POI overlay, circles and overlay objects stay on the map.
     */
    @Override public void removeAllMarks() {
        for (Marker m : _marks) {
            m.remove();
            m.destroy();
        }
        _marks.clear();
        if(_center_mark!=null) {
            _center_mark.remove();
            _center_mark.destroy();
            _center_mark = null;
        }
        aMap.postInvalidate();
    }

    /**
     * Ids after i shift down by one: with three markers, removing id 1 makes the old id 2 into id
     * 1. An out-of-range index is ignored, but the POI overlay is cleared in every case.
     */
    @Override public void removeMark(int i) {
        if (i >= 0 && i < _marks.size()) {
            Marker m = _marks.remove(i);
            m.remove();
            aMap.postInvalidate();
        }
        removePOIResult();
    }

    /**
     * Like removeAllMarks(), but the center marker survives when can_remove_center is false. The
     * cached default icon is also recycled; markers already drawn used copies of it, so they keep
     * their bitmaps.
     */
    @Override public void removeAllMarks(boolean can_remove_center) {
        for (Marker m : _marks) {
            m.remove();
            m.destroy();
        }
        _marks.clear();

        if(can_remove_center && _center_mark!=null) {
            _center_mark.remove();
            _center_mark.destroy();
            _center_mark = null;
        }
        if (_def_mark_bitmap != null) {
            _def_mark_bitmap.recycle();
            _def_mark_bitmap = null;
        }
        aMap.postInvalidate();
    }

    /**
     * Any previous POI overlay is removed first. The list must hold PoiItem elements, because the
     * cast is unchecked, and the camera is zoomed to fit all of them.
     */
    @Override public void showPOIResult(List arr) {
        removePOIResult();
        _poi_result = new PoiOverlay(aMap, (List<com.amap.api.services.core.PoiItem>)arr);
        _poi_result.addToMap();
        _poi_result.zoomToSpan();
    }

    @Override
    public void removePOIResult() {
        if (_poi_result != null) {
            _poi_result.removeFromMap();
            _poi_result = null;
        }
    }

    /**
     * With a listener set, every marker click is consumed and the listener gets the marker's tag.
     */
    @Override public void setOnMarkerClickedListener(OnMarkerClickedListener listener) {
        _mark_clicked_listener = listener;
    }

    /**
     * The marker is not added to _marks, so neither removeMark nor removeAllMarks takes it off the
     * map.
     */
    @Override
    public void showCenterIconWindow(String info, SLocation loc, int resource) {
        Marker m = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 1.0f)
                .position(latlng(loc))
                .icon(BitmapDescriptorFactory.fromResource(resource)));
        m.setTitle(info);
        m.showInfoWindow();
    }

    /**
     * Supplied by showCustomViews and reused for every marker; each must contain a TextView with
     * id title.
     */
    private View infoWindowView, infoContentView;
    @Override
    public void showCustomViews(View infoWindowView, View infoContentView) {
        // Must be called before any info window opens, because render looks up the title view
        // inside these views.
        this.infoWindowView = infoWindowView;
        this.infoContentView = infoContentView;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = infoWindowView;
        render(marker, infoWindow);
        return infoWindow;
    }
    @Override
    public View getInfoContents(Marker marker) {
        View infoContent = infoContentView;
        render(marker, infoContent);
        return infoContent;
    }

    /**
     * A non-null title is shown in black at 12sp; a null title leaves the text empty, so an old
     * title never lingers on the shared view.
     */
    public void render(Marker marker, View view) {
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            titleText.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")),0,titleText.length(),0);
            titleUi.setTextSize(12);
            titleUi.setText(titleText);
        } else {
            titleUi.setText("");
        }
    }

    @Override
    public void showCenterCircles(SLocation center, double radius) {
        aMap.addCircle(new CircleOptions().center(new LatLng(center._lat, center.lng()))
                .radius(radius)
                .strokeColor(Color.argb(50, 1, 1, 1))
                .fillColor(Color.argb(50, 1, 126, 178))
                .strokeWidth(1));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.d("LAMI", "Marker clicked");
        if (_mark_clicked_listener != null) {
            try {
                _mark_clicked_listener.onMarkerClicked(marker.getObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Holds each object returned by drawSegments and drawCoverage until removeOverlayObject is
     * called.
     */
    private List<OverlayObject> _overlay_objs = new ArrayList<>();
    OverlayObject addOverlayObject(OverlayObject oo) {
        _overlay_objs.add(oo);
        return oo;
    }

    @Override
    public void removeOverlayObject(OverlayObject o) {
        if (o != null)
            try {
                o.remove();
                aMap.postInvalidate();
                _overlay_objs.remove(o);
            } catch (Exception e) {
                Log.e("LAMI", "Failed to remove overlay object", e);
            }
    }

    @Override
    public OverlayObject drawSegments(SGeometry.Point[] background, SGeometry.Segment[] segments) {
        OverlayObject ret = null;
        try {
            if (segments != null && segments.length > 0) {
                SegmentObject obj = new SegmentObject();
                // 画边界
                PolygonOptions bgPolygonOpt = new PolygonOptions();
                bgPolygonOpt.fillColor(Color.argb(128, 255, 255, 255))
                    .strokeColor(Color.BLUE).strokeWidth(3);
                for(SGeometry.Point p: background){
                    LatLng loc = point2LatLng(p);
                    if(loc != null){
                        bgPolygonOpt.add(loc);
                    }
                }
                obj.background = aMap.addPolygon(bgPolygonOpt);
                // 画线
                for (SGeometry.Segment seg : segments) {
                    LatLng p1 = point2LatLng(seg.start);
                    LatLng p2 = point2LatLng(seg.end);
                    if (p1 != null && p2 != null) {
                        PolylineOptions lineOptions = new PolylineOptions();
                        lineOptions.add(p1, p2);
                        lineOptions.color(Color.BLUE).width(3);
                        obj.addLine(aMap.addPolyline(lineOptions));
                    }
                }
                // Fits the outline with 50 px of padding, so the camera animates to show the
                // whole boundary; an outline with no points leaves the camera where it is.
                if (!bgPolygonOpt.getPoints().isEmpty()) {
                    _set_camera(_bounds(bgPolygonOpt.getPoints()));
                }
                // Registered only after every shape has been drawn, so a failure part-way through
                // leaves nothing in _overlay_objs.
                ret = addOverlayObject(obj);
            }
        } catch (Exception e) {
            Log.e("LAMI", "Failed to drawSegments", e);
        }
        return ret;
    }

    @Override
    public OverlayObject drawCoverage(List<SGeometry.Point> points, double radius) {
        OverlayObject ret = null;
        if  (points != null && points.size() > 0) {
            try {
                CoverageObject obj = new CoverageObject();
                CircleOptions opt = new CircleOptions();
                opt.radius(radius).strokeColor(Color.RED).strokeWidth(3).fillColor(Color.argb(128, 255, 255, 255));
                for(SGeometry.Point p: points){
                    LatLng loc = point2LatLng(p);
                    if(loc != null){
                        opt.center(loc);
                        obj.addCircle(aMap.addCircle(opt));
                    }
                }
                ret = addOverlayObject(obj);
            } catch (Exception e) {
                Log.e("LAMI", "Failed to draw Circle", e);
            }
        }
        return ret;
    }

    /**
     * The bounds are given with a fixed 800 by 800 map size and 50 padding.
     */
    private void _set_camera(LatLngBounds lb) {
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(lb, 800, 800, 50));
    }

    /**
     * The builder grows to cover each point; callers make sure the list is not empty before
     * building.
     */
    private LatLngBounds _bounds(List<LatLng> points) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng pt : points) {
            builder.include(pt);
        }
        return builder.build();
    }

    /**
     * Returns null when a coordinate is null or SGeometry.isValidLatlng rejects the pair; a
     * runtime exception, such as from a null p, is logged and also gives null.
     */
    public LatLng point2LatLng(SGeometry.Point p) {
        LatLng r = null;
        try {
            Double lat = p.lat;
            Double lon = p.lon;
            if(lat != null && lon != null && SGeometry.isValidLatlng(lat, lon)){
                r = new LatLng(lat, lon);
            }
        }catch (RuntimeException e){
            Log.d("LAMI", "Failed to save convert latlng " + p);
        }
        return r;
    }

    /**
     * Groups the circles drawn by one drawCoverage call; remove empties the list, so a second call
     * does nothing.
     */
    static class CoverageObject implements OverlayObject {

        List<Circle> circles = new ArrayList<>();

        public void addCircle(Circle c) {
            this.circles.add(c);
        }

        @Override
        public void remove() {
            for (Circle c : circles)
                c.remove();
            circles.clear();
        }
    }

    /**
     * Outline polygon plus segment lines from one drawSegments call; remove takes both off the map
     * and empties the line list.
     */
    static class SegmentObject implements OverlayObject {
        Polygon background;
        List<Polyline> lines = new ArrayList<>();

        public void addLine(Polyline line) {
            this.lines.add(line);
        }

        @Override
        public void remove() {
            if (background != null) {
                background.remove();
            }
            for (Polyline p : lines)
                p.remove();
            lines.clear();
        }
    }
}
