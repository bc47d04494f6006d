/*
 * First-run screen where the user picks a role, a city and, for some roles, a trade and sub-trade
 * before entering the app. onCreate loads the city and trade selectors from G.ws(), wires the
 * spinner and trade grid to them, and reports device details to the server. show records the role
 * in user_type. doNext checks the choices against that role and writes them to the agent's
 * preferences. callStartIndustry then sends them to the server and opens HomeActivity once a
 * response arrives.
 */
package com.jalledor.lami.components.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.service.LAMIResponse;
import com.jalledor.lami.components.data.struct.UserPreference;
import com.jalledor.lami.components.data.struct.SingleSelector;
import com.jalledor.lami.components.data.struct.TradeSelector;
import com.jalledor.lami.components.external.AliPushHelper;
import com.jalledor.lami.components.shared.AndroidUtils;
import com.jalledor.lami.components.ui.adapter.OptionButtonAdapter;
import com.jalledor.lami.components.ui.view.OptionLayoutHelper;

public class FirstUseActivity extends AppCompatActivity {

    private Button setUpShop;
    private Button brandMerchant;
    private Button rentOut;
    private TradeSelector tradeSelector;
    private SingleSelector citySelector;
    private SingleSelector trades;
    private Spinner spinner;
    private String cityName;
    /**
     * Null until a role button is pressed, and doNext refuses to continue while it is null.
     */
    private String user_type;
    public static boolean flag = false;
    public static String byClickingCityName;
    private LinearLayout showGridView;
    CallHelper _chelper = new CallHelper(this);
     /**
      * Filled from the agent ID in onCreate and sent as the app identifier by callStartIndustry.
      */
     String appUUID = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first_use);

        appUUID = G.agent().getAgentID();
        citySelector = G.ws().getCityList();
        // 缺省选择第一个城市
        citySelector.selectWithIndex(0);
        tradeSelector = G.ws().getTradeSelector();
        trades = tradeSelector.getTrades();
        spinner = (Spinner) findViewById(R.id.spinner1);
        showGridView = (LinearLayout) findViewById(R.id.showGridView);
        setUpShop = (Button) this.findViewById(R.id.setUpShop);
        brandMerchant = (Button) this.findViewById(R.id.brandMerchant);
        rentOut = (Button) this.findViewById(R.id.rentOut);
        // Must run after spinner and citySelector are assigned, because it reads both.
        showSpinner();
        // Final because the trade adapter below captures it to rebuild the sub-trade grid.
        final GridView featureView = (GridView) this.findViewById(R.id.panel_feature);
        GridView tradeview = (GridView) this.findViewById(R.id.panel_trade);

        //设置行业
        tradeview.setAdapter(new OptionButtonAdapter(this, trades, false) {
            @Override
            protected void onOptionSelected(int index, boolean canceled) {
                // Each trade pick selects that trade by code and then rebuilds the sub-trade grid
                // from tradeSelector.getFeatures(), so the grid reflects the selector's state
                // after the pick.
                tradeSelector.selectTrade(trades.getCode(index));
                featureView.setAdapter(new OptionButtonAdapter(FirstUseActivity.this, tradeSelector.getFeatures(), false));
            }
        });

        // Runs on every creation of the activity, including recreation after a configuration
        // change.
        callStart();
    }

    private void showSpinner() {
        // The adapter lists names in the selector's order, so a spinner position can be passed
        // straight to selectWithIndex.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.view_spinner_item, citySelector.getArrayOfNames());
        spinner.setAdapter(arrayAdapter);
        // 给Spinner绑定监听事件
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinnerView, View view, int postion, long id) {
                Spinner spinner = (Spinner) spinnerView;
                // doNext and callStartIndustry read the city from citySelector, not from cityName.
                cityName = (String) spinner.getItemAtPosition(postion);
                citySelector.selectWithIndex(postion);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Checks the role first, then the trade, then the sub-trade. The owner role with no trade
     * saves only role and city. With a trade picked, the owner role takes the last branch and
     * still skips the trade fields.
     */
    public void doNext(View v) {

        if (user_type == null) {
            UI.toast(this, "请选择身份");

        } else if(!tradeSelector.getTrades().isSelected()) {
            // JOIN_TYPE_OWNER may skip the trade, so only the role and city are saved for it.
            if(UserPreference.JOIN_TYPE_OWNER.equals(user_type)){
                G.agent().pref().setCity(citySelector.getSelectedObject());
                G.agent().pref().setUserJoinType(user_type);
                G.agent().saveAgent();
                callStartIndustry();
            }else {
                UI.toast(this, "请选择行业");
            }
        }else {

            G.agent().pref().setUserJoinType(user_type);
            G.agent().pref().setCity(citySelector.getSelectedObject());
            // For the other roles the trade is written to prefs before the sub-trade check, so a
            // missing sub-trade returns with the trade already set but not saved by saveAgent.
            if(!UserPreference.JOIN_TYPE_OWNER.equals(user_type)){
                G.agent().pref().setSuperStoreType(tradeSelector.getTrades().getSelectedObject());
                SingleSelector feature = tradeSelector.getFeatures();
                if (feature != null && feature.isSelected()) {
                    G.agent().pref().setStoreType(feature.getSelectedObject());
                } else {
                    UI.toast(this, "请选择子类行业");
                    return;
                }
            }

            // Preferences must be written before callStartIndustry, which reads the join type and
            // trade codes back from them.
            G.agent().saveAgent();
            callStartIndustry();
        }
    }

    /**
     * Handles the three role buttons by view ID: the chosen button is highlighted, the other two
     * are reset, and user_type is set. The owner role hides the trade panel, since doNext never
     * stores a trade for it.
     */
    public void show(View v) {

        int i = v.getId();
        if (i == R.id.setUpShop) {
            showGridView.setVisibility(View.VISIBLE);
            OptionLayoutHelper.setSelected(setUpShop);
            OptionLayoutHelper.setNormal(brandMerchant);
            OptionLayoutHelper.setNormal(rentOut);
            user_type = UserPreference.JOIN_TYPE_STORE;

        } else if (i == R.id.brandMerchant) {
            showGridView.setVisibility(View.VISIBLE);
            OptionLayoutHelper.setSelected(brandMerchant);
            OptionLayoutHelper.setNormal(setUpShop);
            OptionLayoutHelper.setNormal(rentOut);
            user_type = UserPreference.JOIN_TYPE_DEPUTY;

        } else if (i == R.id.rentOut) {
            showGridView.setVisibility(View.GONE);
            OptionLayoutHelper.setSelected(rentOut);
            OptionLayoutHelper.setNormal(setUpShop);
            OptionLayoutHelper.setNormal(brandMerchant);
            user_type = UserPreference.JOIN_TYPE_OWNER;
        }
    }

    public void callStartIndustry() {
        // The city comes from the selector, while the join type and trade codes come from
        // preferences. For the owner role, the trade codes are whatever the preferences already
        // held.
        String cityID = citySelector.getSelectedCode();
        String userJoinType = G.agent().pref().getUserJoinType();
        String superStoreTypeCode = G.agent().pref().getSuperStoreTypeCode();
        String storeTypeCode =G.agent().pref().getStoreTypeCode();
        _chelper.start(G.service().storeinfo(userJoinType,appUUID,cityID,superStoreTypeCode,storeTypeCode),
                "",new CallHelper.CallListener<LAMIResponse>() {
                    @Override
                    public void onResponse(LAMIResponse e, boolean successful) {
                        // Opens HomeActivity and closes this screen whether or not the call
                        // succeeded.
                        UI.show(FirstUseActivity.this, HomeActivity.class);
                        finish();
                    }
                });
    }

    public void callStart(){

        // Sends the OS version, device model, agent ID, channel, stored device ID and push device
        // ID, which is null when no push service exists. No listener is passed, so the result is
        // not handled.
        _chelper.start(G.service().phoneinfo(
                AndroidUtils.getSystemVersion(),
                AndroidUtils.getSystemModel(),
                G.agent().getAgentID(),
                G.props().CHANNEL,
                G.pref().getDeviceID(),
                AliPushHelper.getDeviceId()),
                null,
                null);
    }
}
