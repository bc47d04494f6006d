/*
 * Shows one store listing. It reads the listing ID from the launching intent, loads the details
 * and fills the bound text views, the inherited photo list and the map, and for a logged-in user
 * it loads the save and report status to update two buttons. Every button click goes through
 * show(), which treats the "0"/"1" tags on the kepp and report buttons as state and picks between
 * saving, buying a report, opening a report, calling the contact, or asking the user to log in or
 * register. All server calls go through the inherited _chelper. showUI fills tel and owner,
 * getKeppAndReportInfo fills puresponse for buy() to read, and returning from any started activity
 * reloads the status.
 */
package com.jalledor.lami.components.ui.site;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.service.LAMIResponse;
import com.jalledor.lami.components.data.service.StoreInfo;
import com.jalledor.lami.components.data.struct.SLocation;
import com.jalledor.lami.components.ui.UI;

import java.util.Arrays;
import java.util.List;

public class StoreInfoActivity extends BaseInfoActivity {
	/**
	 * Listing ID from the intent extra "ID". It is sent in every server call and passed to the
	 * report pages.
	 */
	private String ID;
	@BindView(R.id.pu_area) public TextView pu_area;
	@BindView(R.id.pu_deadline) public TextView pu_deadline;
	@BindView(R.id.pu_approve) public TextView pu_approve;
	@BindView(R.id.pu_rent_month) public TextView pu_rent_month;
	@BindView(R.id.pu_transfer_fee) public TextView pu_transfer_fee;
	@BindView(R.id.pu_unit_rent) public TextView pu_unit_rent;
	@BindView(R.id.pu_state) public TextView pu_state;
	@BindView(R.id.pu_lease_type) public TextView pu_lease_type;
	@BindView(R.id.pu_lessor) public TextView pu_lessor;
	@BindView(R.id.pu_payment) public TextView pu_payment;
	@BindView(R.id.pu_industry) public TextView pu_industry;
	@BindView(R.id.pu_business_district) public TextView pu_business_district;
	@BindView(R.id.pu_address) public TextView pu_address;
	@BindView(R.id.pu_length) public TextView pu_length;
	@BindView(R.id.pu_width) public TextView pu_width;
	@BindView(R.id.pu_visible_width) public TextView pu_visible_width;
	@BindView(R.id.pu_shangshui) public TextView pu_shangshui;
	@BindView(R.id.pu_xiashui) public TextView pu_xiashui;
	@BindView(R.id.pu_normal_electric) public TextView pu_normal_electric;
	@BindView(R.id.pu_flue) public TextView pu_flue;
	@BindView(R.id.pu_pipe) public TextView pu_pipe;
	@BindView(R.id.pu_canned_gas) public TextView pu_canned_gas;
	@BindView(R.id.pu_parking_space) public TextView pu_parking_space;
	@BindView(R.id.pu_blowOff_line) public TextView pu_blowOff_line;
	@BindView(R.id.pu_outside) public TextView pu_outside;
	@BindView(R.id.pu_fire) public TextView pu_fire;
	@BindView(R.id.pu_floor) public TextView pu_floor;
	/**
	 * Save button. Its tag is "0" until the listing is saved and "1" after, and show() branches on
	 * that tag.
	 */
	@BindView(R.id.kepp) public Button kepp;
	/**
	 * Its tag follows the same "0"/"1" rule. "1" means the report can be opened, and show() then
	 * opens it instead of buying.
	 */
	@BindView(R.id.report) public Button report;//查看报告
	@BindView(R.id.relation) public Button relation;
	/**
	 * Contact phone and name, both set by showUI. owner starts as an empty string, so it holds a
	 * string before loading.
	 */
	private String tel;
	private String owner="";
	private Spanned content;
	/**
	 * Last successful status answer from getKeppAndReportInfo. buy() builds its dialog text from
	 * this answer's store_type and report_num, and leaves that step out while it is still null.
	 */
	private LAMIResponse puresponse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the bound buttons are used right after that
		// call.
		setContentView(R.layout.activity_store_info);
		super.onCreate(savedInstanceState);
		ID=this.getIntent().getStringExtra("ID");
		// Both buttons start in the "0" state. The status answer may raise either one to "1".
		kepp.setTag("0");
		report.setTag("0");

