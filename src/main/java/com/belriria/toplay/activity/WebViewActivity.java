/*
 * Displays a page in a WebView, taking the title bar text and the URL from the intent extras title
 * and url. JavaScript and file access are enabled, and every link stays inside the same WebView.
 * handleMessage is empty because this screen makes no requests.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * web页面
 * 
 */
@ContentView(R.layout.activity_webview)
public class WebViewActivity extends BaseActivity {
	
	@ViewInject(R.id.webview)
	private WebView webView;
	
	private String title = "";
	
	private String url = "";
	
	@Override
	protected void initTitle() {
		title = getIntent().getStringExtra("title");
		initBackButton();
		setTitleText(title);
	}
	
	@Override
	protected void handleMessage(int what) {
	}


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initViews() {
		url = getIntent().getStringExtra("url");
		WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        
        // Loading the URL here and returning true keeps navigation in this WebView instead of
        // handing links to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        
        webView.loadUrl(url);
	}
}
