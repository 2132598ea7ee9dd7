/*
 * Binds a HomeRecommendFragment's listview field to the PullToRefreshListView with id listview in
 * the source view; unbind only clears the stored target reference and leaves the fragment's field
 * set.
 */
package com.belriria.toplay.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belriria.toplay.R;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;

public class HomeRecommendFragment_ViewBinding<T extends HomeRecommendFragment> implements Unbinder {

    protected T target;

    @UiThread
    public HomeRecommendFragment_ViewBinding(T target, View source) {
        this.target = target;
        target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", PullToRefreshListView.class);
    }

    @Override
    public void unbind() {
        this.target = null;
    }
}
