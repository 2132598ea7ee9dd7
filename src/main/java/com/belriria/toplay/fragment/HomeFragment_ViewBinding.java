/*
 * Connects HomeFragment to its inflated layout. The constructor looks up the map, its container,
 * the tab strip, the pager and the list-mode panel by id and stores them in the fragment's fields.
 * It then finds five image buttons and sends each one's clicks to the fragment's single
 * onClick(View). The button views are also kept in this object's fields, and unbind only drops the
 * reference to the target.
 */
package com.belriria.toplay.fragment;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belriria.toplay.R;
import com.tencent.tencentmap.mapsdk.map.MapView;

public class HomeFragment_ViewBinding<T extends HomeFragment> implements Unbinder {
  protected T target;

  private View mapLocationView;

  private View mapCityChangeView;

  private View mapListView;

  private View plusView;

  private View reduceView;

  @UiThread
  public HomeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field if the id is not in source or the view is
    // not of the requested class, so every id used here must exist in the layout.
    target.map = Utils.findRequiredViewAsType(source, R.id.map, "field 'map'", MapView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", RelativeLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.listModelView = Utils.findRequiredViewAsType(source, R.id.list_model_view, "field 'listModelView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_map_location, "method 'onClick'");
    mapLocationView = view;
    // DebouncingOnClickListener lets only one click through per debounce window, so a quick double
    // tap on a map button reaches onClick once. All five buttons share one handler, which can tell
    // them apart only by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_map_city_change, "method 'onClick'");
    mapCityChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_map_list, "method 'onClick'");
    mapListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_plus, "method 'onClick'");
    plusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_reduce, "method 'onClick'");
    reduceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Only the target reference is cleared; the click listeners stay attached to the views.
    this.target = null;
  }
}
