/*
 * Hosts three message tabs, each an activity started from an Intent built in initData. initData
 * reads the previous visit time from preferences and hands it to every tab as the "lastTime"
 * extra. It then adds the tabs, and only after that stores the current time, so each tab compares
 * against the visit before this one. Clicks on the three header layouts go through selectTab,
 * which switches the tab host by tag and moves the indicator.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity3;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.widgets.tabhost.AnimationTabHost;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * @ClassName: MessageActivityActivity
 * @Description: 活动消息界面
 * 
 */
@ContentView(R.layout.activity_message_activity)
public class MessageActivityActivity extends BaseActivity3 {

	/**
	 * Tab1、Tab2、Tab3的Intent
	 */
	private Intent tab1Intent, tab2Intent, tab3Intent;

	/**
	 * Tab1的LinearLayout
	 */
	@ViewInject(R.id.ly_tab1)
	private LinearLayout tab1Layout;

	/**
	 * Tab2的LinearLayout
	 */
	@ViewInject(R.id.ly_tab2)
	private LinearLayout tab2Layout;

	/**
	 * Tab3的LinearLayout
	 */
	@ViewInject(R.id.ly_tab3)
	private LinearLayout tab3Layout;

	/**
	 * AnimationTabhost
	 */
	@ViewInject(android.R.id.tabhost)
	public AnimationTabHost tabHost;

	/**
	 * 点击事件分发
	 * 
	 * @param view
	 *            点击视图
	 */
	@OnClick({ R.id.ly_tab1, R.id.ly_tab2, R.id.ly_tab3 })
	public void laiLiaoChangeClick(View view) {
		// Maps each header layout to its tab index; selectTab does both the tab switch and the
		// indicator update.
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

	/**
	 * 更新选中Tab的指示
	 * 
	 * @param index
	 *            标题下标
	 */
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void updateTabIndicator(int index) {
		// Child 1 of each header layout acts as the indicator. All three are hidden first so that
		// exactly one shows for index 0 to 2, and none for any other index.
		tab1Layout.getChildAt(1).setVisibility(View.GONE);
		tab2Layout.getChildAt(1).setVisibility(View.GONE);
		tab3Layout.getChildAt(1).setVisibility(View.GONE);
		switch (index) {
		case 0:
			tab1Layout.getChildAt(1).setVisibility(View.VISIBLE);
			break;
		case 1:
			tab2Layout.getChildAt(1).setVisibility(View.VISIBLE);
			break;
		case 2:
			tab3Layout.getChildAt(1).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 添加Tab
	 */
	private void addTabs() {
		// The intents must already exist, so this runs only after initData builds them; these tags
		// are the ones selectTab looks up.
		tabHost.addTab(createTabSpec(tabHost, "A_TAB", R.string.change_notification, R.drawable.ic_launcher, tab1Intent));
		tabHost.addTab(createTabSpec(tabHost, "B_TAB", R.string.event_reminder, R.drawable.ic_launcher, tab2Intent));
		tabHost.addTab(createTabSpec(tabHost, "C_TAB", R.string.system_notification, R.drawable.ic_launcher, tab3Intent));
		tabHost.setOpenAnimation(true);
	}

	@Override
	protected void initViews() {
		initBackButton();
		setTitleText("活动消息");
	}

	/**
	 * 选择Tab
	 * 
	 * @param index
	 *            标题下标
	 */
	@SuppressLint("NewApi")
	public void selectTab(int index) {
		// An index outside 0 to 2 leaves the current tab unchanged but still hides every
		// indicator.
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
		default:
			break;
		}
		updateTabIndicator(index);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void initData() {
		// Empty on the first visit, in which case the tabs mark every message as new.
		String lastTime = ActivityNavigator.getInstance().getPreferences().getString("last_get_message_time", "");
		tab1Intent = new Intent(this, MessageActivityTab1Activity.class);
		tab1Intent.putExtra("lastTime", lastTime);
		tab2Intent = new Intent(this, MessageActivityTab2Activity.class);
		tab2Intent.putExtra("lastTime", lastTime);
		tab3Intent = new Intent(this, MessageActivityTab3Activity.class);
		tab3Intent.putExtra("lastTime", lastTime);
		addTabs();
		updateTabIndicator(0);
		// Written after the intents are built, so the extras carry the earlier value. The pattern
		// matches the one the tabs use to parse lastTime.
		ActivityNavigator.getInstance().getPreferences().putString("last_get_message_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	@Override
	protected void handleMessage2(int what) {

	}

}
