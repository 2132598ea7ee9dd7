/*
 * Shows the certification-under-review screen with a back button and the same title as the
 * application form. It handles no messages and loads no data.
 */
package com.belriria.toplay.activity;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_business_authentication_auditing)
public class BusinessAuthenticationAuditingActivity extends BaseActivity {
	
	@Override
	protected void handleMessage(int what) {
	
	}

	@Override
	protected void initViews() {
		initBackButton();
		setTitleText("商家认证申请");				
	}

	@Override
	protected void initData() {
	
	}

}
