/*
 * Shows a map centred on the saved city location and draws a fixed set of line segments on it.
 * search removes that overlay again.
 */
package com.jalledor.lami.components.ui.site;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.ui.UIUtils;
import com.jalledor.lami.components.ui.map.MapHelper;
import com.jalledor.lami.components.ui.map.OverlayObject;
import com.jalledor.lami.components.ui.map.SGeometry;

/**
 * Desc: 竞争分析
 * 
 */
public class CompetitionAnalysisActivity extends FragmentActivity {

	// 覆盖物
	private OverlayObject _draw_obj;
	private MapHelper _map_helper;
	// 线段集合
	private SGeometry.Segment[] segments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Six fixed segments, each given as two string coordinate pairs. Several share endpoints,
		// so together they form one connected figure.
		segments = new SGeometry.Segment[] {
				new SGeometry.Segment("31.2354410626", "121.4661803158",
						"31.2293262784", "121.4779003090"),
				new SGeometry.Segment("31.2293262784", "121.4779003090",
						"31.2380360000", "121.4965050000"),
				new SGeometry.Segment("31.2456495019", "121.4849892757",
						"31.2380360000", "121.4965050000"),
				new SGeometry.Segment("31.2380360000", "121.4965050000",
						"31.2209875548", "121.4873743608"),
				new SGeometry.Segment("31.2209875548", "121.4873743608",
						"31.2132012841", "121.4896867045"),
				new SGeometry.Segment("31.2209875548", "121.4873743608",
						"31.2293262784", "121.4779003090") };

		// Empty point array passed to drawSegments together with the segments.
		SGeometry.Point[] bgs = new SGeometry.Point[] {};
		// The layout must be set before the map fragment is added into R.id.panel_fragments.
		setContentView(R.layout.activity_competition_analysis);
		
		_map_helper = G.newMapHelperInstance();
		Fragment frag_map = _map_helper.newMapFragment();
		UIUtils.addFragment(this, R.id.panel_fragments, frag_map);
		
		_map_helper.onCreateWithMapFragment(this, savedInstanceState, frag_map, false);
		_map_helper.startLocation(false);
		_map_helper.setCenterPosition(G.agent().pref().getCityLocation());
		// Kept so search can remove exactly this overlay.
		_draw_obj = _map_helper.drawSegments(bgs, segments);
	}

	public void search(View view) {
		// When drawSegments returned null, search does nothing.
		if (_draw_obj != null) {
			_map_helper.removeOverlayObject(_draw_obj);
		}

	}
}
