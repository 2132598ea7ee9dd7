/*
 * Backs the pull-to-refresh wrapper with a ListView whose header and footer are rows of the list
 * instead of overlays. Because of that, the readiness checks see those rows: the list counts as at
 * its start only when the header row, position 0, is in view, and as at its end only when the
 * footer row is. The adapter and click setters forward to the inner list.
 */
package com.belriria.utils.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView. Its header and footer are rows of the list, so item positions
 * given to the item click listener count the header as position 0.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    void addLoadingLayouts(ListView view, LoadingLayout header, LoadingLayout footer) {
        // Runs from the base constructor, so the rows are in place before setAdapter can be called
        // on this view. Passing false for isSelectable keeps them from being clicked or selected.
        view.addHeaderView(header, null, false);
        view.addFooterView(footer, null, false);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Position 0 is the header row, which stays zero height until it is shown.
        return isFirstItemVisible(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible(getRefreshableView());
    }

    public void setAdapter(ListAdapter adapter) {
        // The list keeps its header and footer rows around this adapter's items.
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
