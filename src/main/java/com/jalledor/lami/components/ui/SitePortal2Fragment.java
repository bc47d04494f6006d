/*
 * Runs a portal screen with three parts: an auto-playing image banner filled by showBanner, a list
 * of site descriptions filled by notifyAdapter, and a set of buttons that each open another
 * activity. Some of those buttons open their activity only for a logged-in user. ButterKnife binds
 * the views in onCreateView and releases them in onDestroyView. Half a second after
 * onActivityCreated, a handler shows a one-time hint popup if the first-run preference is still
 * set, then clears that preference. The popup either steps through three button hints or shows a
 * single add-store hint, depending on the user's join type.
 */
package com.jalledor.lami.components.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.data.struct.UserPreference;
import com.jalledor.lami.components.ui.site.AddStorePortalActivity;
import com.jalledor.lami.components.ui.site.BCComparisonPortalActivity;
import com.jalledor.lami.components.ui.site.CompetitionAnalysisPortalActivity;
import com.jalledor.lami.components.ui.site.FavoritesActivity;
import com.jalledor.lami.components.ui.site.GeneralComparisonActivity;
import com.jalledor.lami.components.ui.site.HistoryActivity;
import com.jalledor.lami.components.ui.site.LocationComparisonPortalActivity;
import com.jalledor.lami.components.ui.site.StoreComparisonPortalActivity;
import com.jalledor.lami.components.ui.site.StoreInfoActivity;
import com.jalledor.lami.components.ui.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class SitePortal2Fragment extends Fragment {


    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Kept from onCreateView for list rows and the hint popup, so the list adapter and
     * showHintPopup both need onCreateView to have run first.
     */
    private LayoutInflater inflater;
    /**
     * True when the user's join type is anything other than JOIN_TYPE_OWNER. It is recomputed on
     * every showHintPopup call, but the popup contents are built only on the first call.
     */
    boolean flag_type;
    /**
     * Root view from onCreateView; the delayed handler looks up the popup anchor in it.
     */
    public View view;

    /**
     * Pairs a hint button with its caption so the back button can show or hide both together.
     */
    class Views {
        public Button btn;
        public TextView tv;

        public Views(Button btn, TextView tv) {
            this.btn = btn;
            this.tv = tv;
        }
    }


    public static SitePortal2Fragment newInstance() {
        SitePortal2Fragment fragment = new SitePortal2Fragment();
        return fragment;
    }

    public SitePortal2Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_site_portal2, container, false);
        this.view = view;
        unbinder = ButterKnife.bind(this, view);
        this.inflater = inflater;
        lv = (ListViewForScrollView) view.findViewById(R.id.list);
        lv.setFocusable(false);

        // The adapter is a field initializer, so it already exists when this runs, and it reads
        // _results.
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap position indexes _results directly, which matches the row order because
                // the adapter reads the same list.
                UI.showWebPage2(_results.get(position), getActivity(), StoreInfoActivity.class, SSiteDescBean.TYPE_STORE, 0);

            }
        });


        // Pages change every 2500 ms and each slide animation takes 800 ms.
        mRollViewPager = (RollPagerView) view.findViewById(R.id.rollPagerView);
        //设置播放时间间隔
        mRollViewPager.setPlayDelay(2500);
        //设置动画时长
        mRollViewPager.setAnimationDurtion(800);
        //设置适配器
        mRollViewPager.setAdapter(bannerAdapter);

        //设置圆点指示器颜色
        mRollViewPager.setHintView(new ColorPointHintView(getActivity(), UIUtils.getColor(getActivity(),R.color.primary_blue), Color.WHITE));

        return view;

    }

    private ListViewForScrollView lv;

    private RollPagerView mRollViewPager;
    /**
     * Banner image URLs. showBanner only appends and nothing clears the list, so repeated calls
     * make the banner longer.
     */
    private List<String> _imgArr = new ArrayList<String>();
    /**
     * Builds a new ImageView for each page and loads its URL through UI.bindImage2. The page count
     * always follows _imgArr.
     */
    StaticPagerAdapter bannerAdapter = new StaticPagerAdapter() {
        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());

            UI.bindImage2(getActivity(), _imgArr.get(position), view);

            return view;
        }

        @Override
        public int getCount() {
            return _imgArr.size();
        }
    };

    /**
     * Replaced by reference in notifyAdapter, so the caller's list becomes the adapter's data.
     */
    private List<SSiteDescBean> _results = new ArrayList<SSiteDescBean>();

    /**
     * Created lazily on the first showHintPopup call and reused after that.
     */
    public PopupWindow _pop_hint = null;

    private View getView(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * Built only when flag_type is true at the moment the popup is first created; it stays null
     * otherwise.
     */
    List<Views> viewsList;
    /**
     * Position of the currently visible hint in viewsList. It starts at 0, only the back button
     * advances it, and it is never reset.
     */
    int hintIndex = 0;

    private void showHintPopup(View v) {
        flag_type = !G.agent().pref().getUserJoinType().equals(UserPreference.JOIN_TYPE_OWNER);
        if (_pop_hint == null) {
            View view = inflater.inflate(R.layout.popup_hint, null);
            // The popup is full screen. A background drawable is set because PopupWindow on older
            // Android versions only dismisses on an outside touch when one is present.
            _pop_hint = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            _pop_hint.setBackgroundDrawable(new BitmapDrawable());
            _pop_hint.setOutsideTouchable(true);
            _pop_hint.setFocusable(true);

            // Only the first pair is made visible here. The other hints keep the visibility their
            // layout gives them until the back button moves to them.
            if (flag_type) {
                viewsList = new ArrayList<>();
                viewsList.add(new Views((Button) getView(view, R.id.fsp_store), (TextView) getView(view, R.id.tv1)));
                viewsList.add(new Views((Button) getView(view, R.id.fsp_location), (TextView) getView(view, R.id.tv2)));
                viewsList.add(new Views((Button) getView(view, R.id.fsp_general_comparison), (TextView) getView(view, R.id.tv3)));

                viewsList.get(0).btn.setVisibility(View.VISIBLE);
                viewsList.get(0).tv.setVisibility(View.VISIBLE);
            } else {
                getView(view, R.id.fsp_add_store).setVisibility(View.VISIBLE);
                getView(view, R.id.tv4).setVisibility(View.VISIBLE);
            }

            // With three entries, size - 2 is 1. Tap one hides hint 0, shows hint 1 and sets
            // hintIndex to 1. Tap two hides hint 1, shows hint 2 and sets hintIndex to 2. Tap three
            // fails the test and dismisses the popup.
            view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    if (flag_type) {
                        if (viewsList.size() - 2 >= hintIndex) {
                            viewsList.get(hintIndex).btn.setVisibility(View.INVISIBLE);
                            viewsList.get(hintIndex).tv.setVisibility(View.INVISIBLE);
                            if (viewsList.size() - 2 >= hintIndex) {
                                viewsList.get(hintIndex + 1).btn.setVisibility(View.VISIBLE);
                                viewsList.get(hintIndex + 1).tv.setVisibility(View.VISIBLE);
                            }
                            hintIndex++;
                        } else {
                            if (_pop_hint != null) {
                                _pop_hint.dismiss();
                            }
                        }
                    } else {
                        if (_pop_hint != null) {
                            _pop_hint.dismiss();
                        }
                    }
                }
            });
        }


        /**
         * 点击弹出Popup Window
         */

        _pop_hint.showAsDropDown(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A pending hint and a shown one go with the view they anchor to.
        handler.removeMessages(0);
        if (_pop_hint != null) {
            _pop_hint.dismiss();
        }
        // Clears all click listeners set up by the binding; a second unbind on the same binding
        // throws.
        unbinder.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @OnClick(R.id.fsp_store)
    public void store() {
        UI.show(this, StoreComparisonPortalActivity.class);
    }

    @OnClick(R.id.fsp_commercial_centre)
    public void commercialCentre() {
        UI.show(this, BCComparisonPortalActivity.class);
    }

    @OnClick(R.id.fsp_location)
    public void location() {
        UI.show(this, LocationComparisonPortalActivity.class);
    }

    /**
     * The four gated buttons share one pattern. A logged-out user gets a toast and the login
     * screen, and each button passes its own code to showLogin.
     */
    @OnClick(R.id.fsp_favorite)
    public void onFavoriteCliecked() {
        if (G.agent().hasLoggedIn()) {
            UI.show(this, FavoritesActivity.class);
        } else {

            // The cast assumes the host is HomeActivity; any other host throws ClassCastException.
            HomeActivity act = (HomeActivity) getActivity();
            UIUtils.toast(act, "请先登录...");
            act.showLogin(UI.RESULT_REGISTER_FAVORITE);
            act.selectRadioButton();
        }
    }

    @OnClick(R.id.fsp_history)
    public void onHistoryClicked() {
        UI.show(this, HistoryActivity.class);
    }

    @OnClick(R.id.fsp_add_store)
    public void addStore() {
        if (G.agent().hasLoggedIn()) {
            UI.show(this, AddStorePortalActivity.class);
        } else {

            HomeActivity act = (HomeActivity) getActivity();
            UIUtils.toast(act, "请先登录...");
            act.showLogin(UI.RESULT_REGISTER_ADDSTORE);
            act.selectRadioButton();
        }
    }

    @OnClick(R.id.fsp_general_comparison)
    public void onGeneralComparisonClicked() {
        if (G.agent().hasLoggedIn()) {
            UI.show(this, GeneralComparisonActivity.class);
        } else {

            HomeActivity act = (HomeActivity) getActivity();
            UIUtils.toast(act, "请先登录...");
            act.showLogin(UI.RESULT_REGISTER_GENERALCOMPARISON);
            act.selectRadioButton();
        }
    }

    @OnClick(R.id.fsp_competition)
    public void onCompetitionClicked() {
        if (G.agent().hasLoggedIn()) {
            UI.show(this, CompetitionAnalysisPortalActivity.class);
        } else {

            HomeActivity act = (HomeActivity) getActivity();
            UIUtils.toast(act, "请先登录...");
            act.showLogin(UI.RESULT_REGISTER_COMPETITION);
            act.selectRadioButton();
        }
    }

    /**
     * Appends every URL in order and then refreshes the pager. A null array throws at the loop.
     */
    public void showBanner(String[] imgs) {
        for (String imgurl : imgs) {
            _imgArr.add(imgurl);
        }
        bannerAdapter.notifyDataSetChanged();

    }


    /**
     * Uses a holder for each row: a row is inflated only when no recycled view is given, and the
     * holder is kept in the view's tag.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return _results.size();
        }

        @Override
        public Object getItem(int i) {
            return _results.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.fragment_store_comparison_list_item, null);

                holder.img_picture = (ImageView) view.findViewById(R.id.sitedesc_picture);
                holder.title = (TextView) view.findViewById(R.id.sitedesc_title);
                holder.address = (TextView) view.findViewById(R.id.sitedesc_address);
                holder.area = (TextView) view.findViewById(R.id.sitedesc_area);
                holder.rent_fee_sqm = (TextView) view.findViewById(R.id.sitedesc_rent);
                holder.transfer_fee = (TextView) view.findViewById(R.id.sitedesc_transfer_fee);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            SSiteDescBean bean = _results.get(i);
            // Falls back to name when title is null. For i = 0 and the title "Shop" the text
            // becomes "1. Shop". If both title and name are null, the number is skipped and null
            // is passed on.
            String title = null;
            if (bean.title != null) title = bean.title;
            else title = _results.get(i).name;

            if (title != null) title = (i + 1) + ". " + title;
            UI.set_text(holder.title, title);
            // A null address is shown as an empty string; otherwise it is trimmed.
            UI.set_text(holder.address, bean.getAddress() != null ? bean.getAddress().trim() : "");
            UI.set_text(holder.area, bean.getArea());
            UI.set_text(holder.rent_fee_sqm, bean.rent_fee_sqm);
            UI.set_text(holder.transfer_fee, bean.transfer_fee);

            String imageurl = bean.getImage_url();

            // The image is loaded only when both the ImageView and the URL exist.
            if (holder.img_picture != null && imageurl != null) {
                UI.bindImage(getActivity(), imageurl, holder.img_picture);
            } else if (holder.img_picture != null) {
                holder.img_picture.setImageResource(R.drawable.ic_mark_no_img);
            }


            return view;
        }

        class ViewHolder {

            ImageView img_picture;
            TextView title, address, area, rent_fee_sqm, transfer_fee;
        }

    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Waits 500 ms before the first-run check so the layout is in place before the popup
        // anchors to it.
        handler.sendEmptyMessageDelayed(0, 500);

    }

    /**
     * Created during field initialization, so it uses the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The flag is cleared right after showing, so the hint appears only once across
            // launches.
            if (G.pref().isFirstRun2()) {
                showHintPopup(view.findViewById(R.id.hint));
                G.pref().setFirstRun2(false);

            }
        }
    };

    /**
     * Stores the list as given and redraws every row.
     */
    public void notifyAdapter(List<SSiteDescBean> slist) {
        this._results = slist;
        adapter.notifyDataSetChanged();
    }
}
