/*
 * Lets the user pick a location on a map and returns it to the caller. onCreate builds the map
 * through a MapHelper, pins a center mark and asks for the device location once. A click on back
 * or sure stops location, sets the result and finishes. The chosen center travels as the string
 * extra map_loc, written by onClick and parsed back by getLocation.
 */
package com.jalledor.lami.components.ui.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SLocation;
import com.jalledor.lami.components.ui.UIUtils;

public class MapLocationActivity extends FragmentActivity implements View.OnClickListener{
    private MapHelper _map_helper;
    private TextView _back;
    private Button   _sure;

    /**
     * Reads the map_loc extra that onClick writes with SLocation.toString, and returns null when
     * that extra is absent.
     */
    public static SLocation getLocation(Intent intent) {
        SLocation loc=null;
        String str=intent.getStringExtra("map_loc");
        if(str!=null)
            loc=SLocation.fromString(str);
        return loc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location);
        _back=(TextView)findViewById(R.id.aml_back);
        _sure=(Button)findViewById(R.id.aml_sure);
        _back.setOnClickListener(this);
        _sure.setOnClickListener(this);
        _map_helper= G.newMapHelperInstance();
        Fragment frag_map=_map_helper.newMapFragment();
        UIUtils.addFragment(this,R.id.panel_fragments,frag_map);
        // The fragment is added to the layout before the helper is set up with it; false is passed
        // for remembering the last location.
        _map_helper.onCreateWithMapFragment(this,savedInstanceState,frag_map,false);
        _map_helper.setCenterMark(R.drawable.ic_add_location,0.5f,1.0f);
        _map_helper.startLocation(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back or any other way out stops the location as the buttons do.
        _map_helper.stopLocation();
        _map_helper.onDestroy();
    }

    @Override
    public void onClick(View view) {
        _map_helper.stopLocation();
        // Any other view id still finishes, without setting a result.
        int id=view.getId();
        if(id==R.id.aml_back)
            setResult(RESULT_CANCELED);
        else if(id==R.id.aml_sure) {
            SLocation _sLoction=_map_helper.getCenterLocation();
            Intent intent=new Intent();
            intent.putExtra("map_loc",_sLoction.toString());
            setResult(RESULT_OK,intent);
        }
        finish();
    }
}
