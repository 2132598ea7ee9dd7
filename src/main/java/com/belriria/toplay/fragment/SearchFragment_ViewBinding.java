/*
 * Fills SearchFragment's five view fields from the source view and routes clicks on the city label
 * to the fragment's onClick. The quoted descriptions name the field or method in the error raised
 * when an id is absent from the layout.
 */
package com.belriria.toplay.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belriria.toplay.R;
import com.belriria.utils.widgets.gridview.NoScrollGridView;

public class SearchFragment_ViewBinding<T extends SearchFragment> implements Unbinder {

    protected T target;

    private View cityView;

    @UiThread
    public SearchFragment_ViewBinding(final T target, View source) {
        this.target = target;
        target.ivBanner = Utils.findRequiredViewAsType(source, R.id.iv_banner, "field 'ivBanner'", ImageView.class);
        // The city label is found once and serves both as the tvCity field and as the click
        // source, so it is cast after lookup.
        View view = Utils.findRequiredView(source, R.id.tv_search_city, "field 'tvCity' and method 'onClick'");
        target.tvCity = Utils.castView(view, R.id.tv_search_city, "field 'tvCity'", TextView.class);
        cityView = view;
        cityView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
        target.gridTag = Utils.findRequiredViewAsType(source, R.id.grid_tag, "field 'gridTag'", NoScrollGridView.class);
        target.textIcon = Utils.findRequiredViewAsType(source, R.id.text_icon, "field 'textIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Only the target reference is cleared; the click listener stays on the city label.
        this.target = null;
    }
}
