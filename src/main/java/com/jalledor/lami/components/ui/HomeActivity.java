/*
 * Runs the home screen: a tab bar swaps fragments in the home_content frame for the site portal,
 * the article portal and the account area. It tracks the visible fragment in _content_frag.
 * Leaving the account portal or article fragment removes it, while other fragments are only
 * hidden. _frag_resume records which tab to restore after returning from a started activity, and
 * onResumeFragments consumes it. Startup reads the saved city, asks for location permission, then
 * checks the session and the app version over the network. The city popup and login callbacks feed
 * back into the portal fragment.
 */
package com.jalledor.lami.components.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.AppUpgradeHelper;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.service.LAMIResponse;
import com.jalledor.lami.components.data.service.PaginationResponse;
import com.jalledor.lami.components.data.struct.SArticleBean;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.data.struct.SUpgrade;
import com.jalledor.lami.components.data.struct.SingleSelector;
import com.jalledor.lami.components.shared.AndroidUtils;
import com.jalledor.lami.components.ui.account.AccountLoginFragment;
import com.jalledor.lami.components.ui.account.AccountPortalFragment;
import com.jalledor.lami.components.ui.account.ChangeStorestypeActivity;
import com.jalledor.lami.components.ui.article.ArticlePortalFragment;
import com.jalledor.lami.components.ui.location.LocationAccess;

