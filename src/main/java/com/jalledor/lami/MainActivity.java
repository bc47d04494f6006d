/*
 * Launch activity that reuses the splash screen. It supplies three intro page images and an
 * off-white background, then calls initData after both fields are assigned.
 */
package com.jalledor.lami;

import android.graphics.Color;
import android.os.Bundle;

import com.jalledor.lami.components.ui.SplashActivity;

public class MainActivity extends SplashActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.intro_images = new int[] {
                R.drawable.bg_intro1, // page 1
                R.drawable.bg_intro2, // page 2
                R.drawable.bg_intro3, // page 3
        };
        this.imgbg = Color.argb(255, 250, 251, 246);

        this.initData();
    }
}
