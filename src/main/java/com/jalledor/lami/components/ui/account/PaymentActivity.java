/*
 * Loads "payment/payment.json" through the service, parses it into a PaymentSelector and shows
 * either its expiry message or two grids. The first grid lists payment types and the second lists
 * the options of the selected type. doPayment checks that a type and an option are chosen and
 * prompts the user otherwise. startPayment runs the Alipay PayTask on a worker thread and posts
 * the result map to mHandler, which shows a toast on the main thread based on resultStatus.
 */
package com.jalledor.lami.components.ui.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.struct.PaymentSelector;
import com.jalledor.lami.components.ui.UIUtils;
import com.jalledor.lami.components.ui.adapter.OptionButtonAdapter;

import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class PaymentActivity extends Activity {

    /**
     * Message code shared by the payment thread and mHandler so the handler can recognise payment
     * results.
     */
    private static final int SDK_PAY_FLAG = 1;

    private CallHelper _chelper;
    /**
     * Stays null until the JSON reply is parsed, which is why showPayments and doPayment check it
     * first.
     */
    private PaymentSelector _selector;

    @BindView(R.id.panel_types)
    GridView typesview;
    @BindView(R.id.panel_options)
    GridView optionsview;
    @BindView(R.id.view_message)
    TextView msgview;
    @BindView(R.id.btn_payment)
    Button paymentbtn;

    public PaymentActivity(){
        _chelper = new CallHelper(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        ButterKnife.bind(this);
        // The grids are filled later, in the service callback, so the screen starts without
        // options.
        callPaymentJson();
    }

    private void showPayments(){
        if(_selector != null){
            // When the offer has expired, only the message is shown and the payment button is
            // hidden; the grids get no adapters.
            if(_selector.isExpired()){
                msgview.setText(_selector.getMessage());
                paymentbtn.setVisibility(View.INVISIBLE);
            }
            else {
                msgview.setVisibility(View.GONE);
                // The first type is selected before the adapters are built, so the options grid
                // starts with type 0's options.
                _selector.selectType(0);
                typesview.setAdapter(new OptionButtonAdapter(this, _selector.getTypes()){
                    @Override
                    protected void onOptionSelected(int index, boolean canceled) {
                        // Changing the type rebuilds the options grid from the newly selected
                        // type's options.
                        _selector.selectType(index);
                        optionsview.setAdapter(new OptionButtonAdapter(PaymentActivity.this, _selector.getOptions()));
                    }
                });
                optionsview.setAdapter(new OptionButtonAdapter(this, _selector.getOptions()));
            }
        }
    }

    private void callPaymentJson(){
        _chelper.start(
            G.service().json("payment/payment.json"),
            "",
            new CallHelper.CallListener<ResponseBody>() {
                @Override
                public void onResponse(ResponseBody response, boolean successful) {
                    if (successful && (response != null)) {
                        try{
                            // response.string() reads the whole body. A parse failure is only
                            // logged, so the screen stays without options.
                            _selector = new PaymentSelector(new JSONObject(response.string()));
                            showPayments();
                        }
                        catch(Exception ex) {
                            Log.e("LAMI", "Failed to read payments json", ex);
                        }
                    }
                }
            }
        );
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> payResult = (Map<String, String>) msg.obj;
                    String resultText = payResult.get("result");
                    String resultStatus = payResult.get("resultStatus");
                    //如果resultStatus 为"9000"则代表支付成功。
                    if ("9000".equals(resultStatus)) {
                        UIUtils.toast(PaymentActivity.this, "支付成功");
                    } else {
                        UIUtils.toast(PaymentActivity.this, "支付未完成");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    public void doPayment(View view){
        if(_selector != null){
            // getTypes is used without a null check, while getOptions may be null and is checked.
            if(_selector.getTypes().isSelected()){
                if(_selector.getOptions() != null && _selector.getOptions().isSelected()){
                    return;
                }
            }
        }
        UIUtils.toast(this, "请选择购买选项");
        return;
    }

    private void startPayment(final String orderinfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PaymentActivity.this);
                // payV2 blocks until the payment flow returns, which is why this runs on its own
                // thread and not on the UI thread.
                Map<String, String> result = alipay.payV2(orderinfo, true);
                Log.i("msp", result.toString());

                // The result is posted as a message rather than used here because views and toasts
                // must not be touched from this worker thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
