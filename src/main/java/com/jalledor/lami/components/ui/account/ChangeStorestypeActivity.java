/*
 * user_type holds the join type currently chosen on screen, and updateUserType is the only place
 * that sets it while restyling the three type buttons. onCreate restores the saved type, trade and
 * sub-trade from G.agent().pref() into the shared TradeSelector and fills the trade and feature
 * grids. onOKClicked writes the choice into the preferences and saves the agent, then sends the
 * same values to the service through callChangeIndustry. The choice is saved locally before the
 * network call, so a failed call still leaves the new values stored.
 */
package com.jalledor.lami.components.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.service.LAMIResponse;
import com.jalledor.lami.components.data.struct.SingleSelector;
import com.jalledor.lami.components.data.struct.TradeSelector;
import com.jalledor.lami.components.data.struct.UserPreference;
import com.jalledor.lami.components.ui.UI;
import com.jalledor.lami.components.ui.adapter.OptionButtonAdapter;
import com.jalledor.lami.components.ui.view.OptionLayoutHelper;

/**
 * Screen for choosing the user join type (UserPreference.JOIN_TYPE_*) and, except for
 * JOIN_TYPE_OWNER, a trade and a sub-trade (feature). The choice is saved to the agent
 * preferences and then sent to the service.
 */
public class ChangeStorestypeActivity extends Activity {
    private CallHelper _chelper;
    @BindView(R.id.setUpShop)
    Button setUpShop;
    @BindView(R.id.brandMerchant)
    Button brandMerchant;
    @BindView(R.id.rentOut)
    Button rentOut;
    @BindView(R.id.showGridView)
    LinearLayout showGridView;
    /**
     * Stays null until updateUserType runs. A saved type matching none of the three constants is
     * still stored here but selects no button, and onOKClicked then treats it like a trade-based
     * type.
     */
    private String user_type;
    /**
     * Shared state: what getFeatures returns depends on the last selectTrade call, which is why
     * every trade change is followed by rebuilding the feature grid.
     */
    private TradeSelector tradeSelector;

    public ChangeStorestypeActivity() {
        _chelper = new CallHelper(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_storestype);
        ButterKnife.bind(this);
        // The tags carry the type codes that onUserTypeClicked passes to updateUserType.
        setUpShop.setTag(UserPreference.JOIN_TYPE_STORE);
        brandMerchant.setTag(UserPreference.JOIN_TYPE_DEPUTY);
        rentOut.setTag(UserPreference.JOIN_TYPE_OWNER);
        tradeSelector = G.ws().getTradeSelector();
        // Has to run before the owner check below, because that check reads the user_type this
        // call sets.
        updateUserType(G.agent().pref().getUserJoinType());
        final GridView featureView = (GridView) findViewById(R.id.panel_feature);
        final GridView tradeview = (GridView) findViewById(R.id.panel_trade);
        final SingleSelector trades = tradeSelector.getTrades();
        // JOIN_TYPE_OWNER has no trade, so the saved selection is not restored for it and the
        // feature grid gets no adapter until a trade is tapped.
        if (!UserPreference.JOIN_TYPE_OWNER.equals(user_type)) {
            trades.selectWithCode(G.agent().pref().getSuperStoreTypeCode());
            // Selecting the restored trade in tradeSelector makes getFeatures return that trade's
            // sub-trades before they are restored.
            tradeSelector.selectTrade(trades.getSelectedCode());
            SingleSelector features = tradeSelector.getFeatures();
            // The saved sub-trade is restored only when its code is non-null; otherwise the
            // features list keeps whatever selection it already had.
            if (G.agent().pref().getStoreTypeCode() != null)
                features.selectWithCode(G.agent().pref().getStoreTypeCode());
            featureView.setAdapter(new OptionButtonAdapter(this, features, false));
        }
        // The trade grid is always given an adapter, even for JOIN_TYPE_OWNER, whose panel is
        // hidden. Tapping a trade swaps in a new feature adapter built from the tapped trade's
        // features, and the canceled flag is not checked.
        tradeview.setAdapter(new OptionButtonAdapter(this, trades, false) {
            @Override
            protected void onOptionSelected(int index, boolean canceled) {
                tradeSelector.selectTrade(trades.getCode(index));
                featureView.setAdapter(new OptionButtonAdapter(ChangeStorestypeActivity.this, tradeSelector.getFeatures(), false));
            }
        });
        Intent intent = getIntent();
        // The caller decides through the "showWarning" extra whether to warn that changing the
        // industry clears existing reports; the alert only informs and does not block.
        if (intent.getBooleanExtra("showWarning", false)) {
            UI.alert(this, "改变行业后, 您的报告会被清除 - 您需要重新运行所有报告!", null);
        }
    }