import java.util.Arrays;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements IHomeActivity {
    /**
     * Request code passed to the permission request and matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_LOC_PERMMISSION = 1001;
    /**
     * Values for _frag_resume, telling onResume and onResumeFragments which tab to bring back.
     */
    public static final int FRAG_SITE = 1;
    public static final int FRAG_ACCOUNT = 2;
    public static final int FRAG_ARTICLE = 3;

    /**
     * Static, so the last selected city code is shared by every instance in the process.
     * switchCity compares against it to decide whether to reload.
     */
    private static String _selectCityCode;

    /**
     * Display size, read once in onCreate and used to size the city popup to a third of each
     * dimension.
     */
    private int _w_width;
    private int _w_height;

    @BindView(R.id.home_content) public FrameLayout _content;
    @BindView(R.id.home_tab_rgroup) public RadioGroup _radios;
    @BindView(R.id.home_tab_btn_1) public RadioButton tabBtn1;
    @BindView(R.id.home_tab_btn_4) public RadioButton tabBtn4;

    private Button _city_btn;
    /**
     * _chelper runs the session and version calls. _bannerhelper runs both the banner and the
     * default-list calls.
     */
    private CallHelper _chelper = new CallHelper(this);
    private CallHelper _bannerhelper = new CallHelper(this);
    private AppUpgradeHelper _uhelper = new AppUpgradeHelper(this);

    private LayoutInflater _inflater;
    private PopupWindow _pop;
    private SingleSelector citySelector;

    public SitePortal2Fragment _portal_frag = null;
    /**
     * Whatever fragment is currently shown in home_content. _showFragment uses it to decide what
     * to hide or remove.
     */
    public Fragment _content_frag = null;
    public AccountLoginFragment _login_frag = null;
    public AccountPortalFragment _account_portal_frag = null;
    public ArticlePortalFragment _article_frag = null;
    /**
     * Set before leaving for another screen and reset to 0 at the end of onResumeFragments, so it
     * only steers the next resume.
     */
    public int _frag_resume;

    private int tag;
    /**
     * True for 2 seconds after the first back press. mHandler clears it.
     */
    private boolean isExit = false;
    /**
     * Set when callDefaultList fails, so showSitePortal retries on the next visit.
     */
    private boolean defaultListFailed = false;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        // A tag of UI.KEPP_TO_LOGIN marks a login-only launch: it skips the version check, opens the
        // account tab, hides the tab bar and finishes on back or after login.
        tag = getIntent().getIntExtra("tag",-1);
        _inflater = getLayoutInflater();

        final WindowManager wm = getWindowManager();
        // Display.getWidth/getHeight give the full display size in pixels.
        _w_width = wm.getDefaultDisplay().getWidth();
        _w_height = wm.getDefaultDisplay().getHeight();
        UI.initCustomActionBar(this);
        _city_btn = UI.getActionBarLeftButton(this);

        /**
         * 从已保存的配置中读取当前城市名称以及编号
         */
        try {
            _city_btn.setText(G.agent().pref().getCityName());
            // A missing preference object raises the NullPointerException caught below.
            _selectCityCode=G.agent().pref().getCityCode();
        }catch (NullPointerException e){
            Log.e("LAMI "," HOME NullPointerException ");
            //配置不可用时重新打开应用的启动页面
            Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName() );
            // The return stops the rest of onCreate from running against missing preferences while
            // the launcher activity restarts the app.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return;
        }


        _city_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                HomeActivity.this._cityPopup(v);
            }
        });
        // The city list is read once here. The popup adapter reads it on every draw.
        this.citySelector = G.ws().getCityList();

        _frag_resume = FRAG_SITE;

        final String[] ungranted = AndroidUtils.ungrantedPermissions(this, new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        });
        // When a permission is missing, checkState runs later from onRequestPermissionsResult
        // instead of here.
        if (ungranted != null) {
            AndroidUtils.requestPermissions(this, ungranted, REQUEST_LOC_PERMMISSION);
        } else {
            if (tag != UI.KEPP_TO_LOGIN) {
                checkState(true);
            }
        }
    }
    /**
     * The location-disabled warning is shown only when permission was granted, since the denied
     * case already toasted. A logged-in user's session is verified first, and callIsLogin then
     * runs the version check. Otherwise the version check runs directly.
     */
    private void checkState(boolean loc_granted) {
        if (loc_granted && !LocationAccess.isLocationEnabled(this)) {
            UIUtils.toast(this, "未打开定位, 部分功能将无法正常使用!");
        }
        if (G.agent().hasLoggedIn()) {
            callIsLogin();
        } else {
            callVersion(true, false);
        }
    }



    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        if (requestCode == REQUEST_LOC_PERMMISSION) {
            boolean granted = false;
            // Granted only if every entry is PERMISSION_GRANTED. For example, [GRANTED, DENIED]
            // gives false. An empty array, as when the request is interrupted, also counts as
            // denied.
            if (grantResults != null && grantResults.length > 0) {
                granted = true;
                for (final int r : grantResults) {
                    granted = granted && r == PackageManager.PERMISSION_GRANTED;
                }
            }
            if (!granted) {
                UIUtils.toast(this, "未授权定位, 部分功能将无法正常使用!");
            }
            // In login-only mode the session and version checks are skipped even after the
            // permission answer.
            if (tag != UI.KEPP_TO_LOGIN) {
                checkState(granted);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FRAG_ACCOUNT re-checks the account tab. FRAG_ARTICLE leaves the current view as it is,
        // for returning from an article page. Any other value, including the 0 left by
        // onResumeFragments, returns to the site tab.
        if(_frag_resume == FRAG_ACCOUNT){
            _radios.check(R.id.home_tab_btn_4);
        }else if(_frag_resume == FRAG_ARTICLE) {
        }else{
            tabBtn1.setChecked(true);
            tabBtn1Clicked(tabBtn1);
        }
    }



    /**
     * 显示城市选择弹出列表
     * @param v
     */
    public void _cityPopup(final View v) {
        // The popup is built once and reused. Later city list changes still show because the
        // adapter reads citySelector on each getView.
        if (_pop == null) {
            final View view = _inflater.inflate(R.layout.popup_home_city, null);
            final ListView lv = (ListView) view.findViewById(R.id.phc_lv);
            lv.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return HomeActivity.this.citySelector.length();
                }

                @Override
                public Object getItem(final int i) {
                    return HomeActivity.this.citySelector.getSelectedName();
                }

                @Override
                public long getItemId(final int i) {
                    return i;
                }

                @Override
                public View getView(final int i, View view, final ViewGroup viewGroup) {
                    final ViewHolder holder;
                    if (view == null) {
                        holder = new ViewHolder();
                        view = HomeActivity.this._inflater.inflate(R.layout.view_home_city_item, null);
                        holder.cityName = (TextView) view.findViewById(R.id.vhci_cityName);
                        view.setTag(holder);
                    } else {
                        holder = (ViewHolder) view.getTag();
                    }

                    holder.cityName.setText(HomeActivity.this.citySelector.getName(i));
                    return view;
                }

                class ViewHolder {
                    TextView cityName;
                }

            });
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, final View view,
      final int i, final long l) {
                    HomeActivity.this.switchCity(i);
                    HomeActivity.this._pop.dismiss();
                }
            });
            // Created non-focusable, then made focusable so the list takes touches. The background
            // drawable is what lets outside touches dismiss a PopupWindow.
            _pop = new PopupWindow(view, _w_width / 3, _w_height / 3, false);
            _pop.setBackgroundDrawable(new BitmapDrawable());
            _pop.setOutsideTouchable(true);
            _pop.setFocusable(true);
        }
        _pop.showAsDropDown(v);
    }

    @OnClick(R.id.home_tab_btn_1)
    protected void tabBtn1Clicked(Button sender) {
        UI.closeKeyboard(this);
        UIUtils.setActionBarTitle(this,sender.getText());
        showSitePortal();
        _city_btn.setVisibility(View.VISIBLE);
    }


    @OnClick(R.id.home_tab_btn_2)
    protected void tabBtn2Clicked(Button sender) {
        UI.closeKeyboard(this);
        showArticlePortal();
    }


    public void showSitePortal() {
        // The first visit adds the fragment and starts the banner and default-list calls. Later
        // visits only show the already-added fragment, because the portal is hidden rather than
        // removed when leaving.
        if(_portal_frag == null){
            _portal_frag = SitePortal2Fragment.newInstance();
            _showFragment(_portal_frag, true);
            callBanner();
            callDefaultList();
        }else{
            _showFragment(_portal_frag, false);
        }
        // A failed default-list call sets defaultListFailed, so the next visit to the portal
        // retries it.
        if(defaultListFailed){
            defaultListFailed = false;
            callDefaultList();
        }
    }


    public void showArticlePortal() {
        // A new article fragment is created on every visit because _showFragment removes it when
        // another tab is shown, or when it is shown again in place of itself.
        ArticlePortalFragment frag = ArticlePortalFragment.newInstance();
        _showFragment(frag, true);
        _article_frag = frag;
        _city_btn.setVisibility(View.INVISIBLE);
    }
    public void showArticle(SArticleBean bean){
        // FRAG_ARTICLE makes onResume keep the article tab when the article page closes.
        _frag_resume = FRAG_ARTICLE;
        UI.showArticlePage(this,bean);
    }


    public void showAccountPortal() {
        // Because _showFragment removes and nulls the account portal when leaving it, this usually
        // creates and adds a fresh instance.
        if(_account_portal_frag == null){
            _account_portal_frag = AccountPortalFragment.newInstance();
            _showFragment(_account_portal_frag, true);

        }else{
            _showFragment(_account_portal_frag, false);
        }
    }


    /**
     * Unlike showAccountPortal, this refreshes an existing portal and falls back to the login
     * fragment for a logged-out user. It also sets the action bar title.
     */
    public void showAccountModule() {
        if (G.agent().hasLoggedIn()) {
            if(_account_portal_frag == null){
                _account_portal_frag = AccountPortalFragment.newInstance();
                _showFragment(_account_portal_frag, true);

            }else{
                _showFragment(_account_portal_frag, false);
                _account_portal_frag.refresh();
            }
            UIUtils.setActionBarTitle(this,"用户管理");
        } else {
            if (_login_frag == null) {
                _login_frag = AccountLoginFragment.newInstance();
                // RESULT_REGISTER_HOME means the login came from the account tab, so onLoggedIn
                // opens the account portal.
                _login_frag.setRequestCode(UI.RESULT_REGISTER_HOME);
                _showFragment(_login_frag, true);
            } else {
                _login_frag.setRequestCode(UI.RESULT_REGISTER_HOME);
                _showFragment(_login_frag, false);
            }
            UIUtils.setActionBarTitle(this,"登录注册");
        }
    }
    public void showAccountActivity(Class c) {
        // FRAG_ACCOUNT makes the next resume re-check the account tab and call showAccountModule.
        _frag_resume = FRAG_ACCOUNT;

        Intent go = new Intent(this, c);
        startActivity(go);

    }

    public void showChangeStoreType(boolean showWarning){
        _frag_resume = FRAG_ACCOUNT;

        Intent change = new Intent(this, ChangeStorestypeActivity.class);
        change.putExtra("showWarning",showWarning);
        startActivity(change);
    }

    @OnClick(R.id.home_tab_btn_4)
    protected void tabBtn4Clicked(Button sender) {
        // Logged-out users go through showAccountModule, which opens the login fragment tagged
        // RESULT_REGISTER_HOME.
        if (G.agent().hasLoggedIn()) {
            showAccountPortal();
        } else {
            showAccountModule();
        }
        _city_btn.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing when f is already shown. add must be true only for a fragment not yet added,
     * because adding an already-added fragment makes the FragmentManager throw.
     * commitAllowingStateLoss lets this run from network callbacks or after state has been saved,
     * without throwing, at the cost of the change not surviving a state restore.
     */
    protected void _showFragment(final Fragment f,boolean add) {
        if (f != _content_frag) {
            FragmentManager fmanger=getSupportFragmentManager();
            FragmentTransaction transaction=fmanger.beginTransaction();

            if(_content_frag != null){
                // The account portal and article fragments are removed and their fields nulled, so
                // the next visit rebuilds them. The site portal and login fragments are only
                // hidden and keep their state.
                if (_content_frag == _account_portal_frag){
                    transaction.remove(_account_portal_frag);
                    _account_portal_frag = null;
                }else if(_content_frag == _article_frag){
                    transaction.remove(_article_frag);
                    _article_frag = null;
                }else{
                    transaction.hide(_content_frag);
                }
            }

            _content_frag = f;
            if(add){
                transaction.add(R.id.home_content,_content_frag);
            }
            transaction.show(_content_frag);

            transaction.commitAllowingStateLoss();
        }
    }

    public void showLogin(int request) {
        // isnew ensures only a freshly created login fragment is added. The request code is stored
        // so onLoggedIn and the back key know where the login came from.
        boolean isnew = false;
        if (_login_frag == null) {
            _login_frag = AccountLoginFragment.newInstance();
            isnew = true;
        }
        _login_frag.setRequestCode(request);
        _showFragment(_login_frag, isnew);
        UIUtils.setActionBarTitle(this,"登录注册");
    }
    @Override
    public void onLoggedIn(int request) {
        Log.d("LAMI","OnLoggedin "+request);
        // Each site request code switches back to the site tab and repeats the portal action that
        // needed login. KEPP_TO_LOGIN closes the activity, and unknown codes do nothing.
        switch(request) {
            case UI.RESULT_REGISTER_HOME:
                showAccountPortal();
                break;
            case UI.RESULT_REGISTER_ADDSTORE:
                _frag_resume = FRAG_SITE;
                _portal_frag.addStore();
                break;
            case UI.RESULT_REGISTER_FAVORITE:
                _frag_resume = FRAG_SITE;
                _portal_frag.onFavoriteCliecked();
                break;
            case UI.RESULT_REGISTER_GENERALCOMPARISON:
                _frag_resume = FRAG_SITE;
                _portal_frag.onGeneralComparisonClicked();
                break;
            case UI.RESULT_REGISTER_COMPETITION:
                _frag_resume = FRAG_SITE;
                _portal_frag.onCompetitionClicked();
                break;
            case UI.KEPP_TO_LOGIN:
                finish();
                break;
            default:
        }
    }



    public void switchCity(final int index) {
        /**更换当前城市, 缓存当前城市并在城市编号变化时更新默认列表**/
        this.citySelector.selectWithIndex(index);
        G.agent().pref().setCity(citySelector.getSelectedObject());
        G.agent().saveAgent();
        // The city is persisted before the UI is updated. The list is reloaded only when the code
        // changes; for example, tapping the already selected city costs no network call.
        if (citySelector.getSelectedName() != null) {
            _city_btn.setText(citySelector.getSelectedName());
        }
        if (!_selectCityCode.equals(citySelector.getCode(index))) {
            _selectCityCode = citySelector.getCode(index);
            callDefaultList();
        }
    }


    @Override
    protected void onResumeFragments() {
        // FRAG_ARTICLE and 0 fall through with no action. Resetting to 0 at the end makes a plain
        // return to this activity go back to the site tab on the next onResume.
        switch(_frag_resume) {
            case FRAG_SITE:
                showSitePortal();
                break;
            case FRAG_ACCOUNT:
                showAccountModule();
                break;
        }
        if(tag == UI.KEPP_TO_LOGIN){
            tabBtn4Clicked(tabBtn4);
            tabBtn4.setChecked(true);
            _login_frag.setRequestCode(UI.KEPP_TO_LOGIN);
            _radios.setVisibility(View.GONE);
        }
        _frag_resume = 0;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d("LAMI","onActivityResult "+requestCode);
        // Any of these login-related codes returns to the account tab. Only RESULT_OK opens the
        // store-type screen, without the warning.
        switch(requestCode) {
            case UI.RESULT_REGISTER_HOME:
            case UI.RESULT_REGISTER_COMPETITION:
            case UI.RESULT_REGISTER_GENERALCOMPARISON:
            case UI.RESULT_REGISTER_FAVORITE:
            case UI.RESULT_REGISTER_ADDSTORE:
                _frag_resume = FRAG_ACCOUNT;
                if(resultCode == RESULT_OK){
                    showChangeStoreType(false);
                }
                break;
        }
    }



    public void selectRadioButton(){
        // setChecked marks the tab without running its click handler, so the shown fragment does
        // not change.
        tabBtn4.setChecked(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receives the delayed message sent on the first back press and ends the 2-second exit window.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Login-only mode closes on back. A login fragment opened for a site action goes back
            // to the site portal instead. Otherwise the first press only toasts. For example, a
            // second press within 2000 ms finds isExit true and reaches super.onKeyDown, which
            // closes the activity. Returning early without calling super keeps that press from
            // closing it.
            if(tag == UI.KEPP_TO_LOGIN){
                this.finish();
            }else{
                if(_content_frag == _login_frag && _login_frag.getRequestCode() != UI.RESULT_REGISTER_HOME){
                    _showFragment(_portal_frag,false);
                    tabBtn1.setChecked(true);
                    return handled;
                }else{
                    if (!isExit) {
                        isExit = true;
                        UI.toast(this,"亲,再按一次就退出咯!");
                        mHandler.sendEmptyMessageDelayed(0, 2000);
                        return handled;
                    }
                }
            }
        }
        handled = super.onKeyDown(keyCode, event);
        return handled;
    }






    private void callIsLogin() {
        _chelper.start(
                G.service().islogin(G.agent().getUserID(), G.agent().getAgentID()),
                "",
                new CallHelper.CallListener<LAMIResponse>() {
                    @Override
                    public void onResponse(final LAMIResponse response, final boolean successful) {
                        // Only a call that completed and returned an unsuccessful response counts
                        // as a session taken by another device: it logs out and skips the version
                        // check. A failed call or a valid session proceeds to the version check.
                        if (successful && response != null && !response.isSuccessful()) {
                            G.data().logout();
                            UI.alert(HomeActivity.this, "你已经在其他设备上登录, 如需继续使用, 请重新登录。", null);
                        } else {
                            callVersion(true, false);
                        }
                    }
                });
    }

    @Override
    public void doUpgrade() {
        // If a newer version is already known, the download starts without asking. Otherwise it
        // checks with a prompt and shows a toast when the app is current.
        if (tag != UI.KEPP_TO_LOGIN) {
            if (G.props().hasNewVersion()) {
                callVersion(false, false);
            } else {
                callVersion(true, true);
            }
        }
    }

    private void callVersion(final boolean confirm, final boolean alert) {
        // Nothing happens without a network. confirm chooses the progress text and whether to ask
        // before downloading; alert controls the account portal's version info and the up-to-date
        // toast. A null response is ignored.
        if (AndroidUtils.isNetworkAvailable(this, 1)) {
            this._chelper.start(G.service().version(), confirm ? "检查更新" : "获取更新程序",
                    new CallHelper.CallListener<SUpgrade>() {
                        @Override
                        public void onResponse(final SUpgrade response, final boolean successful) {
                            if (response != null) {
                                // The remote version must be recorded before hasNewVersion is
                                // asked.
                                G.props().setRemoteVersion(response.id, response.name);
                                if (G.props().hasNewVersion()) {
                                    if (confirm) {
                                        if (alert && HomeActivity.this._account_portal_frag != null) {
                                            HomeActivity.this._account_portal_frag.updateVersionInfo();
                                        }
                                        UI.ask(HomeActivity.this, "下载安装新版本拉米铺", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                                HomeActivity.this._uhelper.startUpgrade(response.url);
                                            }
                                        }, null);
                                    } else {
                                        HomeActivity.this._uhelper.startUpgrade(response.url);
                                    }
                                } else {
                                    if (alert) {
                                        UI.toast(HomeActivity.this, "当前版本为最新版本");
                                    }
                                }
                            }
                        }
                    });
        }
    }
    private void callBanner(){
        _bannerhelper.start(G.service().banner(), null,
                new CallHelper.CallListener<String[]>() {
                    @Override
                    public void onResponse(String[] response, boolean successful) {
                        // A successful banner list is shown and cached as a JSON list. On failure
                        // the cached JSON, when present, is parsed back into an array and shown,
                        // so the portal keeps its last banners offline.
                        if(successful&&response!=null){
                            _portal_frag.showBanner(response);

                                List<String> list = Arrays.asList(response);
                                String imags = G.gson().toJson(list);
                            G.pref().setImagUrl(imags);
                        }else{
                            String imagurl = G.pref().getImagUrl();
                            if(!imagurl.equals("")){
                            List<String> imags = G.gson().fromJson(imagurl, new TypeToken<List<String>>(){}.getType());
                                _portal_frag.showBanner(imags.toArray(new String[imags.size()]));
                            }
                        }
                    }
                });
    }
    private void callDefaultList() {
        // Uses the city code current at call time, so switchCity must update _selectCityCode
        // before calling this. Any failure or null response only sets defaultListFailed.
        _bannerhelper.start(
                G.service().puDefault(_selectCityCode),
                "查询推荐商铺...",
                new CallHelper.CallListener<PaginationResponse<SSiteDescBean>>() {
                    @Override
                    public void onResponse(final PaginationResponse<SSiteDescBean> response, final boolean successful) {
                        if (successful && response != null) {
                            _portal_frag.notifyAdapter(response.results);
                        } else {
                            defaultListFailed = true;
                        }
                    }
                });
    }

    /**
     * Toggle the support action bar for fragments that need the full screen.
     */
    public void hideBar(){
        getSupportActionBar().hide();
    }
    public void showBar(){
        getSupportActionBar().show();
    }

}
