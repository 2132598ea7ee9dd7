/*
 * Hosts two tabbed child screens, each started from its own Intent, under a header with two tap
 * targets and an indicator beneath the selected one. initData must build both intents before
 * setupTabs adds the tabs, and it then selects tab 0. Taps go through switchTab, which changes the
 * tab and the indicator together.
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

@ContentView(R.layout.activity_message_commnet)
public class MessageCommentActivity extends BaseActivity3 {

	/**
	 * 参与的活动
	 */
	@ViewInject(R.id.ly_tab1)
	private LinearLayout tab1Layout;

	/**
	 * 发布的活动
	 */
	@ViewInject(R.id.ly_tab2)
	private LinearLayout tab2Layout;

	@ViewInject(android.R.id.tabhost)
	public AnimationTabHost tabHost;

	private Intent tab1Intent, tab2Intent;

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void updateTabIndicator(int index) {
		// Both indicators are hidden first, so exactly one shows for index 0 or 1 and none shows
		// for any other index. The second child of each tab layout is the indicator.
		tab1Layout.getChildAt(1).setVisibility(View.GONE);
		tab2Layout.getChildAt(1).setVisibility(View.GONE);
		switch (index) {
		case 0:
			tab1Layout.getChildAt(1).setVisibility(View.VISIBLE);
			break;

		case 1:
			tab2Layout.getChildAt(1).setVisibility(View.VISIBLE);
			break;
		}

	}

	private void setupTabs() {
		// The tags A_TAB and B_TAB must match the tags that switchTab selects by.
		tabHost.addTab(createTabSpec(tabHost, "A_TAB", R.string.join_activity, R.drawable.ic_launcher, tab1Intent));
		tabHost.addTab(createTabSpec(tabHost, "B_TAB", R.string.release_activity, R.drawable.ic_launcher, tab2Intent));
		tabHost.setOpenAnimation(true);
	}

	@Override
	protected void initViews() {
		initBackButton();
		setTitleText("评论");
	}

	@SuppressLint("NewApi")
	public void switchTab(int index) {
		switch (index) {
		case 0:
			tabHost.setCurrentTabByTag("A_TAB");
			break;

		case 1:
			tabHost.setCurrentTabByTag("B_TAB");
			break;
		}

		updateTabIndicator(index);
	}

	@Override
	protected void handleMessage2(int what) {
	}

	@Override
	protected void initData() {
		// Tab 1 hosts MessageCommentTab1Activity and tab 2 hosts MessageCommentTab2Activity.
		tab1Intent = new Intent(this, MessageCommentTab1Activity.class);
		tab1Intent.putExtra("layou_flag", "");
		tab2Intent = new Intent(this, MessageCommentTab2Activity.class);
		tab2Intent.putExtra("layou_flag", "");

		setupTabs();
		updateTabIndicator(0);
	}

	@OnClick({ R.id.ly_tab1, R.id.ly_tab2 })
	public void laiLiaoChangeClick(View v) {
		switch (v.getId()) {
		case R.id.ly_tab1:
			switchTab(0);
			break;

		case R.id.ly_tab2:
			switchTab(1);
			break;
		}
	}

}
