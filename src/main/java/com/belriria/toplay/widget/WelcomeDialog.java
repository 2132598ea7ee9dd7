/*
 * A full-screen dialog that pages through three guide screens in a ViewPager with a circle
 * indicator: GuideFragment pages 0 and 1, then a GuideEnterFragment. The fragments are added
 * through the host activity's support FragmentManager. The activity is held by a weak reference,
 * so onCreate needs it to still be reachable when the dialog is shown.
 */
package com.belriria.toplay.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ListPagerAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.fragment.GuideEnterFragment;
import com.belriria.toplay.fragment.GuideFragment;
import com.belriria.toplay.widget.pager.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WelcomeDialog extends Dialog {

  @BindView(R.id.pager) ViewPager viewPager;
  @BindView(R.id.page_indicator) CirclePageIndicator pageIndicator;

  /**
   * Weak so the dialog does not keep the activity alive; get() returns null once the activity has
   * been collected.
   */
  private WeakReference<BaseActivity> hostActivity;
  private ListPagerAdapter pagerAdapter;
  private GuideFragment firstFragment;
  private GuideFragment secondFragment;
  private GuideEnterFragment enterFragment;
  private List<Fragment> fragments = new ArrayList<>();

  private void configureWindow() {
    android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.gravity = Gravity.TOP;
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    getWindow().setAttributes(lp);
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.layout_welcome);
    // Must follow setContentView so the bound views exist.
    ButterKnife.bind(this);

    configureWindow();
    firstFragment = GuideFragment.newInstance(0);
    secondFragment = GuideFragment.newInstance(1);
    enterFragment = GuideEnterFragment.newInstance();

    fragments.add(firstFragment);
    fragments.add(secondFragment);
    fragments.add(enterFragment);

    pagerAdapter =
        new ListPagerAdapter(hostActivity.get().getSupportFragmentManager(), fragments);
    // With three pages the limit is 2, so every guide page stays alive while swiping.
    viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
    viewPager.setAdapter(pagerAdapter);
    pageIndicator.setViewPager(viewPager);
  }

  /**
   * Protected, so only this package or subclasses can create the dialog.
   */
  protected WelcomeDialog(BaseActivity activity) {
    super(activity);
    hostActivity = new WeakReference<>(activity);
  }
}
