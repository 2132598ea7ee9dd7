/*
 * Turns a single-line EditText into a search box. init sets the keyboard's action to search.
 * onEditorAction handles the soft keyboard's search key and onKeyUp handles a hardware Enter, both
 * calling the listener when one is set. Without a listener, both fall back to the default EditText
 * handling.
 */
package com.belriria.utils.widgets.editText;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * A one-line search box: the keyboard's search key (or Enter) calls the OnSearchClickListener.
 */
public class IconCenterEditText extends EditText {

    public interface OnSearchClickListener {

        void onSearchClick(View view);
    }

    private OnSearchClickListener onSearchClickListener;

    public IconCenterEditText(Context context) {
        super(context);
        init();
    }

    public IconCenterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A multi-line field would insert a newline on Enter instead of sending an editor action,
        // so single line is required for the search action.
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.onSearchClickListener = listener;
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Other actions, or a search with no listener, keep the default behaviour.
        if (actionCode == EditorInfo.IME_ACTION_SEARCH && onSearchClickListener != null) {
            onSearchClickListener.onSearchClick(this);
        } else {
            super.onEditorAction(actionCode);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default Enter handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_ENTER && onSearchClickListener != null) {
            onSearchClickListener.onSearchClick(this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
