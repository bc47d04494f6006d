/*
 * Collects a comparison entry: area, rental and fee text plus a location. The location comes
 * either from a one-shot device fix or from MapLocationActivity. Both sources write _loc and show
 * it in the positioning label. onOKClicked returns the fields and _loc to the caller only once the
 * label no longer reads its unlocated text, and the back key cancels.
 */
package com.jalledor.lami.components.ui.site;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SLocation;
import com.jalledor.lami.components.ui.UI;
import com.jalledor.lami.components.ui.UIUtils;
import com.jalledor.lami.components.ui.location.LocationAccess;
import com.jalledor.lami.components.ui.map.MapLocationActivity;
import com.jalledor.lami.components.ui.view.ProgressHUD;

public class AddComparisonActivity extends Activity implements LocationAccess.LocationAccessListener{
    private TextView _positioning;
    private EditText _area;
    private EditText _rental;
    private EditText _fee;
    public LocationAccess _loc_access;
    public ProgressHUD _hud;
    boolean _auto_locating = false;
    boolean _user_locating = false;
    public SLocation _loc,_auto_loc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comparison);
        _hud = new ProgressHUD(this);
        _loc_access = new LocationAccess(this);
        _loc_access.setListener(this);
        _positioning = (TextView) findViewById(R.id.asie_isPositioning);
        _area = (EditText) findViewById(R.id.text_area);
        _rental = (EditText) findViewById(R.id.text_rental);
        _fee = (EditText) findViewById(R.id.text_fee);
    }

    public void onGPSLocationClicked(View view){
        if(!_loc_access.isGPSLocationEnabled()) {
            UIUtils.toast(this,"GPS定位未打开");
            return;
        }
        // The HUD and _user_locating are set even when updates were already running, so the next
        // update still reaches the user branch of onLocationUpdated.
        _hud.show("正在定位...");
        _user_locating=true;
        if(! _loc_access.isUpdating() ) {  //如果没有在定位,启动定位
            _loc_access.startUpdatingLocation(3,3000);
        }
    }

    public void onMapLocationClicked(View v){
        UI.showMapLocationUI(this);
    }

    @Override
    protected void onActivityResult(int RequestCode,int ResultCode, Intent data){
        if (RequestCode==UI.RESULT_MAP_LOCATION)
        {
            // A cancelled pick leaves _loc and the label unchanged.
            if (ResultCode==RESULT_OK) {
                _loc= MapLocationActivity.getLocation(data);
                Log.d("LAMI","Map Location "+_loc.toString());
                _positioning.setText("位置:"+_loc.toString());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret=true;
        // Back is consumed here: it sets RESULT_CANCELED, finishes directly and returns true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Only the positioning label decides whether OK succeeds; the three field values and the
     * location go back to the caller.
     */
    public void onOKClicked(View view){
        String areaStr = _area.getText().toString();
        String rentalStr = _rental.getText().toString();
        String feeStr = _fee.getText().toString();
        if(!_positioning.getText().toString().trim().equals("未定位")){
            setResult(RESULT_OK, new Intent().putExtra("area", areaStr).putExtra("rental", rentalStr)
                    .putExtra("fee", feeStr).putExtra("location", _loc.toString()));
            finish();
        }else{
            UI.toast(this, "请定位...");
        }
    }

    @Override
    public void onLocationUpdated(LocationAccess sender) {
        Location loc=sender.getLocation();
        // Updates stop after the first callback, so each press of the GPS button yields at most
        // one fix.
        sender.stopUpdatingLocation();
        _hud.dismiss();
        // A null fix just ends the attempt; the toast appears only for a user request, and
        // _user_locating stays true until a later fix arrives.
        if(loc==null) {
            if(_user_locating) {
                UIUtils.toast(this,"定位失败,请重新尝试定位,或使用地图定位!");
            }
            return;
        }
        boolean from_gps="gps".equals(loc.getProvider());
        // The two flags are checked independently, so one fix can fill both _auto_loc and _loc.
        if(_auto_locating){
            Log.d("LAMI","Get auto locaiton");
            _auto_locating=false;
            _auto_loc=new SLocation(loc.getLatitude(),loc.getLongitude());
        }
        if(_user_locating) {
            _user_locating=false;
            // Only latitude and longitude are kept from the Location.
            _loc=new SLocation(loc.getLatitude(),loc.getLongitude());
            _positioning.setText("位置:"+_loc.toString());

        }
    }
}
