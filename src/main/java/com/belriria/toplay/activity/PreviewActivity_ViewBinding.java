/*
 * Connects PreviewActivity's web view and its submit and back controls to a source view. Both
 * clicks go through debouncing listeners to the same target.onClick, which tells them apart by the
 * view passed in. unbind removes the listeners and clears every reference it holds.
 */
package com.belriria.toplay.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belriria.toplay.R;

public class PreviewActivity_ViewBinding<T extends PreviewActivity> implements Unbinder {
    protected T target;

    /**
     * Kept only so that unbind can remove the listener it set.
     */
    private View submitView;

    private View backView;

    @UiThread
    public PreviewActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Fails when the view is missing; the description string names the field in that error.
        target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ll_submit, "method 'onClick'");
        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // target is set to null at the end of unbind, so a second call returns here without
        // touching the already-cleared views.
        if (target == null) {
            return;
        }
        target.webView = null;
        submitView.setOnClickListener(null);
        submitView = null;
        backView.setOnClickListener(null);
        backView = null;
        target = null;
    }

}
