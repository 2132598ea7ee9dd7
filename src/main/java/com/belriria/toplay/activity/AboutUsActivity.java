/*
 * Shows the app's about page in this activity: the title bar gets a back button and its title, and
 * the page loads into the injected WebView when the views are set up.
 */
package com.belriria.toplay.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 关于我们: the app's about page (the page the invitation share links to) in a WebView.
 */
@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity {

	@ViewInject(R.id.about_web)
	private WebView webView;

	@Override
	protected void initTitle() {
		initBackButton();
		setTitleText("关于我们");
	}

	@Override
	protected void initViews() {
		// Without a client the WebView would hand links to an outside browser; this one keeps them
		// in the view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("http://www.app.example/appWap/about");
	}

	@Override
	protected void handleMessage(int what) {
	}
}
