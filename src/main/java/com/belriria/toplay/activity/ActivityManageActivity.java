/*
 * Shows the activity-management menu, whose five entries open SweepActivity in manage mode,
 * SweepByInputActivity, VerificationRecordActivity, the activity list and the order list. The
 * custom back button finishes this screen and every list tab screen those lists host, so leaving
 * the menu closes the whole management flow in one step.
 */
package com.belriria.toplay.activity;

import android.os.Bundle;
import android.view.View;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.navigation.ActivityNavigator;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 活动管理
 */
@ContentView(R.layout.activity_activity_manage)
public class ActivityManageActivity extends BaseActivity {

	@Override
	protected void handleMessage(int what) {
	}

	@Override
	protected void initData() {
		// Replaces the default back action: it hides the keyboard, then asks ActivityStack to
		// finish this menu and each activity, order and entry tab screen by class. Without this,
		// those tab screens could stay in the stack after the user leaves the menu.
		setHeaderButton(R.id.btn_left, R.drawable.click_selector_arrow_left, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                ActivityStack.getInstance().finishActivity(ActivityManageActivity.class);
                ActivityStack.getInstance().finishActivity(ActivityManageActivityTab1Activity.class);
                ActivityStack.getInstance().finishActivity(ActivityManageActivityTab2Activity.class);
                ActivityStack.getInstance().finishActivity(ActivityManageActivityTab3Activity.class);
                ActivityStack.getInstance().finishActivity(ActivityManageOrderTab1Activity.class);
                ActivityStack.getInstance().finishActivity(ActivityManageOrderTab2Activity.class);
                ActivityStack.getInstance().finishActivity(ActivityManageOrderTab3Activity.class);
                ActivityStack.getInstance().finishActivity(ActivityManageOrderTab4Activity.class);
                ActivityStack.getInstance().finishActivity(ActivityManageOrderTab5Activity.class);
                ActivityStack.getInstance().finishActivity(EntryListTab1Activity.class);
                ActivityStack.getInstance().finishActivity(EntryListTab2Activity.class);
                ActivityStack.getInstance().finishActivity(EntryListTab3Activity.class);
            }
        });
		setTitleText("活动管理");
	}

	@Override
	protected void initViews() {
	}

	/**
	 * ll_1 through ll_5 map one-to-one to the five menu entries; any other id falls to default and
	 * does nothing.
	 */
	@OnClick({ R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5 })
	public void selectOnClick(View view) {
		switch (view.getId()) {
		case R.id.ll_1:
			Bundle bundle = new Bundle();
			// Only SweepActivity receives an extra, type "manage"; the other four screens open
			// with no extras.
			bundle.putString("type", "manage");
			ActivityNavigator.getInstance().startActivity(SweepActivity.class, bundle);
			break;
		case R.id.ll_2:
			ActivityNavigator.getInstance().startActivity(SweepByInputActivity.class);
			break;
		case R.id.ll_3:
			ActivityNavigator.getInstance().startActivity(VerificationRecordActivity.class);
			break;
		case R.id.ll_4:
			ActivityNavigator.getInstance().startActivity(ActivityManageActivityActivity.class);
			break;
		case R.id.ll_5:
			ActivityNavigator.getInstance().startActivity(ActivityManageOrderActivity.class);
			break;
		default:
			break;
		}
	}
}
