/*
 * Shows one centred grey text in place of a list while the list has no rows, switching between
 * loading, empty and error wording. The constructor adds the view to the list's parent and
 * registers it as the list's empty view, so the list decides when it is visible and the show
 * methods only choose the text. The current state is kept so that a changed wording appears at
 * once.
 */
package com.belriria.utils.widgets.status;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.toplay.R;

/**
 * The text a list shows in its place while it has no rows: loading, empty or error. It is the
 * list's empty view (placed in the list's parent); a click on it calls the status click listener
 * (the screen's retry).
 */
public class ListStatusView extends TextView {

    /**
     * State codes for show. Any value other than EMPTY or ERROR shows the loading text.
     */
    private static final int LOADING = 0;
    private static final int EMPTY = 1;
    private static final int ERROR = 2;

    private String emptyText;
    private String loadingText;
    private String errorText;
    private int state = LOADING;

    /**
     * The list must already sit in a ViewGroup parent, because its parent is cast. That parent
     * receives this view filling its whole area.
     */
    public ListStatusView(Context context, ListView listView) {
        super(context);
        emptyText = context.getString(R.string.status_empty);
        loadingText = context.getString(R.string.status_loading);
        errorText = context.getString(R.string.status_error);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        // The loading text is set before the view is attached, so it first appears as loading.
        show(LOADING);
        ((ViewGroup) listView.getParent()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(this);
    }

    /**
     * Each setter re-runs show with the current state. The visible text changes only if the new
     * wording belongs to the state being shown.
     */
    public void setEmptyText(String text) {
        emptyText = text;
        show(state);
    }

    public void setLoadingText(String text) {
        loadingText = text;
        show(state);
    }

    public void setErrorText(String text) {
        errorText = text;
        show(state);
    }

    public void setOnStatusClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void showLoading() {
        show(LOADING);
    }

    public void showEmpty() {
        show(EMPTY);
    }

    public void showError() {
        show(ERROR);
    }

    private void show(int newState) {
        state = newState;
        setText(state == EMPTY ? emptyText : state == ERROR ? errorText : loadingText);
    }
}
