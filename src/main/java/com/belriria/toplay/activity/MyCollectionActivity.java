/*
 * Hosts a single-tab screen that embeds MyCollectionTab1Activity inside an AnimationTabHost and
 * underlines the chosen tab. initData builds the tab's Intent, registers it under the tag "A_TAB"
 * and shows the indicator for index 0. Clicks on the tab layout go through selectTab, which
 * switches the host first and then refreshes the indicator.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity3;
import com.belriria.utils.widgets.tabhost.AnimationTabHost;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的收藏
 *
 */
@ContentView(R.layout.activity_my_collection)
public class MyCollectionActivity extends BaseActivity3 {

	/**
	 * Launch intent for the tab content; it must be built in initData before initTabs hands it to
	 * the tab spec.
	 */
	private Intent intent;
	@ViewInject(android.R.id.tabhost) public AnimationTabHost tabHost;
	
	//选项卡的父布局
	@ViewInject(R.id.ly_tab1)
	private LinearLayout tab1Layout;
	
	@Override
	protected void handleMessage2(int what) {
	}

	@Override
	protected void initData() {
		 intent = new Intent(this, MyCollectionTab1Activity.class);
		 intent.putExtra("layou_flag", "");
		 initTabs();
	     showTabIndicator(0);
	}

	@Override
	protected void initViews() {
		initBackButton();
		setTitleText("收藏");
	}

	private void initTabs() {
		tabHost.addTab(createTabSpec(tabHost, "A_TAB", R.string.my_collection_activity, R.drawable.ic_launcher, intent));
		tabHost.setOpenAnimation(true);
	}

	@SuppressLint("NewApi")
	public void selectTab(int index) {
		switch (index) {
		case 0:
			tabHost.setCurrentTabByTag("A_TAB");
			break;

		default:
			break;
		}
		showTabIndicator(index);
	}
	
	//显示选中tab下面的指示条
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void showTabIndicator(int index) {
		// The indicator is child 1 of the tab layout. It is hidden first so that only a matching
		// index turns it back on; any other index leaves it hidden.
		tab1Layout.getChildAt(1).setVisibility(View.GONE);

		switch (index) {
		case 0:
			tab1Layout.getChildAt(1).setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * Only ly_tab1 maps to a tab index here; any other clicked id falls through without changing
	 * the tab.
	 */
	@OnClick({R.id.ly_tab1, R.id.ly_tab2})
	public void laiLiaoChangeClick(View view) {
		switch (view.getId()) {
		case R.id.ly_tab1:
			selectTab(0);
			break;

		default:
			break;
		}
	}

}
