/*
 * Loads one address into an in-app WebView and ties the view to the activity's lifecycle. Back
 * walks the WebView's own history before the screen closes, and the view is destroyed together
 * with the activity.
 */
package com.aldaria.c6.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldaria.library.base.log.L;
import com.vlawatch.citya.R;

/**
 * Shows the page of a banner: the "url" extra, loaded in a WebView. Links open in the same view,
 * and back steps back through them before it closes the screen.
 */
public class WebviewActivity extends BaseActivity {

    private WebView webView;

    @Override
    public void setActionBar() {
        setBarTitle(R.string.app_name);
        setBarLeftText(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void findView() {
        webView = (WebView) findViewById(R.id.web_view);
    }

    @Override
    public void initView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, a tapped link would go to an external browser. This plain
        // client keeps navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String url = getIntent().getStringExtra("url");
        L.d("--WebviewActivity url:" + url);
        // A missing or empty extra leaves the view blank instead of loading an empty address.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before super.onDestroy so its resources go with the activity. The
        // null check covers the case where findView never assigned it.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
