/*
 * Loads the URL passed by the caller into a WebView with JavaScript on, and turns the two buttons
 * into the activity's result: submit sets result code 101 and closes, while back closes with no
 * result set.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;

/**
 * Preview of an activity before it is published: the page at the {@code url} extra. Submitting
 * returns result 101, on which the caller publishes the activity; back only closes the preview.
 */
public class PreviewActivity extends BaseActivity {

    @BindView(R.id.web_view)
    WebView webView;

    @Override
    protected void handleMessage(int what) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // Binding must come after setContentView, because ButterKnife looks the views up in the
        // content just set.
        ButterKnife.bind(this);

        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps page navigation inside this WebView instead of handing it to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @OnClick({R.id.ll_submit, R.id.btn_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_submit:
                setResult(101);
                finish();
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
