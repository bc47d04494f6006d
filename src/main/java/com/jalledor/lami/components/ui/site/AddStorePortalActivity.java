/*
 * Lists locally saved store uploads filtered by status, and drives editing, uploading and server
 * review checks. The shared state is _search_status and _stores. The tab listener changes the
 * filter, and after an edit result, an upload or a refresh the list is reloaded from G.user() for
 * the current filter and the adapter notified. Row taps and the add action open the store edit
 * screen. The upload button, shown only on the STATUS_CREATED tab, hands work to
 * StoreUploadHelper. Refresh sends the upload ids of STATUS_UPLOADED rows to the service and
 * writes accepted or rejected statuses back.
 */
package com.jalledor.lami.components.ui.site;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.service.LAMIPusourceResponse;
import com.jalledor.lami.components.data.service.StoreUploadHelper;
import com.jalledor.lami.components.data.struct.SSourceStatus;
import com.jalledor.lami.components.data.struct.SStoreUpload;
import com.jalledor.lami.components.ui.UI;
import com.jalledor.lami.components.ui.UIUtils;

import java.util.List;

import org.json.JSONArray;

public class AddStorePortalActivity extends Activity {

    private ListView lv;
    /**
     * Backing list for the adapter; every reload replaces it with a fresh query result rather than
     * editing it in place, so each replacement must be followed by notifyDataSetChanged.
     */
    private List<ContentValues> _stores;
    private BaseAdapter _adapter;
    @BindView(R.id.aasp_btn_upload) Button _btn_upload;
    /**
     * Both helpers are built at field initialization with this activity, before onCreate runs.
     */
    private StoreUploadHelper _upload_helper=new StoreUploadHelper(this);
    private CallHelper _chelper=new CallHelper(this);

    /**
     * Current filter; it starts at STATUS_ALL, the same status that tab position 0 selects.
     */
    private int _search_status=SStoreUpload.STATUS_ALL;

