/*
 * Shows the ad page from the frontAdUrl extra in a transparent, JavaScript-enabled WebView, with a
 * close image and a do-not-show checkbox. The checkbox only toggles a flag. That flag is acted on
 * when the close image is tapped, where it makes preferences.setFrontAdIndex() run before the
 * activity finishes. Pressing back returns the same result without touching preferences, whatever
 * the checkbox state.
 */
package com.dorvira.android.ytn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvira.android.ytn.common.RPreferences;

/**
 * Shows a full-screen ad page from the "frontAdUrl" extra. Both closing paths return result
 * MainActivity.RESULT_FRONT_AD_CLOSED (5001) to the caller.
 */
public class FrontAdViewActivity extends Activity {

    private LinearLayout mainLayout;
    private ImageView closeImageView;
    private WebView webview;
    private RPreferences preferences;
    private CheckBox frontAdNotShowCheck;
    private Boolean frontAdNotShowCheckFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.front_ad_view);

        // init and initLayout must run before initListener, because the listener uses preferences
        // and is attached to the views found in initLayout.
        init();
        initLayout();
        initListener();

        Intent intent = getIntent();
        String frontAdUrl = intent.getStringExtra("frontAdUrl");
        // A cached copy is served whenever one exists, even if expired; the network is used only
        // when nothing is cached.
        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webview.getSettings().setJavaScriptEnabled(true);
        // Alpha 00 makes the WebView background fully transparent, so the layout behind it shows
        // through.
        webview.setBackgroundColor(Color.parseColor("#00000000"));
        webview.loadUrl(frontAdUrl);
    }

    @Override
    public void onBackPressed() {
        setResult(MainActivity.RESULT_FRONT_AD_CLOSED);
        super.onBackPressed();
    }

    private void init() {
        preferences = new RPreferences(this);
    }

    private void initLayout() {
        mainLayout = (LinearLayout) findViewById(R.id.main_layout_front_ad);
        webview = (WebView) findViewById(R.id.front_ad_webview);
        closeImageView = (ImageView) findViewById(R.id.front_ad_close_imageView);
        frontAdNotShowCheck = (CheckBox) findViewById(R.id.front_ad_not_show_check);
    }

    private void initListener() {
        closeImageView.setOnClickListener(frontAdClickListener);
        frontAdNotShowCheck.setOnClickListener(frontAdClickListener);
    }

    /**
     * Created by a field initializer, so it already exists when onCreate calls initListener; both
     * views share it and branch on the clicked view id.
     */
    private View.OnClickListener frontAdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.front_ad_close_imageView:
                    if (frontAdNotShowCheckFlag) {
                        preferences.setFrontAdIndex();
                    }
                    setResult(MainActivity.RESULT_FRONT_AD_CLOSED);
                    finish();
                    break;
                case R.id.front_ad_not_show_check:
                    // The flag mirrors the box's state after each click, so checking and then
                    // unchecking leaves it false.
                    if (frontAdNotShowCheck.isChecked()) {
                        frontAdNotShowCheckFlag = true;
                    } else {
                        frontAdNotShowCheckFlag = false;
                    }
                    break;
            }
        }
    };

}
