/*
 * Hosts three tabs in an AnimationTabHost, each running EntryListTab1Activity,
 * EntryListTab2Activity or EntryListTab3Activity with the same "activityNo" extra. initData must
 * build the three intents before initTabs passes them to createTabSpec. Tapping a tab layout calls
 * selectTab, which switches tabs by tag and moves the marker. The back button finishes this screen
 * and all three tab activities through ActivityStack.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity3;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.widgets.tabhost.AnimationTabHost;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_entry_list)
public class EntryListActivity extends BaseActivity3 {

	@ViewInject(android.R.id.tabhost)
	public AnimationTabHost tabHost;
	@ViewInject(R.id.ly_tab1)
	private LinearLayout tab1Layout;
	@ViewInject(R.id.ly_tab2)
	private LinearLayout tab2Layout;
	@ViewInject(R.id.ly_tab3)
	private LinearLayout tab3Layout;
	private Intent tab1Intent;
	private Intent tab2Intent;
	private Intent tab3Intent;

	private String activityNo;
	
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void updateTabIndicator(int tabIndex) {
		tab1Layout.getChildAt(1).setVisibility(View.GONE);
		tab2Layout.getChildAt(1).setVisibility(View.GONE);
		tab3Layout.getChildAt(1).setVisibility(View.GONE);
		switch (tabIndex) {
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
	
	private void initTabs() {
		// The tags A_TAB, B_TAB and C_TAB map to positions 0, 1 and 2 in selectTab, so renaming a
		// tag here needs the same change there.
		tabHost.addTab(createTabSpec(tabHost, "A_TAB", R.string.all,
				R.drawable.ic_launcher, tab1Intent));
		tabHost.addTab(createTabSpec(tabHost, "B_TAB",
				R.string.not_verified, R.drawable.ic_launcher, tab2Intent));
		tabHost.addTab(createTabSpec(tabHost, "C_TAB",
				R.string.erified, R.drawable.ic_launcher, tab3Intent));
		tabHost.setOpenAnimation(true);
	}
	
	@Override
	protected void initViews() {
		setButton(R.id.btn_left, R.drawable.click_selector_arrow_left, "",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideKeyboard();
						// The three hosted tab activities are finished explicitly along with this
						// screen.
						ActivityStack.getInstance().finishActivity(EntryListActivity.class);
						ActivityStack.getInstance().finishActivity(EntryListTab1Activity.class);
						ActivityStack.getInstance().finishActivity(EntryListTab2Activity.class);
						ActivityStack.getInstance().finishActivity(EntryListTab3Activity.class);
					}
				});
		setTitleText("报名名单");
	}

	@SuppressLint("NewApi")
	public void selectTab(int position) {
		switch(position){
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
		updateTabIndicator(position);
	}
	
	@Override
	protected void initData() {
		activityNo = getIntent().getStringExtra("activityNo");
		
		tab1Intent = new Intent(this, EntryListTab1Activity.class);
		tab1Intent.putExtra("activityNo", activityNo);
		tab2Intent = new Intent(this, EntryListTab2Activity.class);
		tab2Intent.putExtra("activityNo", activityNo);
		tab3Intent = new Intent(this, EntryListTab3Activity.class);
		tab3Intent.putExtra("activityNo", activityNo);
		
		initTabs();
		// Marks the first tab as selected at start, matching the first tab added to the host.
		updateTabIndicator(0);
	}

	@Override
	protected void handleMessage2(int what) {
		
	}

	@OnClick({ R.id.ly_tab1, R.id.ly_tab2, R.id.ly_tab3})
	public void laiLiaoChangeClick(View v) {
		switch (v.getId()) {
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
