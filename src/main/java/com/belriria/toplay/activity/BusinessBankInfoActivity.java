/*
 * Shows a bank details screen with a back button and a title only; the layout injected by xUtils
 * is displayed as it is, and no data is loaded or messages handled.
 */
package com.belriria.toplay.activity;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_business_bank_info)
public class BusinessBankInfoActivity extends BaseActivity {

	
	@Override
	protected void handleMessage(int what) {
		
	}

	@Override
	protected void initTitle() {
		initBackButton();
		setTitleText("银行资料");
	}

	@Override
	protected void initViews() {
	}
	
}
