/*
 * Startup screen that shows the app version, then either a swipeable introduction or a move to
 * FirstUseActivity or HomeActivity. When called, initData runs the first-run and upgrade hooks on
 * a background thread. If no introduction is due, it keeps the splash visible for at least two
 * seconds in total. It then returns to the UI thread to choose between the introduction and the
 * next activity. In the introduction, page changes move a three-dot indicator, and the enter
 * button appears only on the last page.
 */
package com.jalledor.lami.components.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.shared.AndroidUtils;
import com.jalledor.lami.components.ui.view.ViewPagerAdapter;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;

public class SplashActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Empty by default. The introduction is shown only on first run and only when this array has
     * entries.
     */
    public int[] intro_images = {};
    private ViewPager viewPager;
    private ViewPagerAdapter vpAdapter;
    private ArrayList<View> views;
    /**
     * Exactly three indicator dots. onPageSelected indexes this array by page, so the introduction
     * must not have more than three pages.
     */
    private ImageView[] points;
    private ImageView _selectImag = null;

    private Button inFirstView;

    public int imgbg = Color.WHITE;
    private LinearLayout.LayoutParams imgparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    private ImageOptions imageOptions = new ImageOptions.Builder().setSize(0, 0)
            .setCrop(false).setUseMemCache(false).setImageScaleType(ImageView.ScaleType.FIT_START).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        UIUtils.setTextView(this, R.id.text_version, "版本: " + G.props().VERSION_NAME);
    }


    public void initData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                long start = System.currentTimeMillis();

                // The first-run and upgrade hooks run off the UI thread, before the choice of what
                // to show next.
                boolean first_run = G.data().isFirstRun();
                if (first_run) {
                    G.data().onFirstRun();
                }

                boolean upgraded = G.data().isUpgraded();
                if (upgraded) G.data().onUpdgraded();

                boolean show_intro = false;
                show_intro = first_run && intro_images.length > 0;
                if (!show_intro) {
                    // For example, if the hooks took 500 ms the thread sleeps 1500 ms; if they
                    // took 2500 ms the wait is negative and there is no sleep. An interrupted
                    // sleep simply ends early.
                    long wait = 2000 - (System.currentTimeMillis() - start);
                    if (wait > 0) {
                        try {
                            Log.d("LAMI", "Splash waiting " + wait);
                            Thread.sleep(wait);
                        } catch (InterruptedException e) {
                        }
                    }
                }

                final boolean introShown = show_intro;
                // View changes and starting activities must happen on the main thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (introShown) {
                            showIntroduction();
                        } else {
                            showActivity();
                        }
                    }

                });
            }

        }).start();
    }

    public void showIntroduction() {
        initView();
        initDatas();

    }

    private void initView() {
        // Hides the splash content and reveals the introduction pager.
        findViewById(R.id.splash_frame).setVisibility(View.VISIBLE);
        findViewById(R.id.splash_main).setVisibility(View.GONE);

        views = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The adapter holds the views list while it is still empty; initDatas fills the list
        // before the adapter is attached to the pager.
        vpAdapter = new ViewPagerAdapter(views);

        inFirstView = (Button) findViewById(R.id.infirstview);
        inFirstView.setOnClickListener(this);

        points = new ImageView[]{
                (ImageView) findViewById(R.id.point01),
                (ImageView) findViewById(R.id.point02),
                (ImageView) findViewById(R.id.point03)
        };
        _selectImag = points[0];
    }

    private void initDatas() {
        for (int i = 0; i < intro_images.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setBackgroundColor(imgbg);
            iv.setScaleType(ImageView.ScaleType.FIT_START);
            iv.setLayoutParams(imgparam);
            try {
                iv.setImageBitmap(AndroidUtils.readBitMap(this, intro_images[i]));
            } catch (Exception e) {
                Log.e("LAMI", "Failed to load intro images", e);
            }
            views.add(iv);
        }

        viewPager.setAdapter(vpAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    public void showActivity() {
        if (!G.data().hasUserType()) {
            UI.show(this, FirstUseActivity.class);
        } else {
            UI.show(this, HomeActivity.class);
        }
        // Finishing removes the splash, so Back does not return to it.
        finish();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // The enter button appears only on the last page.
        if (position == views.size() - 1) {
            inFirstView.setVisibility(View.VISIBLE);
        } else {
            inFirstView.setVisibility(View.GONE);
        }
        // Resets the previously selected dot before marking the new one, so exactly one dot is
        // highlighted.
        if (_selectImag != null)
            _selectImag.setImageResource(R.drawable.point002);
        _selectImag = points[position];

        _selectImag.setImageResource(R.drawable.point001);


    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Only the enter button registers this listener, so any click here means leaving the
     * introduction.
     */
    @Override
    public void onClick(View view) {
        showActivity();
    }
}
