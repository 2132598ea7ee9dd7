/*
 * A ButterKnife binding that looks up the pager and the page indicator inside the source view and
 * assigns them to the dialog's fields. unbind clears those fields and the target, and calling it a
 * second time throws.
 */
package com.belriria.toplay.widget;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belriria.toplay.R;
import com.belriria.toplay.widget.pager.CirclePageIndicator;

public class WelcomeDialog_ViewBinding<T extends WelcomeDialog> implements Unbinder {
  protected T target;

  @UiThread public WelcomeDialog_ViewBinding(T target, View source) {
    this.target = target;

    // Throws, naming the field, if the view is missing or has another type.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.pageIndicator =
        Utils.findRequiredViewAsType(source, R.id.page_indicator, "field 'pageIndicator'", CirclePageIndicator.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind fails because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;
    target.pageIndicator = null;

    this.target = null;
  }
}
