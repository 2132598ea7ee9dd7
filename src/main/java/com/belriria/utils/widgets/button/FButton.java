/*
 * A Button subclass that adds no behaviour; it only passes both constructors through.
 */
package com.belriria.utils.widgets.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's flat button.
 */
public class FButton extends Button {

    public FButton(Context context) {
        super(context);
    }

    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
