/*
 * Hosts the user's activity list as three tabs in an AnimationTabHost, each tab running its own
 * list screen through an Intent. initData builds the three Intents, adds the tabs and highlights
 * the first. Tapping a tab header calls selectTab, which switches the host by tag and then moves
 * the indicator, so the header highlight and the shown tab stay in step.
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
 * 活动管理=>我的活动列表
 */
@ContentView(R.layout.activity_activity_manage_activity)
public class ActivityManageActivityActivity extends BaseActivity3 {
	@ViewInject(android.R.id.tabhost)
	public AnimationTabHost tabHost;
	private Intent tab1Intent;
	private Intent tab2Intent;
	private Intent tab3Intent;

	@ViewInject(R.id.ly_tab1)
	private LinearLayout tab1Layout;

	@ViewInject(R.id.ly_tab2)
	private LinearLayout tab2Layout;

	@ViewInject(R.id.ly_tab3)
	private LinearLayout tab3Layout;

	/**
	 * Hides the second child of every header layout, then shows it only for the given index. An
	 * index outside 0 to 2 leaves all three hidden.
	 */
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void updateTabIndicator(int currentTab) {
		tab1Layout.getChildAt(1).setVisibility(View.GONE);
		tab2Layout.getChildAt(1).setVisibility(View.GONE);
		tab3Layout.getChildAt(1).setVisibility(View.GONE);

		switch (currentTab) {
		case 0:
			tab1Layout.getChildAt(1).setVisibility(View.VISIBLE);
			break;
		case 1:
			tab2Layout.getChildAt(1).setVisibility(View.VISIBLE);
			break;
		case 2:
			tab3Layout.getChildAt(1).setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 添加tab
	 */
	private void addTabs() {
		// The tags "A_TAB", "B_TAB" and "C_TAB" must match those in selectTab, and the order of
		// adding fixes tab indexes 0 to 2.
		tabHost.addTab(createTabSpec(tabHost, "A_TAB", R.string.order_ing,
				R.drawable.ic_launcher, tab1Intent));
		tabHost.addTab(createTabSpec(tabHost, "B_TAB", R.string.order_end,
				R.drawable.ic_launcher, tab2Intent));
		tabHost.addTab(createTabSpec(tabHost, "C_TAB", R.string.order_cancel,
				R.drawable.ic_launcher, tab3Intent));
		tabHost.setOpenAnimation(true);
	}

	@Override
	protected void initViews() {
		initBackButton();
		setTitleText("我的活动列表");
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

		case 2:
			tabHost.setCurrentTabByTag("C_TAB");
			break;
		}
		updateTabIndicator(index);
	}

	@Override
	protected void initData() {
		// The Intents must exist before addTabs runs, since each tab spec is built from one of
		// them.
		tab1Intent = new Intent(this, ActivityManageActivityTab1Activity.class);
		tab1Intent.putExtra("layou_flag", "");
		tab2Intent = new Intent(this, ActivityManageActivityTab2Activity.class);
		tab2Intent.putExtra("layou_flag", "");
		tab3Intent = new Intent(this, ActivityManageActivityTab3Activity.class);
		tab3Intent.putExtra("layou_flag", "");
		addTabs();
		updateTabIndicator(0);
	}

	@Override
	protected void handleMessage2(int what) {
	}

	@OnClick({ R.id.ly_tab1, R.id.ly_tab2, R.id.ly_tab3 })
	public void laiLiaoChangeClick(View view) {
		switch (view.getId()) {
		case R.id.ly_tab1:
			selectTab(0);
			break;
		case R.id.ly_tab2:
			selectTab(1);
			break;
		case R.id.ly_tab3:
			selectTab(2);
			break;
		default:
			break;
		}
	}
}