		// The details load shows a waiting text. A failed or null answer leaves the views as they
		// are in the layout.
		this._chelper.start(G.service().storeInfo(ID),
		"请稍等...", new CallHelper.CallListener<StoreInfo>() {
			@Override
			public void onResponse(StoreInfo response, boolean successful) {
				if (successful && response!=null)
				{
					showUI(response);
				}
			}
		});

		// Status is loaded only for a logged-in user, because the call sends the user and agent
		// IDs.
		if (G.agent().hasLoggedIn())
		{
			this.getKeppAndReportInfo();
		}
	}

	public void getKeppAndReportInfo()
	{
		// With result code 1, a keep_status or report_show other than "0" marks that button as
		// done, setting its text, tag "1" and highlight color. Any other code leaves both buttons
		// unchanged.
		this._chelper.start(G.service().kepp(ID, G.agent().getUserID(), G.agent().getAgentID(), "1"),
				null, new CallHelper.CallListener<LAMIResponse>() {
			@Override
			public void onResponse(LAMIResponse response, boolean successful) {
				if (successful && response.resultcode == 1) {
					puresponse=response;
					if (!response.keep_status.equals("0")) {
						kepp.setText("已收藏");
						kepp.setTag("1");
						kepp.setBackgroundColor(Color.parseColor("#3FA0E4"));
					}

					if (!response.report_show.equals("0")) {
						report.setText("查看报告");
						report.setTag("1");
						report.setBackgroundColor(Color.parseColor("#3FA0E4"));
					}
				}
			}
		});
	}

	/**
	 * Reloads the status after any started activity returns, such as the report page, so the
	 * buttons pick up a save or purchase made there.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getKeppAndReportInfo();
	}

	/**
	 * Click handler for all three buttons. For kepp, tag "1" only shows a toast, and tag "0" with
	 * a login saves the listing. Every other case, including tag "0" while logged out, asks the
	 * user to log in or register. Report follows the same order but opens the report page on "1"
	 * and buys otherwise.
	 */
	public void show(View view) {
		int id=view.getId();
		if  (R.id.kepp== id) {
			if(kepp.getTag().toString().equals("1")){
				UI.toast(this, "亲,已经收藏过了...");
			}else if(kepp.getTag().toString().equals("0") && G.agent().hasLoggedIn()){
				kepp();
			}else{
				askLoginOrRegister();
			}
		}
		else if(R.id.report== id){
			if(String.valueOf(report.getTag()).equals("1")){
				UI.showReportPage(this,ID,1);
			}else if(!String.valueOf(report.getTag()).equals("1") && G.agent().hasLoggedIn()){
				buy();
			}else{
				askLoginOrRegister();
			}
		}else if(R.id.relation== id){
			// tel comes from showUI, so it stays null until the store info has loaded.
			if(tel==null ||tel.trim().trim().equals("")){
				UI.toast(this,"对不起,没有找到联系人号码...");
			}else{
				UI.ask(this, "拨打联系人： "+owner+"  电话", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UI.call(StoreInfoActivity.this, tel);
					}
				}, null);
			}


		}

	}

	/**
	 * Sends a one-item save request. For ID "42" the body is {"pu":[{"pu_id":"42", "method":1}]}.
	 * A failure shows a toast and leaves the tag at "0", so the user can retry.
	 */
	private void kepp(){

		String jsondata="{\"pu\":[{\"pu_id\":\""+ID+"\", \"method\":1}]}";
		this._chelper.start(G.service().keepChange(G.agent().getUserID(),jsondata),"收藏中...", new CallHelper.CallListener<LAMIResponse>() {
			@Override
			public void onResponse(LAMIResponse response,boolean successful) {
				// Only a successful call with CODE_SUCCESS counts as success.
				if (successful && response != null && response.resultcode==LAMIResponse.CODE_SUCCESS) {
					kepp.setText("已收藏");
					kepp.setTag("1");
					kepp.setBackgroundColor(Color.parseColor("#3FA0E4"));
				}else {
					UI.toast(StoreInfoActivity.this,"收藏失败...");
				}
			}
		});

	}

	/**
	 * Shows a confirm dialog with the report text and buys only when the user confirms. The text
	 * comes from puresponse, so before that answer arrives content keeps its last value, which is
	 * null at first.
	 */
	private void buy(){
		if (puresponse != null) {
			content=UI.message(puresponse.store_type, puresponse.report_num);
		}
		UI.ask(this, "报告信息", content, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The body lists this one ID, e.g. {"ids":[{"id":"42"}]}. On result code 1 the
				// report tag becomes "1" so the next click opens the report, the report page
				// opens, and RESULT_OK tells the calling activity that something changed.
				_chelper.start(G.service().buy("{\"ids\":[{\"id\":\"" + ID + "\"}]}", G.agent().getUserID(), G.agent().getAgentID(), "1"), "购买中...",
						new CallHelper.CallListener<LAMIResponse>() {
							@Override
							public void onResponse(LAMIResponse response, boolean successful) {
								if (response.resultcode == 1) {
									UI.toast(StoreInfoActivity.this, "购买成功");
									StoreInfoActivity.this.report.setTag("1");
									UI.showReportPage2(StoreInfoActivity.this, ID, 1);
									StoreInfoActivity.this.setResult(RESULT_OK);
									report.setBackgroundColor(Color.parseColor("#3FA0E4"));
								} else {
									UI.toast(StoreInfoActivity.this, "购买失败");
								}
							}
						});
			}
		}, null);

	}

	/**
	 * Two-choice dialog: the first listener opens the login screen, the second opens registration.
	 */
	private void askLoginOrRegister(){
		UI.ask(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UI.showLogin(StoreInfoActivity.this);
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UI.showRegister(StoreInfoActivity.this);
			}
		});
	}


	/**
	 * Called from the details listener in onCreate. It also stores tel and owner, so the contact
	 * dialog only works once this has run.
	 */
	public void showUI(StoreInfo response) {
		this.tel=response.pu_owner_tel;
		this.owner=response.pu_owner;

		// pu_photo_total is a comma list, and both the whole string and each part are trimmed. For
		// example, " a.jpg, b.jpg " gives "a.jpg" and "b.jpg". Photos are appended to the
		// inherited list rather than replacing it, and then the adapter is told to redraw.
		List<String> list = Arrays.asList(response.pu_photo_total.trim().split(","));
		for(int i=0;i<list.size();i++){
			this.photos.add(list.get(i).trim());
		}

		this.photosAdapter.notifyDataSetChanged();

		pu_area.setText(response.pu_size);
		// Deadline and transfer fee fall back to a fixed text when they are null or blank. The
		// other fields are shown as received.
		pu_deadline.setText((response.pu_rend_time!=null && !response.pu_rend_time.trim().equals(""))?response.pu_rend_time:"面议");
		pu_approve.setText(response.pu_auth_status);
		pu_rent_month.setText(response.pu_rent_fee_month);
		pu_transfer_fee.setText((response.pu_tranfer_fee!=null && !response.pu_tranfer_fee.trim().equals(""))?response.pu_tranfer_fee:"面议");
		pu_unit_rent.setText(response.pu_rent_fee_sqm);
		pu_state.setText(response.pu_status);
		pu_lease_type.setText(response.pu_type);
		pu_lessor.setText(response.submit_type);
		pu_payment.setText(response.pu_pay_type);
		// Industry is always shown empty; nothing from the answer is used for it.
		pu_industry.setText("");
		pu_business_district.setText(response.city_name+"  "+response.district_name+"  "+response.trade_area_name);
		pu_address.setText(response.city_name+response.location_address);
		pu_length.setText(response.pu_size_length);
		pu_width.setText(response.pu_size_width);
		pu_visible_width.setText(response.pu_width_visual);
		pu_shangshui.setText(response.pu_device_water_in);
		pu_xiashui.setText(response.pu_device_water_out);

		pu_normal_electric.setText(response.pu_device_eletric);
		pu_flue.setText(response.pu_device_stack);
		pu_pipe.setText(response.pu_device_gas_pipeline);
		pu_canned_gas.setText(response.pu_device_gas_pot);

		pu_parking_space.setText(response.pu_park);
		pu_blowOff_line.setText(response.pu_device_unloading);
		pu_outside.setText(response.pu_out_take);
		pu_fire.setText(response.pu_device_open_fire);
		pu_floor.setText(response.mall_floor);

		// Centers the map on the listing's coordinates at zoom 17. It shows a label with city and
		// address and draws circles of radius 100 around that point.
		SLocation loc=SLocation.fromString(response.location_geo_lat, response.location_geo_lon);
		this._map_helper.showCenterIconWindow(response.city_name+"  "+response.location_address, loc, R.drawable.ic_map_label_2);
		this._map_helper.setCenterPosition(loc, 17f);
		this._map_helper.showCenterCircles(loc, 100);
	}
}
