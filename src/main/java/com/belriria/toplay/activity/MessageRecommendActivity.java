/*
 * Hosts two tabs in an AnimationTabHost, each backed by its own list activity, with two clickable
 * layouts serving as the tab bar. initData builds both intents before calling addTabs, because
 * each tab spec takes its intent at creation. A click on either layout goes to selectTab, which
 * switches the host by tag and then moves the indicator.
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

@ContentView(R.layout.activity_message_recommend)
public class MessageRecommendActivity extends BaseActivity3 {
	@ViewInject(android.R.id.tabhost)
	public AnimationTabHost tabHost;
	@ViewInject(R.id.ly_tab1)
	private LinearLayout lyTab1;
	@ViewInject(R.id.ly_tab2)
	private LinearLayout lyTab2;

	/**
	 * Set in initData; the intent's target class decides the content of the first tab, and
	 * loveIntent does the same for the second.
	 */
	private Intent focusIntent;
	private Intent loveIntent;

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void updateIndicators(int currentTab) {
		lyTab1.getChildAt(1).setVisibility(View.GONE);
		lyTab2.getChildAt(1).setVisibility(View.GONE);
		switch (currentTab) {
		case 0:
			lyTab1.getChildAt(1).setVisibility(View.VISIBLE);
			break;
		case 1:
			lyTab2.getChildAt(1).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void addTabs() {
		// The tags given here must match the strings selectTab passes to setCurrentTabByTag.
		tabHost.addTab(createTabSpec(tabHost, "A_TAB", R.string.focus_dynamics, R.drawable.ic_launcher, focusIntent));
		tabHost.addTab(createTabSpec(tabHost, "B_TAB", R.string.guess_you_like, R.drawable.ic_launcher, loveIntent));
		tabHost.setOpenAnimation(true);
	}

	@Override
	protected void initViews() {
		initBackButton();
		setTitleText("推荐活动");
	}

	@SuppressLint("NewApi")
	public void selectTab(int tabNo) {
		switch (tabNo) {
		case 0:
			tabHost.setCurrentTabByTag("A_TAB");
			break;
		case 1:
			tabHost.setCurrentTabByTag("B_TAB");
			break;
		case 2:
			tabHost.setCurrentTabByTag("C_TAB");
			break;
		}
		// Runs after the switch so the indicator follows the requested tab number.
		updateIndicators(tabNo);
	}

	@Override
	protected void initData() {
		focusIntent = new Intent(this, MessageRecommendTab1Activity.class);
		focusIntent.putExtra("layou_flag", "");
		loveIntent = new Intent(this, MessageRecommendTab2Activity.class);
		loveIntent.putExtra("layou_flag", "");
		addTabs();
		// Marks tab 0, the tab a TabHost shows first after tabs are added.
		updateIndicators(0);
	}

	@Override
	protected void handleMessage2(int m) {

	}

	@OnClick({ R.id.ly_tab1, R.id.ly_tab2 })
	public void laiLiaoChangeClick(View v) {
		switch (v.getId()) {
		case R.id.ly_tab1:
			selectTab(0);
			break;
		case R.id.ly_tab2:
			selectTab(1);
			break;
		}
	}
}
