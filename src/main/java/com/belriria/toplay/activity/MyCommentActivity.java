/*
 * Hosts a two-tab review screen for the member whose number and title arrive in the launching
 * Intent. initData copies "memberNo" into the Intents for MyCommentTab1Activity ("A_TAB") and
 * MyCommentTab2Activity ("B_TAB") before initTabs registers them, then marks tab 0. Tapping a tab
 * layout calls selectTab, which switches the host by tag and moves the indicator.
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
 * 评价
 */
@ContentView(R.layout.activity_my_comment)
public class MyCommentActivity extends BaseActivity3 {

	private Intent tab1Intent;
	private Intent tab2Intent;
	
	@ViewInject(android.R.id.tabhost) public AnimationTabHost tabHost;
	
	//选项卡的父布局
	@ViewInject(R.id.ly_tab1)
	private LinearLayout tab1Layout;
	@ViewInject(R.id.ly_tab2)
	private LinearLayout tab2Layout;
	
		/**
		 * Read from the incoming intent. If the caller left it out, getStringExtra gives null, and
		 * both tabs receive null.
		 */
		private String memberNo;
	
	@Override
	protected void handleMessage2(int what) {
			
	}

	@Override
	protected void initData() {
		memberNo = getIntent().getStringExtra("memberNo");
		
		 tab1Intent = new Intent(this, MyCommentTab1Activity.class);
		 tab1Intent.putExtra("memberNo", memberNo);
		 tab2Intent = new Intent(this, MyCommentTab2Activity.class);
		 tab2Intent.putExtra("memberNo", memberNo);
		 initTabs();
	     showTabIndicator(0);
	}

	@Override
	protected void initViews() {
		initBackButton();
		// The title text comes from the caller's "title" extra.
		setTitleText(getIntent().getStringExtra("title"));
	}

	private void initTabs() {
		tabHost.addTab(createTabSpec(tabHost, "A_TAB", R.string.total_comment, R.drawable.ic_launcher, tab1Intent));
		// The order of these calls fixes the indices: 0 is A_TAB and 1 is B_TAB, matching
		// selectTab and showTabIndicator.
		tabHost.addTab(createTabSpec(tabHost, "B_TAB", R.string.good_comment, R.drawable.ic_launcher, tab2Intent));
		tabHost.setOpenAnimation(true);
	}

	@SuppressLint("NewApi")
	public void selectTab(int index) {
		switch (index) {
		case 0:
			tabHost.setCurrentTabByTag("A_TAB");
			break;
		case 1:
			tabHost.setCurrentTabByTag("B_TAB");
			break;

		default:
			break;
		}
		showTabIndicator(index);
	}
	
	//显示选中tab下面的指示条
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void showTabIndicator(int index) {
		// Both indicators, child 1 of each tab layout, are hidden before the selected one is
		// shown. Exactly one is visible for index 0 or 1, and none for any other index.
		tab1Layout.getChildAt(1).setVisibility(View.GONE);
		tab2Layout.getChildAt(1).setVisibility(View.GONE);

		switch (index) {
		case 0:
			tab1Layout.getChildAt(1).setVisibility(View.VISIBLE);
			break;
		case 1:
			tab2Layout.getChildAt(1).setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@OnClick({R.id.ly_tab1, R.id.ly_tab2})
	public void laiLiaoChangeClick(View view) {
		switch (view.getId()) {
		case R.id.ly_tab1:
			selectTab(0);
			break;
		case R.id.ly_tab2:
			selectTab(1);
			break;

		default:
			break;
		}
	}
}
