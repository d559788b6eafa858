package com.TalnoVex.SmartCampus.main.efficiency.webview;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

import java.util.List;

/**
 * Shows a web page: the extra "urlInfo" holds the title (index 0) and the address (index 1).
 */
public class WebviewActivity extends TitleActivity {
    private static final String TAG = "[FMP]" + WebviewActivity.class.getSimpleName();

    public WebviewActivity() {
        super(R.layout.activity_webview, R.string.efficiency_webview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> urlInfo = getIntent().getStringArrayListExtra("urlInfo");
        getSupportActionBar().setTitle(urlInfo.get(0));
        WebView webView = findViewById(R.id.efficiency_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links followed inside the page stay in this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        Log.d(TAG, "-----------load: " + urlInfo.get(0));
        webView.loadUrl(urlInfo.get(1));
    }
}
