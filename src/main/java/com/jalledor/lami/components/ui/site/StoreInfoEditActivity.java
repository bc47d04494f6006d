/*
 * Creates a new store upload, or edits the one named by the "id" intent extra, by filling text
 * fields, a cross radio choice, eight photo slots and a location from the upload's JSON. Text
 * edits, radio changes, taken or deleted photos and GPS or map fixes all set the shared _edited
 * flag, which decides whether saving or the back dialog is needed. saveAndFinish copies photo tags
 * and field texts back into the JSON, requires a photo per side, every field and a location, then
 * adds or updates the upload through G.user(). A camera request keeps its uri and target slot in
 * fields until onActivityResult, and the first photo of a new upload also starts a background fix
 * kept as the auto location. A remote call fills four example images that open in a full-screen
 * popup.
 */
package com.jalledor.lami.components.ui.site;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.struct.SImageSet;
import com.jalledor.lami.components.data.struct.SLocation;
import com.jalledor.lami.components.data.struct.SStoreUpload;
import com.jalledor.lami.components.ui.InputValidationException;
import com.jalledor.lami.components.ui.UI;
import com.jalledor.lami.components.ui.UIUtils;
import com.jalledor.lami.components.ui.location.LocationAccess;
import com.jalledor.lami.components.ui.map.MapLocationActivity;
import com.jalledor.lami.components.ui.view.ProgressHUD;

import java.util.List;

import org.json.JSONException;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;

