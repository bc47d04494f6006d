/*
 * Shows the detail screen for one mall, building on BaseInfoActivity, which supplies the call
 * helper, the photo list with its adapter, and the map helper. On creation it reads the "ID" extra
 * and requests the mall info, which fills the text fields, photos and map. When logged in, it also
 * requests collect and report status with type "2", which moves the kepp and report tags from "0"
 * to "1". show() branches on those tags the same way the location screen does, but sends type "2"
 * in the collect, purchase and report-page calls, and any return from another activity refetches
 * the status.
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
import com.jalledor.lami.components.data.service.MallInfo;
import com.jalledor.lami.components.data.struct.SLocation;
import com.jalledor.lami.components.ui.UI;

import java.util.Arrays;
import java.util.List;

public class PortalInfoActivity extends BaseInfoActivity{
    @BindView(R.id.bc_area)
    public TextView bc_area;//面积
    @BindView(R.id.bc_address)
    public TextView bc_address;//物业地址
    @BindView(R.id.bc_rent_month)
    public TextView bc_rent_month;//物业租金每月

    @BindView(R.id.bc_consumer)
    public TextView bc_consumer;//消费者描述
    @BindView(R.id.bc_bhri)
    public TextView bc_bhri;//商业健康指数
    @BindView(R.id.bc_shops_volume)
    public TextView bc_shops_volume;//商店数

    @BindView(R.id.bc_business_area)
    public TextView bc_business_area;//商圈
    @BindView(R.id.bc_layout)
    public TextView bc_layout;//布局
    @BindView(R.id.bc_maturity)
    public TextView bc_maturity;//成熟度

    @BindView(R.id.bc_has_supermarket)
    public TextView bc_has_supermarket;//是否有超市
    @BindView(R.id.bc_park)
    public TextView bc_park;//停车位
    @BindView(R.id.bc_repast_number)
    public TextView bc_repast_number;//饮食

    @BindView(R.id.bc_shop_number)//购物
    public TextView bc_shop_number;
    @BindView(R.id.bc_supermarket_name)//超市名
    public TextView bc_supermarket_name;
    @BindView(R.id.bc_park_number)//停车位数量
    public TextView bc_park_number;
    @BindView(R.id.bc_recreation_number)//娱乐
    public TextView bc_recreation_number;
    @BindView(R.id.bc_has_cinema)//是否有影院
    public TextView bc_has_cinema;

    @BindView(R.id.report)
    public Button report;//报告按钮
    @BindView(R.id.kepp)
    public Button kepp;//收藏按钮
    private String ID;
    private Spanned content;//弹出框内容
    private LAMIResponse puresponse;//获取收藏和报告状态返回的结果
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // this screen's views in place.
        setContentView(R.layout.activity_portal_info);
        super.onCreate(savedInstanceState);
        //先将按键tag设为0
        report.setTag("0");
        kepp.setTag("0");
        ID = getIntent().getStringExtra("ID");

        // On failure or an empty body showUI is skipped, and the photos, fields and map stay as
        // they started.
        _chelper.start( G.service().mallInfo(ID),"请稍等...",new CallHelper.CallListener<MallInfo>() {
            @Override
            public void onResponse(MallInfo response, boolean successful) {
                if (successful) {
                    if (response != null) {
                        showUI(response);
                    }
                }
            }
        });

        //如果登录了就获取收藏和报告的状态
        if (G.agent().hasLoggedIn()) {
            getKeppAndReportInfo();
        }
    }

    /**
     * 处理UI的响应事件
     */
    public void show(View view) {
        // A "1" tag on kepp only shows a toast, and a "1" tag on report opens the report page with
        // type 2. A "0" or other tag leads to the collect request or the purchase dialog only when
        // logged in; otherwise it shows a login prompt.
        switch (view.getId()) {
            case R.id.kepp:
                if (kepp.getTag().toString().equals("1")) {
                    UI.toast(this, "亲,已经收藏过了...");
                } else if (kepp.getTag().toString().equals("0") && G.agent().hasLoggedIn()) {
                    kepp();
                } else {
                    UI.toast(this, "请先登录...");
                }
                break;
            case R.id.report:
                if (String.valueOf(report.getTag()).equals("1")) {
                    UI.showReportPage(this,ID,2);
                } else if (!String.valueOf(report.getTag()).equals("1") && G.agent().hasLoggedIn()) {
                    buy();//付费

                } else {
                    UI.toast(this, "请先登录");
                }
                break;
        }
    }

    /**
     * 收藏按钮响应事件
     */
    private void kepp() {
        // With ID "42" this gives {"mall":[{"mall_id":"42", "method":1}]}, which has the same
        // shape as the location request but under the "mall" key.
        String jsondata = "{\"mall\":[{\"mall_id\":\"" + ID + "\", \"method\":1}]}";
        _chelper.start(G.service().keepChange(G.agent().getUserID(), jsondata), "收藏中...", new CallHelper.CallListener<LAMIResponse>() {
            @Override
            public void onResponse(LAMIResponse response, boolean successful) {
                // As on the store screen, only a successful call with resultcode 1 counts.
                if (successful && response != null && response.resultcode == LAMIResponse.CODE_SUCCESS) {
                    kepp.setText("已收藏");
                    kepp.setTag("1");
                    kepp.setBackgroundColor(Color.parseColor("#3FA0E4"));
                } else {
                    UI.toast(PortalInfoActivity.this, "收藏失败...");
                }
            }
        });
    }

    /**
     * 报告按钮响应事件
     */
    private void buy() {
        // content is rebuilt only when a status answer is stored, and otherwise keeps its last
        // value.
        if(puresponse != null)
            content = UI.message(puresponse.store_type, puresponse.report_num);
        UI.ask(this, "报告信息",content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The body lists this single ID, e.g. {"ids":[{"id":"42"}]}, sent with type "2"
                // after the user confirms the dialog.
                _chelper.start(G.service().buy("{\"ids\":[{\"id\":\"" + ID + "\"}]}", G.agent().getUserID(), G.agent().getAgentID(), "2"), "购买中...", new CallHelper.CallListener<LAMIResponse>() {
                    @Override
                    public void onResponse(LAMIResponse response, boolean successful) {
                        // Success sets the tag so later clicks open the report directly, and then
                        // opens the report page right away.
                        if (response.resultcode == 1) {
                            UI.toast(PortalInfoActivity.this, "购买成功");
                            report.setTag("1");//用来判断是否有报告
                            UI.showReportPage2(PortalInfoActivity.this, ID,2);
                            report.setBackgroundColor(Color.parseColor("#3FA0E4"));
                            setResult(RESULT_OK);//告诉父activity这次操作成功了
                        } else {
                            UI.toast(PortalInfoActivity.this, "购买失败");
                        }

                    }
                });
            }
        }, null);
    }

    /**
     * 获取报告和收藏的状态,
     */
    private void getKeppAndReportInfo() {
        // Passes null as the text argument, unlike the other calls. A "0" in either field leaves
        // that button as it is, so tags only ever move from "0" to "1" here.
        _chelper.start(G.service().kepp(ID, G.agent().getUserID(), G.agent().getAgentID(), "2"), null, new CallHelper.CallListener<LAMIResponse>() {
            @Override
            public void onResponse(LAMIResponse response, boolean successful) {
                if (successful) {
                    if (response.resultcode == 1) {
                        puresponse = response;
                        if (!response.keep_status.equals("0")) {//如果不为0就是已经收藏;
                            kepp.setText("已收藏");
                            kepp.setTag("1");
                            kepp.setBackgroundColor(Color.parseColor("#3FA0E4"));
                        }
                        if (!response.report_show.equals("0")) {//"0"为加锁,不用理其它的都是已经领取报告了
                            report.setText("查看报告");
                            report.setTag("1");
                            report.setBackgroundColor(Color.parseColor("#3FA0E4"));
                        }
                    }
                }
            }
        });
    }

    /**
     * 从其它页面返回后刷新收藏和报告的状态
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This runs for any request and result code, so the collect and report buttons are
        // refreshed after every return to this screen.
        super.onActivityResult(requestCode, resultCode, data);
        getKeppAndReportInfo();
    }

    /**
     * 显示UI
     */
    public void showUI(MallInfo response) {
        //通过MallInfo显示UI
        //图片
        List<String> list = Arrays.asList(response.mall_photo_total.trim().split(","));
        for (int i = 0; i < list.size(); i++) {
            photos.add(list.get(i).trim());
        }
        photosAdapter.notifyDataSetChanged();

        //第一层
        bc_area.setText(response.mall_size);//面积
        bc_address.setText(response.location_address.trim());//物业地址
        bc_rent_month.setText(response.mall_rent_fee_sqm);//每月租金
        //第二层
        bc_consumer.setText(response.mall_seg_consumer);//消费者
        bc_bhri.setText(response.mall_seg_comment);//健康指数
        bc_shops_volume.setText(response.mall_seg_store_count);
        //第三层
        bc_business_area.setText(response.city_name+"  "+response.district_name);//商圈
        bc_layout.setText(response.mall_seg_distribution);//布局
        bc_maturity.setText(response.mall_seg_maturity);//成熟度
       //第四层
        bc_has_supermarket.setText(response.have_super_market);//是否有超市
        bc_park.setText(response.mall_park);//车位数量
        bc_repast_number.setText(response.food_count);//餐饮数量
        //第五成
        bc_shop_number.setText(response.buy_count);//购物数量
        bc_supermarket_name.setText(response.super_market_name);//超市名
        bc_park_number.setText(response.mall_park_num);//停车位数量
        bc_recreation_number.setText(response.leisure_count);//娱乐数量
        bc_has_cinema.setText(response.have_cinema);//是否有影院
        //中心点周围有颜色的圆
        SLocation loc = SLocation.fromString(response.location_geo_lat, response.location_geo_lon);
        _map_helper.showCenterIconWindow(response.city_name + "  " + response.location_address, loc, R.drawable.ic_map_label_2);
        _map_helper.setCenterPosition(loc, 17.0F);
        _map_helper.showCenterCircles(loc, 100.0);
    }
}
