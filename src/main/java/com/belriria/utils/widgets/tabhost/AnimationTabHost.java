/*
 * When switched on, each change to another tab slides the new tab's content in horizontally from
 * the side of the tab it replaces. With the switch off it behaves as the plain tab host.
 */
package com.belriria.utils.widgets.tabhost;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * A TabHost whose new tab slides in from the side of the tab it replaces, when open animation is on.
 */
public class AnimationTabHost extends TabHost {

    private boolean openAnimation;

    public AnimationTabHost(Context context) {
        super(context);
    }

    public AnimationTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOpenAnimation(boolean openAnimation) {
        this.openAnimation = openAnimation;
    }

    @Override
    public void setCurrentTab(int index) {
        // Read before the switch. It is -1 while no tab is set, and then no slide runs. Example:
        // going from tab 0 to tab 2, the content starts one width to the right (1f) and moves to 0
        // over 250 ms. Going from 2 to 0, it starts one width to the left. Picking the current tab
        // again does not animate.
        int previous = getCurrentTab();
        super.setCurrentTab(index);
        View current = getCurrentView();
        if (openAnimation && previous >= 0 && previous != index && current != null) {
            TranslateAnimation slide = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, index > previous ? 1f : -1f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            slide.setDuration(250);
            current.startAnimation(slide);
        }
    }
}