public class StoreInfoEditActivity extends Activity
        implements LocationAccess.LocationAccessListener, TextWatcher, RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.img01)
    ImageView image01;
    @BindView(R.id.img02)
    ImageView image02;
    @BindView(R.id.img03)
    ImageView image03;
    @BindView(R.id.img04)
    ImageView image04;
    /**
     * Built in onCreate after binding; callPusource matches response entry i to element i.
     */
    ImageView[] imageViews;
    @BindView(R.id.text_address)
    public EditText _address;
    @BindView(R.id.asie_person_contact)
    public EditText _cotact;
    @BindView(R.id.asie_layout)
    View _popup_anchor;
    @BindView(R.id.asie_phone)
    public EditText _phone;
    @BindView(R.id.pu_tranfer_fee)
    EditText pu_tranfer_fee;
    @BindView(R.id.pu_size)
    EditText pu_size;
    @BindView(R.id.pu_rent_fee_month)
    EditText pu_rent_fee_month;
    @BindView(R.id.asie_map_location)
    Button loc_map;
    @BindView(R.id.asie_gps_location)
    Button loc_gps;
    @BindView(R.id.asie_isPositioning)
    TextView _isPositioning;
    /**
     * Photo slot last clicked; onActivityResult and the preview popup's delete button both act on
     * this view.
     */
    private ImageView _img, _popup_img, _popup_example_img;
    EditText floor;
    EditText doorWidth;
    EditText doorStreet;
    EditText streetWith;
    private View _popView = null, _pop_exampleView = null;
    /**
     * _create is true when the intent has no "id" extra; it picks add versus update on save and
     * allows the auto location.
     */
    public boolean _create, _editable;
    public LocationAccess _loc_access;
    /**
     * _loc is saved as the upload's location and is required; _auto_loc is captured in the
     * background after the first photo and saved only when present.
     */
    public SLocation _loc, _auto_loc;
    private int _loc_type, _auto_loc_type;
    private int _w_width, _w_height;
    private PopupWindow _pop;
    private PopupWindow _pop_example;
    private List<ImageView> _imageViewList;
    public SStoreUpload _store;
    private LayoutInflater _inflater;
    RadioButton yesRadio;
    RadioButton noRadio;
    RadioGroup radioGroup;
    /**
     * Defaults to the value for the yes button, which onCreate checks before restoring saved data.
     */
    String isCross = "是";

    /**
     * The two locating flags record who asked for the running location update, so
     * onLocationUpdated can hand one fix to either or both.
     */
    boolean _edited = false, _auto_locating = false, _user_locating = false;
    public ProgressHUD _hud;
    /**
     * Set on the first empty-slot click so the auto location starts at most once per screen.
     */
    boolean _pic_taken = false;
    /**
     * Target the camera writes to, held until onActivityResult consumes it.
     */
    private Uri uri;
    private CallHelper _chelper = new CallHelper(this);
    // false while the radio check restored from saved data must not count as an edit
    private boolean radio = true;

    /**
     * The second setSize call replaces the first, so thumbnails are center-cropped to 120 by 120
     * dp.
     */
    ImageOptions imageOptions = new ImageOptions.Builder()
            .setSize(0, 0)
            .setCrop(true)
            .setSize(DensityUtil.dip2px(120.0F), DensityUtil.dip2px(120.0F))
            .setRadius(DensityUtil.dip2px(1.0F))
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setLoadingDrawableId(R.drawable.ic_mark_no_img)
            .setFailureDrawableId(R.drawable.ic_mark_no_img)
            .setUseMemCache(true)
            .build();
    /**
     * Keeps the 0 by 0 size and uses CENTER_INSIDE, so the whole image fits instead of being
     * cropped.
     */
    ImageOptions imageOptions2 = new ImageOptions.Builder()
            .setSize(0, 0)
            .setCrop(true)
            .setRadius(DensityUtil.dip2px(1.0F))
            .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
            .setLoadingDrawableId(R.drawable.ic_mark_no_img)
            .setFailureDrawableId(R.drawable.ic_mark_no_img)
            .setUseMemCache(true)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store_info_edit);
        // Must run before imageViews is built, or the array would hold null views.
        ButterKnife.bind(this);
        floor = (EditText) findViewById(R.id.floor);
        doorWidth = (EditText) findViewById(R.id.doorWidth);
        doorStreet = (EditText) findViewById(R.id.doorStreet);
        streetWith = (EditText) findViewById(R.id.streetWith);
        yesRadio = (RadioButton) findViewById(R.id.yes);
        noRadio = (RadioButton) findViewById(R.id.no);
        radioGroup = (RadioGroup) findViewById(R.id.gendergroup);
        // Checked before the listener is attached, so this default does not reach onCheckedChanged
        // or mark an edit.
        yesRadio.setChecked(true);
        radioGroup.setOnCheckedChangeListener(this);
        imageViews = new ImageView[]{image01, image02, image03, image04};
        Intent intent = getIntent();
        if (intent.hasExtra("id")) {
            _create = false;
            int storeId = intent.getIntExtra("id", 0);
            _store = G.user().findStoreUploadByID(storeId);
        } else {
            _create = true;
            _store = G.user().newStoreUpload();
        }

        int status = _store.getStatus();
        // Only created and rejected uploads are editable; any other status disables inputs and
        // attaches no text watchers, so _edited can change only through pictures or a location fix.
        _editable = status == SStoreUpload.STATUS_CREATED || status == SStoreUpload.STATUS_REJECTED;

        // Each side has two slots, index 0 and 1, the same pair updateImageSet reads back on save.
        initImageView(R.id.img_front_0, _store.getFrontImages(), 0);
        initImageView(R.id.img_front_1, _store.getFrontImages(), 1);
        initImageView(R.id.img_left_0, _store.getLeftImages(), 0);
        initImageView(R.id.img_left_1, _store.getLeftImages(), 1);
        initImageView(R.id.img_right_0, _store.getRightImages(), 0);
        initImageView(R.id.img_right_1, _store.getRightImages(), 1);
        initImageView(R.id.img_doorway_0, _store.getDoorwayImages(), 0);
        initImageView(R.id.img_doorway_1, _store.getDoorwayImages(), 1);


        // org.json optString returns an empty string for missing keys, so a new upload shows empty
        // fields; text is set before watchers are added, so restoring marks no edit.
        _address.setText(_store.json().optString("address"));
        _cotact.setText(_store.json().optString("contact"));
        _phone.setText(_store.json().optString("phone"));
        floor.setText(_store.json().optString("floor"));
        doorWidth.setText(_store.json().optString("doorWidth"));
        doorStreet.setText(_store.json().optString("doorStreet"));
        streetWith.setText(_store.json().optString("streetWith"));
        pu_tranfer_fee.setText(_store.json().optString("pu_tranfer_fee"));
        pu_size.setText(_store.json().optString("pu_size"));
        pu_rent_fee_month.setText(_store.json().optString("pu_rent_fee_month"));
        String cross = _store.json().optString("isCross");
        if (cross.equals("否")) {
            radio = false;
            noRadio.setChecked(true);
            isCross = "否";
        } else if (cross.equals("是")) {
            yesRadio.setChecked(true);
            isCross = "是";
        }

        if (_editable) {
            _address.addTextChangedListener(this);
            _cotact.addTextChangedListener(this);
            _phone.addTextChangedListener(this);
            floor.addTextChangedListener(this);
            doorWidth.addTextChangedListener(this);
            doorStreet.addTextChangedListener(this);
            streetWith.addTextChangedListener(this);
            pu_tranfer_fee.addTextChangedListener(this);
            pu_size.addTextChangedListener(this);
            pu_rent_fee_month.addTextChangedListener(this);
        } else {
            _address.setEnabled(false);
            _cotact.setEnabled(false);
            _phone.setEnabled(false);
            floor.setEnabled(false);
            doorWidth.setEnabled(false);
            doorStreet.setEnabled(false);
            streetWith.setEnabled(false);
            loc_gps.setEnabled(false);
            loc_map.setEnabled(false);
            yesRadio.setEnabled(false);
            noRadio.setEnabled(false);
            pu_tranfer_fee.setEnabled(false);
            pu_size.setEnabled(false);
            pu_rent_fee_month.setEnabled(false);
        }

        String loc = _store.json().optString("location");
        // An existing location and its type are restored; without one the status text shows the
        // not-located message and saving fails until a fix is made.
        if (loc != null && loc.length() > 0) {
            _loc = SLocation.fromString(loc);
            _loc_type = _store.json().optInt("location_type");
            _isPositioning.setText(loc);
        } else {
            _isPositioning.setText("未定位");
        }

        WindowManager wm = this.getWindowManager();
        _w_width = wm.getDefaultDisplay().getWidth();
        _w_height = wm.getDefaultDisplay().getHeight();
        _inflater = LayoutInflater.from(this);

        _hud = new ProgressHUD(this);
        _loc_access = new LocationAccess(this);
        // All fixes, user or background, arrive in onLocationUpdated.
        _loc_access.setListener(this);
        callPusource();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == UI.RESULT_PHOTO && resultCode == RESULT_OK) {
            // Runs only when the clicked slot and uri are still held; clearing both afterwards
            // keeps a second result from being applied twice.
            if (uri != null && _img != null) {
                onPictureTaken(uri, _img);
                _img = null;
                uri = null;
            }
        } else if (requestCode == UI.RESULT_MAP_LOCATION && resultCode == RESULT_OK) {
            // The map pick replaces any GPS fix.
            _loc = MapLocationActivity.getLocation(data);
            _loc_type = SStoreUpload.LOCATION_TYPE_MAP;
            Log.d("LAMI", "Map Location " + _loc.toString());
            _isPositioning.setText("位置:" + _loc.toString());
            _edited = true;
        }
    }

    public void onMapLocationClicked(View v) {
        UI.showMapLocationUI(this);
    }

    public void onGPSLocationClicked(View view) {
        if (!_loc_access.isGPSLocationEnabled()) {
            UIUtils.toast(this, "GPS定位未打开");
        } else {
            _hud.show("正在定位...");
            // Set even when a background update is already running, so that pending fix is also
            // taken as the user's location.
            _user_locating = true;
            if (!_loc_access.isUpdating()) {
                _loc_access.startUpdatingLocation(3, 3000);
            }
        }
    }

    public void onSaveClicked(View v) {
        saveAndFinish();
    }

    public void saveAndFinish() {
        try {
            // An existing upload with no edits finishes as cancelled without any validation.
            if (!_create && !_edited) {
                setResult(RESULT_CANCELED);
            } else {
                // Checks run in order (photos, text fields, location); the first failure throws,
                // the catch shows its message and the activity stays open.
                updateImageSet(_store.getFrontImages(), R.id.img_front_0, R.id.img_front_1, "至少拍一张门头照");
                updateImageSet(_store.getLeftImages(), R.id.img_left_0, R.id.img_left_1, "至少拍一张左侧照");
                updateImageSet(_store.getRightImages(), R.id.img_right_0, R.id.img_right_1, "至少拍一张右侧照");
                updateImageSet(_store.getDoorwayImages(), R.id.img_doorway_0, R.id.img_doorway_1, "至少拍一张门口照");
                _store.json().put("address", UIUtils.getText(_address, "地址不能为空"));
                _store.json().put("contact", UIUtils.getText(_cotact, "联系人不能为空"));
                _store.json().put("phone", UIUtils.getText(_phone, "联系电话不能为空"));
                _store.json().put("floor", UIUtils.getText(floor, "楼层不能为空"));
                _store.json().put("doorWidth", UIUtils.getText(doorWidth, "门面宽度不能为空"));
                _store.json().put("doorStreet", UIUtils.getText(doorStreet, "门口街沿宽度不能为空"));
                _store.json().put("streetWith", UIUtils.getText(streetWith, "道路车道数不能为空"));
                _store.json().put("isCross", isCross);
                _store.json().put("pu_tranfer_fee", UIUtils.getText(pu_tranfer_fee, "转让费不能为空"));
                _store.json().put("pu_size", UIUtils.getText(pu_size, "商铺面积不能为空"));
                _store.json().put("pu_rent_fee_month", UIUtils.getText(pu_rent_fee_month, "月租金不能为空"));

                if (_loc == null) {
                    throw new InputValidationException("请先定位");
                }
                // The chosen location is always saved; the auto location only if a background fix
                // arrived.
                _store.setLocation(_loc, _loc_type);
                if (_auto_loc != null) {
                    _store.setAutoLocation(_auto_loc, _auto_loc_type);
                }

                if (_create) {
                    G.user().addStoreUpload(_store);
                } else {
                    G.user().updateStoreUpload(_store);
                }
                setResult(RESULT_OK);
            }
            finish();
        } catch (InputValidationException e) {
            UIUtils.toast(this, e.getMessage());
            return;
        } catch (JSONException e) {
            Log.e("LAMI", "Failed to save StoreUpload", e);
        }

    }

    /**
     * Writes both slot tags, null for an empty slot, into the set, then throws msg when imageCount
     * reports zero.
     */
    public void updateImageSet(SImageSet images, int id0, int id1, String msg) throws InputValidationException {
        images.putImageRef(0, (String) (findViewById(id0).getTag(R.integer.img_tag)));
        images.putImageRef(1, (String) (findViewById(id1).getTag(R.integer.img_tag)));
        if (images.imageCount() == 0) {
            throw new InputValidationException(msg);
        }
    }

    public void initImageView(int id, SImageSet images, int index) {
        ImageView v = (ImageView) findViewById(id);
        String ref = images.getImageRef(index);
        if (ref != null) {
            showPicture(v, ref);
        }
        // A slot with a picture tag opens the preview popup; an empty slot opens the camera unless
        // AddStorePortalActivity.isUpload is set.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _img = (ImageView) view;
                String path = (String) _img.getTag(R.integer.img_tag);
                if (_img.getTag(R.integer.img_tag) != null) {
                    _showPopup(path);
                } else {
                    if (!AddStorePortalActivity.isUpload) {
                        // Only a new upload, on its first photo, with no background fix yet,
                        // starts auto location.
                        if (_create && !_pic_taken && _auto_loc == null) {
                            startAutoLocation();
                        }
                        _pic_taken = true;
                        uri = UI.takePicture(StoreInfoEditActivity.this);
                    } else {
                        UI.toast(StoreInfoEditActivity.this, "已经上传过的不可以修改!");
                    }
                }
            }
        });
    }

    private void _showExamplePopup(String url) {
        // The popup is built once and reused; later calls only rebind the image.
        if (_pop_example == null) {
            _pop_exampleView = _inflater.inflate(R.layout.view_operate_example_picture, null);
            _pop_example = new PopupWindow(_pop_exampleView,
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                    false);
            _pop_example.setBackgroundDrawable(new BitmapDrawable());
            _pop_example.setOutsideTouchable(true);
            _pop_example.setFocusable(true);

            _popup_example_img = (ImageView) _pop_exampleView.findViewById(R.id.voep_img);
            TextView back = (TextView) _pop_exampleView.findViewById(R.id.voep_back);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _pop_example.dismiss();
                }
            });
        }
        UI.bindImage3(this, url, _popup_example_img);
        // The negative y offset of the anchor's height moves the popup's top up to the anchor's
        // top.
        _pop_example.showAsDropDown(_popup_anchor, 0, -_popup_anchor.getMeasuredHeight());
    }

    private void _showPopup(String path) {
        if (_pop == null) {
            _popView = _inflater.inflate(R.layout.view_operate_picture, null);
            _popup_img = (ImageView) _popView.findViewById(R.id.vop_img);
            _pop = new PopupWindow(_popView,
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                    false);
            _pop.setBackgroundDrawable(new BitmapDrawable());
            _pop.setOutsideTouchable(true);
            _pop.setFocusable(true);

            TextView back = (TextView) _popView.findViewById(R.id.vop_back);
            TextView delete = (TextView) _popView.findViewById(R.id.vop_delete);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _pop.dismiss();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deleting resets the slot to the add icon, removes the stored picture and
                    // clears the tag so saving sees the slot as empty.
                    if (!AddStorePortalActivity.isUpload) {
                        _img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        _img.setImageResource(R.drawable.ic_content_add);
                        String path = (String) _img.getTag(R.integer.img_tag);
                        G.ws().deletePicture(path);
                        _img.setTag(R.integer.img_tag, null);
                        _pop.dismiss();
                        _edited = true;
                    } else {
                        UI.toast(StoreInfoEditActivity.this, "已经上传过的图片不能删除!");
                    }
                }
            });
        }

        UI.displayPopupPicture(this, path, _popup_img);
        _pop.showAsDropDown(_popup_anchor, 0, -_popup_anchor.getMeasuredHeight());
    }

    private void onPictureTaken(Uri uri, ImageView imageView) {
        try {
            // On any failure the trace is printed and the slot and _edited stay unchanged.
            String ref = G.ws().saveNewPicture(uri);
            showPicture(imageView, ref);
            _edited = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showPicture(ImageView view, String ref) {
        // The tag is what saving and the click handler read, so it is set before the picture is
        // displayed.
        view.setTag(R.integer.img_tag, ref);
        UI.displayPicture(this, ref, view);
    }

    private void startAutoLocation() {
        // Does nothing when GPS is off or an update is already running, so the flag is set only
        // for updates this method starts.
        if (_loc_access.isGPSLocationEnabled() && !_loc_access.isUpdating()) {
            Log.d("LAMI", "Start auto locating");
            _auto_locating = true;
            _loc_access.startUpdatingLocation(3, 3000);
        }
    }

    @Override
    public void onLocationUpdated(LocationAccess access) {
        Location loc = access.getLocation();
        // Updates stop after the first callback, so each request yields at most one fix.
        access.stopUpdatingLocation();
        _hud.dismiss();
        // On a null fix the flags are left set, so a later fix still goes to the same requesters;
        // only a user request gets the failure toast.
        if (loc == null) {
            if (_user_locating) {
                UIUtils.toast(this, "定位失败,请重新尝试定位,或使用地图定位!");
            }
            return;
        }

        // The provider gives the location type: GPS for "gps", NETWORK for anything else.
        int type;
        if ("gps".equals(loc.getProvider())) {
            type = SStoreUpload.LOCATION_TYPE_GPS;
        } else {
            type = SStoreUpload.LOCATION_TYPE_NETWORK;
        }
        // When both flags are set, one fix fills both the auto and the user location.
        if (_auto_locating) {
            Log.d("LAMI", "Get auto locaiton");
            _auto_locating = false;
            _auto_loc = new SLocation(loc.getLatitude(), loc.getLongitude());
            _auto_loc_type = type;
        }
        if (_user_locating) {
            _user_locating = false;
            _loc = new SLocation(loc.getLatitude(), loc.getLongitude());
            _loc_type = type;
            _isPositioning.setText("位置:" + _loc.toString());
            _edited = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // super is not called for back, so only the dialog or finish here decides; choosing save
        // can still leave the screen open if validation fails.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (_edited) {
                UI.ask(this, "商铺信息已修改，是否保存?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveAndFinish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires for every change in a watched field, including deletions, and fields are watched
        // only when editable.
        _edited = true;
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    private void callPusource() {
        // Each returned URL is bound to the example view at the same index; finalI is an
        // effectively final copy for the click listener.
        _chelper.start(G.service().pusource(), null, new CallHelper.CallListener<String[]>() {
            @Override
            public void onResponse(String[] response, boolean successful) {
                if (successful && response != null) {
                    for (int i = 0; i < response.length; i++) {
                        UI.bindImage2(StoreInfoEditActivity.this, response[i], imageViews[i]);
                        int finalI = i;
                        imageViews[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                _showExamplePopup(response[finalI]);
                            }
                        });
                    }
                }
            }
        });
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.yes) {
            isCross = "是";
        } else if (checkedId == R.id.no) {
            isCross = "否";
        }
        // Skips exactly one restored check, then resets the guard so later user changes count as
        // edits.
        if (radio) {
            _edited = true;
        }
        radio = true;
    }
}
