/*
 * Binds WebActivity's views: the constructor looks up the required WebView and back button in
 * source and routes back-button clicks to target.onClick, and unbind releases both. unbind may run
 * only once; a second call finds target null and throws.
 */
package com.belriria.toplay.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belriria.toplay.R;

public class WebActivity_ViewBinding<T extends WebActivity> implements Unbinder {
  protected T target;

  private View backButtonView;

  @UiThread public WebActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    backButtonView = view;
    // The debouncing listener ignores clicks that follow too closely, so onClick fires once per
    // burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick();
      }
    });
  }

  @CallSuper @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;

    // Clearing the listener removes the button's reference to target.
    backButtonView.setOnClickListener(null);
    backButtonView = null;

    this.target = null;
  }
}
