package com.jalledor.lami.components.ui.web;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalledor.lami.components.R;

/**
 * Shows a report or article page. Extras: "url", "title", "cache" (articles may come from the
 * web cache, reports are always loaded anew) and "code", the request code it was started with.
 */
public class WebActivity extends Activity {

    /**
     * Set when a page opened for a result is closed; the general comparison reloads its lists on
     * seeing it and clears it.
     */
    public static boolean collect = false;

    WebView webView;
    TextView titleView;
    Button btn;

    private int _code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);

        _code = getIntent().getIntExtra("code", 0);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            titleView.setText(title);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(getIntent().getBooleanExtra("cache", false)
                ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_NO_CACHE);
        // links open in this view, not in a browser
        webView.setWebViewClient(new WebViewClient());

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    private void close() {
        if (_code > 0) {
            collect = true;
            setResult(RESULT_OK);
        }
        finish();
    }
}