    @OnClick(R.id.btn_ok)
    public void onOKClicked(View v) {
        // JOIN_TYPE_OWNER skips both trade checks and clears the stored types instead.
        if (!UserPreference.JOIN_TYPE_OWNER.equals(user_type) && !tradeSelector.getTrades().isSelected()) {
            UI.toast(this, "请选择行业");
            return;
        }
        if (UserPreference.JOIN_TYPE_OWNER.equals(user_type)) {
            G.agent().pref().clearStoreTypes();
        } else {
            SingleSelector feature = tradeSelector.getFeatures();
            // Rejects the case where getFeatures returns null as well as an empty selection, so
            // setStoreType is never called without a chosen sub-trade.
            if (feature == null || !feature.isSelected()) {
                UI.toast(this, "请选择子类行业");
                return;
            }
            G.agent().pref().setStoreType(feature.getSelectedObject());
            G.agent().pref().setSuperStoreType(tradeSelector.getTrades().getSelectedObject());
        }
        // The preferences are saved by saveAgent before the service call, so the local change
        // stays even if callChangeIndustry fails.
        G.agent().pref().setUserJoinType(user_type);
        G.agent().saveAgent();
        callChangeIndustry(G.agent().getUserID(), G.agent().pref());
    }

    @OnClick({R.id.setUpShop, R.id.brandMerchant, R.id.rentOut})
    public void onUserTypeClicked(View v) {
        // The tag set in onCreate carries the type code, so this one handler serves all three
        // buttons.
        updateUserType((String) v.getTag());
    }

    /**
     * Each known type highlights its own button and shows or hides the trade panel. An
     * unrecognised type changes only user_type and leaves the buttons and panel as they were.
     */
    public void updateUserType(String type) {
        user_type = type;
        if (UserPreference.JOIN_TYPE_STORE.equals(type)) {
            showGridView.setVisibility(View.VISIBLE);
            OptionLayoutHelper.setSelected(setUpShop);
            OptionLayoutHelper.setNormal(brandMerchant);
            OptionLayoutHelper.setNormal(rentOut);
        } else if (UserPreference.JOIN_TYPE_DEPUTY.equals(type)) {
            showGridView.setVisibility(View.VISIBLE);
            OptionLayoutHelper.setSelected(brandMerchant);
            OptionLayoutHelper.setNormal(setUpShop);
            OptionLayoutHelper.setNormal(rentOut);
        } else if (UserPreference.JOIN_TYPE_OWNER.equals(type)) {
            showGridView.setVisibility(View.GONE);
            OptionLayoutHelper.setSelected(rentOut);
            OptionLayoutHelper.setNormal(setUpShop);
            OptionLayoutHelper.setNormal(brandMerchant);
        }
    }

    /**
     * The codes are read back from the preferences just written, so the server gets exactly what
     * was saved locally.
     */
    private void callChangeIndustry(String userid, UserPreference pref) {
        _chelper.start(
                G.service().changeindustry(userid, pref.getSuperStoreTypeCode(),pref.getStoreTypeCode(),pref.getUserJoinType()),
                "", new CallHelper.CallListener<LAMIResponse>() {
                    @Override
                    public void onResponse(LAMIResponse response, boolean successful) {
                        // Any failure, including a null response or a server-side rejection, shows
                        // the same network toast and keeps the screen open for a retry.
                        if (successful && response != null && response.isSuccessful()) {
                            finish();
                        } else {
                            UI.toast(ChangeStorestypeActivity.this,"网络异常,请稍后再尝试。");
                        }
                    }
                }
        );
    }
}
