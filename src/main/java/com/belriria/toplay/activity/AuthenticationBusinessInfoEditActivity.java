/*
 * Lets the merchant edit the introduction text. initView fills the field from the "introduction"
 * intent extra. The submit click rejects an empty value and posts the text with the user's token.
 * The reply comes back as message 1044: code 1 shows a toast and closes the screen, code 2 runs
 * autoLogin, and any other code shows the server message.
 */
package com.belriria.toplay.activity;

import android.view.View;
import android.widget.EditText;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity2;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.toast.AppContext;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_authentication_business_info_edit)
public class AuthenticationBusinessInfoEditActivity extends BaseActivity2 {

	@ViewInject(R.id.et_name)
	private EditText introductionEdit;
	
	private String introduction;	

	/**
	 * Posts the text as a query parameter alongside the current user's token. The callback only
	 * stores the reply in the inherited httpResponse and signals 1044, so all UI work happens in
	 * the 1044 case of handleMessage3.
	 */
	private void submitIntroduction(String introduction2) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("introduction", introduction2);
		
		HttpHelper.getInstance().post("https://www.server.example/app/api/merchant/updateMerchant", params, new HttpCallback(){

			@Override
			public void onResponse(HttpResponse response) {
				httpResponse = response;
				handler.sendEmptyMessage(1044);
			}
			
		});
		
		// The loading view is shown after the post is issued. handleMessage3 hides it before
		// anything else, including on its exception path.
		showEmptyLoading();
	}

	@Override
	protected void initTheme() {
		setupBackButton();
		setTitleText("描述修改");
	}

	@Override
	protected void handleMessage3(int what) {
		try {
			hideLoading();
			switch (what) {
			case 1044:
				if(httpResponse.getCode() == 1){
					AppContext.getInstance().showToast("描述修改成功");
					ActivityStack.getInstance().finishActivity(AuthenticationBusinessInfoEditActivity.class);
				}else if(httpResponse.getCode() == 2){
					autoLogin(this);
				}else{
					AppContext.getInstance().showToast(httpResponse.getMessage());
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}

	@Override
	protected void initView() {
		String introducitonStr = getIntent().getStringExtra("introduction");
		introductionEdit.setText(introducitonStr);
	}

	@OnClick({ R.id.btn_submit })
	public void laiLiaoChangeClick(View v) {

		switch (v.getId()) {
		case R.id.btn_submit: 
			introduction = introductionEdit.getText().toString();
			
			// Only a zero-length string is rejected. The text is not trimmed here, unlike the
			// checks on the other screens, so a value made only of spaces is submitted.
			if(introduction.isEmpty()){
				AppContext.getInstance().showToast("请输入描述");
				return;
			}
			
			submitIntroduction(introduction);
			
			break;
		}

	}

}
