/*
 * Fills MainActivity's view fields from the given source view and sends clicks on the post tab
 * icon, the title-bar controls and the drawer menu entries to target.onClick. The constructor
 * looks up each id, fails if a required view is absent, casts it to the field's type, and keeps
 * its own reference to every clicked view. unbind must run once after binding: it nulls the
 * target's fields, removes every listener and drops the target. A second call throws.
 */
package com.belriria.toplay.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belriria.toplay.R;
import com.belriria.toplay.widget.tabbar.MainNavigateTabBar;
import com.belriria.utils.widgets.imageview.CircleImageView;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  /**
   * Held from the constructor until unbind. A null value marks the bindings as already cleared.
   */
  protected T target;

  /**
   * Each saved view is one that received a click listener. unbind needs these references because
   * it clears the target's fields before removing listeners.
   */
  private View tabPostIconView;

  private View ivLeftView;

  private View llTitle2View;

  private View ivToMapView;

  private View ivRightView;

  private View menuTopView;

  /**
   * Menu entries are bound only for clicks and have no field on the target, so these references
   * are the only handle unbind has on them.
   */
  private View menuItem1View;

  private View menuItem2View;

  private View menuItem3View;

  private View menuItem4View;

  private View menuItem5View;

  private View menuItem6View;

  private View menuItem7View;

  private View menuItem8View;

  private View menuItem9View;

  private View menuItem10View;

  private View menuItem11View;

  private View menuItem12View;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type; the quoted text names the field in
    // that error.
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", FrameLayout.class);
    target.mainTabBar = Utils.findRequiredViewAsType(source, R.id.mainTabBar, "field 'mainTabBar'", MainNavigateTabBar.class);
    View view;
    // Views that are both a field and a click source are found first and cast second, so a missing
    // view and a wrong type give different error messages.
    view = Utils.findRequiredView(source, R.id.tab_post_icon, "field 'tabPostIcon' and method 'onClick'");
    target.tabPostIcon = Utils.castView(view, R.id.tab_post_icon, "field 'tabPostIcon'", ImageView.class);
    tabPostIconView = view;
    // Every click is routed to the single target.onClick(v), and MainActivity tells views apart by
    // id. The debouncing listener ignores further clicks until the current one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'onClick'");
    target.ivLeft = Utils.castView(view, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    ivLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTitleResult = Utils.findRequiredViewAsType(source, R.id.tv_title_result, "field 'tvTitleResult'", TextView.class);
    target.llTitle1 = Utils.findRequiredViewAsType(source, R.id.ll_title1, "field 'llTitle1'", LinearLayout.class);
    target.tvCity = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'tvCity'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_title2, "field 'llTitle2' and method 'onClick'");
    target.llTitle2 = Utils.castView(view, R.id.ll_title2, "field 'llTitle2'", LinearLayout.class);
    llTitle2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_to_map, "field 'ivToMap' and method 'onClick'");
    target.ivToMap = Utils.castView(view, R.id.iv_to_map, "field 'ivToMap'", ImageView.class);
    ivToMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_right, "field 'ivRight' and method 'onClick'");
    target.ivRight = Utils.castView(view, R.id.iv_right, "field 'ivRight'", ImageView.class);
    ivRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views with no click handler are only assigned to fields, so the binder keeps no reference to
    // them.
    target.headerPanel = Utils.findRequiredViewAsType(source, R.id.header_panel, "field 'headerPanel'", RelativeLayout.class);
    target.titleShadow = Utils.findRequiredViewAsType(source, R.id.title_shadow, "field 'titleShadow'", ImageView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.ll_left_drawer = Utils.findRequiredViewAsType(source, R.id.ll_left_drawer, "field 'll_left_drawer'", LinearLayout.class);
    target.left_drawer = Utils.findRequiredViewAsType(source, R.id.left_drawer, "field 'left_drawer'", ScrollView.class);
    target.ivRedPoint = Utils.findRequiredViewAsType(source, R.id.iv_red_point, "field 'ivRedPoint'", ImageView.class);
    target.myImg = Utils.findRequiredViewAsType(source, R.id.my_img, "field 'myImg'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    // Bound only for its click method; the message names the method because there is no field to
    // name.
    view = Utils.findRequiredView(source, R.id.menu_top, "method 'onClick'");
    menuTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item1, "method 'onClick'");
    menuItem1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item2, "method 'onClick'");
    menuItem2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item3, "method 'onClick'");
    menuItem3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item4, "method 'onClick'");
    menuItem4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item5, "method 'onClick'");
    menuItem5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item6, "method 'onClick'");
    menuItem6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item7, "method 'onClick'");
    menuItem7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item8, "method 'onClick'");
    menuItem8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item9, "method 'onClick'");
    menuItem9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item10, "method 'onClick'");
    menuItem10View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item11, "method 'onClick'");
    menuItem11View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_item12, "method 'onClick'");
    menuItem12View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Stops a second unbind from running and reports it as a state error rather than failing on a
    // null field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Drops the activity's references to the views in the layout.
    target.mainContainer = null;
    target.mainTabBar = null;
    target.tabPostIcon = null;
    target.ivLeft = null;
    target.tvTitle = null;
    target.tvTitleResult = null;
    target.llTitle1 = null;
    target.tvCity = null;
    target.llTitle2 = null;
    target.ivToMap = null;
    target.ivRight = null;
    target.headerPanel = null;
    target.titleShadow = null;
    target.drawerLayout = null;
    target.ll_left_drawer = null;
    target.left_drawer = null;
    target.ivRedPoint = null;
    target.myImg = null;
    target.tvName = null;

    // Each listener is detached before its reference is dropped; otherwise the view would keep a
    // listener that still points at the target.
    tabPostIconView.setOnClickListener(null);
    tabPostIconView = null;
    ivLeftView.setOnClickListener(null);
    ivLeftView = null;
    llTitle2View.setOnClickListener(null);
    llTitle2View = null;
    ivToMapView.setOnClickListener(null);
    ivToMapView = null;
    ivRightView.setOnClickListener(null);
    ivRightView = null;
    menuTopView.setOnClickListener(null);
    menuTopView = null;
    menuItem1View.setOnClickListener(null);
    menuItem1View = null;
    menuItem2View.setOnClickListener(null);
    menuItem2View = null;
    menuItem3View.setOnClickListener(null);
    menuItem3View = null;
    menuItem4View.setOnClickListener(null);
    menuItem4View = null;
    menuItem5View.setOnClickListener(null);
    menuItem5View = null;
    menuItem6View.setOnClickListener(null);
    menuItem6View = null;
    menuItem7View.setOnClickListener(null);
    menuItem7View = null;
    menuItem8View.setOnClickListener(null);
    menuItem8View = null;
    menuItem9View.setOnClickListener(null);
    menuItem9View = null;
    menuItem10View.setOnClickListener(null);
    menuItem10View = null;
    menuItem11View.setOnClickListener(null);
    menuItem11View = null;
    menuItem12View.setOnClickListener(null);
    menuItem12View = null;

    // Cleared last, so the guard at the top fires on any later call.
    this.target = null;
  }
}