    /**
     * Static flag set alongside each request to open the edit screen: true when the tapped row's
     * status is anything but STATUS_CREATED, false for a new store.
     */
    public static boolean isUpload = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_store_portal);
        // ButterKnife.bind must run before _btn_upload is used; the button starts hidden because
        // the initial filter is STATUS_ALL.
        ButterKnife.bind(this);
        final LayoutInflater inflater = getLayoutInflater();
        _stores=G.user().findStoreUploadsByStatus(_search_status);
        G.db().printTable("m_store_uploads");
        lv = (ListView)findViewById(R.id.aasp_list);
        _btn_upload.setVisibility(View.INVISIBLE);
        _adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return _stores.size();
            }

            @Override
            public Object getItem(int i) {
                return _stores.get(i);
            }

            @Override
            public long getItemId(int i) {
                // The row id is just the position.
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ViewHolder holder;
                // Rows are recycled: a new view gets its ViewHolder stored as the tag and a reused
                // one reads it back, which saves the findViewById lookups.
                if (view == null) {
                    view = inflater.inflate(R.layout.view_add_store_portal_item, null);
                    holder = new ViewHolder();
                    holder.img = (ImageView)view.findViewById(R.id.sitedesc_picture);
                    holder.address = (TextView)view.findViewById(R.id.sitedesc_address);
                    holder.message = (TextView)view.findViewById(R.id.sitedesc_message);
                    holder.status = (TextView)view.findViewById(R.id.sitedesc_status);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder)view.getTag();
                }
                ContentValues s = (ContentValues)getItem(i);
                holder.address.setText(s.getAsString("address"));
                // The review message is shown only while the rejected filter is active, so
                // rejected rows under the all filter show an empty message.
                if(_search_status==SStoreUpload.STATUS_REJECTED)
                     holder.message.setText(s.getAsString("status_message"));
                else
                    holder.message.setText("");
                switch(s.getAsInteger("status")){
                    case SStoreUpload.STATUS_CREATED:
                        holder.status.setText("待上传");
                        break;
                    case SStoreUpload.STATUS_UPLOADED:
                        holder.status.setText("已上传");
                        break;
                    case SStoreUpload.STATUS_ACCEPTED:
                        holder.status.setText("审核通过");
                        break;
                    case SStoreUpload.STATUS_REJECTED:
                        holder.status.setText("审核未通过");
                        break;
                }
                UI.displayPicture(AddStorePortalActivity.this, s.getAsString("main_photo"), holder.img);
                return view;
            }
        };
        lv.setAdapter(_adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ContentValues s = _stores.get(i);
                UI.showStoreInfoEditUI(AddStorePortalActivity.this, s.getAsInteger("id"));
                isUpload = _stores.get(i).getAsInteger("status") != SStoreUpload.STATUS_CREATED;
            }
        });
        TabLayout tl=(TabLayout)findViewById(R.id.top_tab);
        tl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Defaults to the current status, so an unexpected tab position changes nothing.
                int new_status=_search_status;
                // Tab positions map to statuses with a gap: tab 2 is STATUS_ACCEPTED, and
                // STATUS_UPLOADED has no tab.
                switch (tab.getPosition()){
                    case 0:
                        new_status=SStoreUpload.STATUS_ALL;
                        break;
                    case 1:
                        new_status=SStoreUpload.STATUS_CREATED;//待上传
                        break;
                    case 2:
                        new_status=SStoreUpload.STATUS_ACCEPTED;
                        break;
                    case 3:
                        new_status=SStoreUpload.STATUS_REJECTED;//审核未通过
                }
                // Reloads only on a real change, and the upload button is visible only for the
                // STATUS_CREATED filter.
                if(new_status!=_search_status) {
                    _search_status=new_status;
                    _stores=G.user().findStoreUploadsByStatus(_search_status);
                    _adapter.notifyDataSetChanged();
                    _btn_upload.setVisibility(_search_status==SStoreUpload.STATUS_CREATED?View.VISIBLE:View.INVISIBLE);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    static class ViewHolder {
        ImageView img;
        TextView address;
        TextView message;
        TextView status;
    }
    @Override
    protected void onActivityResult(int RequestCode,int ResultCode, Intent data){
        // On OK the list is reloaded to pick up the edit.
        if (RequestCode==UI.RESULT_STOREUPLOAD_EDIT) {
            if(ResultCode==RESULT_OK){
                _stores=G.user().findStoreUploadsByStatus(_search_status);
                G.db().printTable("m_store_uploads ");
                _adapter.notifyDataSetChanged();
            }
        }
    }
    
    public void onAddStoreClicked(View v){
        // Passes 0 in place of a row id, unlike a list tap.
        UI.showStoreInfoEditUI(this,0);
        isUpload = false;
    }

    public void onRefreshClicked(View v){
        // Only stores still under review are sent to the server to check.
        List<ContentValues> values = G.user().findStoreUploadsByStatus(SStoreUpload.STATUS_UPLOADED);
        // With no rows under review there is nothing to send, and a toast is shown instead.
        if(values.size() > 0){
            callRefresh(values);
        }else
            UI.toast(this, "铺源状态已更新");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret=true;
        // While an upload runs, back cancels it and returns false without calling super, so
        // super.onKeyDown never sees this back press.
        if (keyCode == KeyEvent.KEYCODE_BACK&&_upload_helper.isRunning()) {
            //正在上传不允许退出
            _upload_helper.cancel();
            ret=false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @OnClick(R.id.aasp_btn_upload) void onUploadStoreClicked(){
        // Uploads start only when the current list has rows; because the button shows only on the
        // STATUS_CREATED tab, that list holds created rows.
        if(_stores.size()>0)
            _upload_helper.start(new CallHelper.CallListener<Integer>() {
                @Override
                public void onResponse(Integer nUpload, boolean successful) {
                    // The helper reports the uploaded count: above zero gives a success toast with
                    // that count, zero or less a failure toast, and either way the list is
                    // reloaded.
                    if(nUpload>0)
                        UIUtils.toast(AddStorePortalActivity.this,"成功上传"+nUpload+"个商铺");
                    else
                        UIUtils.toast(AddStorePortalActivity.this,"上传商铺失败,请稍后重试!");
                    _stores=G.user().findStoreUploadsByStatus(_search_status);
                    _adapter.notifyDataSetChanged();
                }
            });
    }

    void callRefresh(List<ContentValues> values){
        if(values.size()>0) {
            JSONArray a=new JSONArray();
            // Rows without an upload_id are skipped; for example, three rows with one lacking an
            // id send a JSON array of two ids.
            for(ContentValues value:values) {
                String uploadid=value.getAsString("upload_id");
                if(uploadid==null) continue;
                a.put(uploadid);
            }
            // No call is made when every row lacked an id.
            if(a.length()>0) {
                _chelper.start(G.service().sourcecheck(G.agent().getUserID(), a.toString()), "", new CallHelper.CallListener<LAMIPusourceResponse>() {
                    @Override
                    public void onResponse(LAMIPusourceResponse response, boolean success) {
                        // A failed call, a null response or null results leaves the local rows and
                        // the list untouched.
                        if (success && response != null && response.results != null) {
                            for (SSourceStatus s : response.results) {
                                // 0 marks no change for this entry, so only accepted or rejected
                                // feedback reaches updateStoreUploadStatus, and the message is
                                // kept only for rejections.
                                int status = 0;
                                String message=null;
                                // Feedback "1" means approved and "-1" means rejected (with the
                                // info text); any other value leaves the row
                                // as it is.
                                if ("1".equals(s.feedback))
                                    status=SStoreUpload.STATUS_ACCEPTED;
                                else if ("-1".equals(s.feedback)) {
                                    status=SStoreUpload.STATUS_REJECTED;
                                    message=s.info;
                                }
                                if (status != 0)
                                    G.user().updateStoreUploadStatus(s.id,status,message);
                            }
                            // The reload runs once, after all entries are written.
                            _stores=G.user().findStoreUploadsByStatus(_search_status);
                            _adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
}
