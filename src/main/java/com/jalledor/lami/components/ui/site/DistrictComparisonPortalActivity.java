/*
 * Shows the district comparison screen by setting its layout; the class adds no other behavior.
 */
package com.jalledor.lami.components.ui.site;

import android.app.Activity;
import android.os.Bundle;

import com.jalledor.lami.components.R;

/**
 * 区域对比
 */
public class DistrictComparisonPortalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_district_comparison_portal);
    }
}
