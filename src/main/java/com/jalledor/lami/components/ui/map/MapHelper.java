/*
 * Declares the map operations the UI codes against, with no implementation here: lifecycle hooks,
 * markers, a center mark and position, points of interest, device location and drawn overlays.
 * MapLocationActivity gets one from G.newMapHelperInstance and creates a fragment with
 * newMapFragment. It adds that fragment to its layout, then calls onCreateWithMapFragment,
 * setCenterMark and startLocation(true), and later calls stopLocation and onDestroy.
 */
package com.jalledor.lami.components.ui.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalledor.lami.components.data.struct.SLocation;
import com.jalledor.lami.components.data.struct.SPoi;

import java.util.List;

public interface MapHelper {
    Fragment newMapFragment();
    void onCreateWithMapView(Activity context, Bundle savedInstanceState,int mapview);
    void onCreateWithMapFragment(FragmentActivity context, Bundle savedInstanceState,Fragment map_frag,boolean remember_last_loction);
    void onCreateWithMapFragment(FragmentActivity context, Bundle savedInstanceState,int put_map_frag_at_palceholder_id);
    void onSaveInstanceState(Bundle outState);
    void onResume();
    void onPause();
    void onDestroy();
    void showCustomViews(View infoWindowView,View infoContentView);
    void setOnMarkerClickedListener(OnMarkerClickedListener listener);

    /**
     * Each addMark overload returns an int, the same type removeMark takes to remove one mark.
     */
    int addMark(SLocation loc, String popupwindow_title, int iconId, float iconAnchorX, float iconAnchorY);
    int addMark(SLocation loc, String popupwindow_title, Bitmap bitmap, float iconAnchorX, float iconAnchorY);
    int addMark(SLocation loc, int iconId);
    int addMark(SLocation loc, int iconId, float iconAnchorX, float iconAnchorY);
    int addMark(SLocation loc, Object tag, int iconId);
    int addMark(SLocation loc, Object tag, int iconId, String title);
    int addMark(SLocation loc, Object tag, String title);
    void removeMark(int id);
    /**
     * removeAllMarks(boolean) takes a flag for whether the center mark is removed as well.
     */
    void removeAllMarks();
    void removeAllMarks(boolean remove_center_mark);
    void setCenterMark(int iconId,float iconAnchorX,float iconAnchorY);
    void removeCenterMark();
    void setCenterPosition(SLocation loc,float zoom);
    void setCenterPosition(SLocation loc);
    void showCenterIconWindow(String title,SLocation loc, int iconId);
    SLocation getCenterLocation();
    String getCenterAddress();
    SPoi getCenterPoi();
    void removePOIResult();
    void showPOIResult(List pois);
    void startLocation(boolean once);
    void stopLocation();
    SLocation getLocation();
    void showCenterCircles(SLocation loc, double radius);   //显示中心圆
    /**
     * Both draw methods return an OverlayObject, which can be removed through its own remove or
     * through removeOverlayObject.
     */
    OverlayObject drawCoverage(List<SGeometry.Point> coverage_draw_points, double density);
    OverlayObject drawSegments(SGeometry.Point points[],SGeometry.Segment[] segs) ;


    void removeOverlayObject(OverlayObject obj);


}
