/*
 * An EditText that shows its right compound drawable as a clear button only while it has focus and
 * holds text, and empties the text when that button area is tapped. The overridden
 * setCompoundDrawables remembers the first non-null drawable given for each side. That lets
 * updateDrawables, onFocusChanged and the text watcher hide the right drawable by passing null and
 * bring it back later. A release near the right edge while focused calls setText(""), and the
 * resulting text change then hides the button again through the watcher.
 */
package com.belriria.toplay.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 自定义有删除按钮的EditText
 */
public class CustomEditText extends EditText {

    /**
     * Bounds of the right drawable, read again on each qualifying touch release.
     */
    private Rect bounds;
    private Drawable leftDrawable;
    private Drawable topDrawable;
    private Drawable rightDrawable;
    private Drawable bottomDrawable;

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Sets the starting drawable state before any text change or focus event has happened.
        updateDrawables();
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Changes made while unfocused, such as setText from code, leave the drawables as
                // they were until focus changes.
                if (isFocused()) {
                    updateDrawables();
                }
            }
        });
    }

    private void updateDrawables() {
        // The clear button appears only for non-empty text in a focused field; in every other case
        // the right side is set to null.
        if (getText().toString().length() == 0) {
            setCompoundDrawables(leftDrawable, topDrawable, null, bottomDrawable);
        } else if (isFocused()) {
            setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
        } else {
            setCompoundDrawables(leftDrawable, topDrawable, null, bottomDrawable);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Drops the drawable and bounds references when the object is finalized.
        this.leftDrawable = null;
        this.topDrawable = null;
        this.rightDrawable = null;
        this.bottomDrawable = null;
        this.bounds = null;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Same rule as updateDrawables, applied at the moment focus moves in or out.
        if (isFocused()) {
            if (getText().toString().length() == 0) {
                setCompoundDrawables(leftDrawable, topDrawable, null, bottomDrawable);
            } else {
                setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
            }
        } else {
            setCompoundDrawables(leftDrawable, topDrawable, null, bottomDrawable);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rightDrawable != null) {
            if (event.getAction() == MotionEvent.ACTION_UP && isFocused()) {
                // Only a focused field can clear itself; touches while unfocused pass straight to
                // EditText.
                bounds = rightDrawable.getBounds();
                final int drawableWidth = rightDrawable.getIntrinsicWidth();
                final int x = (int) event.getX();
                // getRight() - getLeft() is the view width, so the tap zone is the last two
                // drawable widths. For example, with width 300 and a 40px drawable, any x above
                // 220 clears the text.
                if (x > this.getRight() - bounds.width() * 2 - this.getLeft()) {
                    setText("");
                    // The action is rewritten to cancel before EditText handles it, so this
                    // release is not treated as an ordinary up event.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        // Each side keeps the first non-null drawable it receives, so later calls passing null, or
        // a different drawable, never replace the remembered one. These fields have no
        // initializers, so a value stored by a call made during the superclass constructor is not
        // reset afterwards.
        if (leftDrawable == null) leftDrawable = left;
        if (topDrawable == null) topDrawable = top;
        if (rightDrawable == null) rightDrawable = right;
        if (bottomDrawable == null) bottomDrawable = bottom;
        super.setCompoundDrawables(left, top, right, bottom);
    }
}
