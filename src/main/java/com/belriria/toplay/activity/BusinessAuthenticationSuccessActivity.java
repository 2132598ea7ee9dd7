/*
 * Shows the result of a merchant authentication request, picking a success or failure layout from
 * the "status" string in the launching intent. xUtils annotations inject the layout and the four
 * views, and initViews fills them in. On failure, an underlined retry link opens
 * BusinessAuthenticationActivity again.
 */
package com.belriria.toplay.activity;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.navigation.ActivityNavigator;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_business_authentication_success)
public class BusinessAuthenticationSuccessActivity extends
		BaseActivity {

	
	@ViewInject(R.id.tv_result)
	private TextView resultText;
	@ViewInject(R.id.iv_image)
	private ImageView statusImage;
	@ViewInject(R.id.tv_content)
	private TextView contentText;
	@ViewInject(R.id.tv_again_auth)
	private TextView againAuthText;
	
	private String status;
	
	@Override
	protected void handleMessage(int what) {
		
	}

	@Override
	protected void initTitle() {
		initBackButton();
		setTitleText("商家认证申请");
	}

	@Override
	protected void initViews() {
		status = getIntent().getStringExtra("status");
		// Only the exact string "success" counts as success. Any other value takes the failure
		// branch.
		if(status.equals("success")){
			// Sets the authentication flag to 1 on the in-memory user held by UserManager, so
			// later reads of that user see it as authenticated.
			UserManager.getInstance().getUser().setNameAuthFlag(1);
			
			resultText.setText("认证成功");
			statusImage.setImageResource(R.drawable.icon_success);
			contentText.setText("恭喜您，认证成功！\n您可以享受更多我要玩服务和保障。");
			againAuthText.setVisibility(View.GONE);
		}else{
			resultText.setText("认证失败");
			statusImage.setImageResource(R.drawable.icon_fail);
			contentText.setText("认证失败！\n您可以重新申请认证。");
			// Html.fromHtml renders the underline tag, so the retry text looks like a link.
			againAuthText.setText(Html.fromHtml("<u>重新认证</u>"));
			againAuthText.setVisibility(View.VISIBLE);
		}
	}
	
	@OnClick({R.id.tv_again_auth})
	public void selectOnClick(View v) {
		switch (v.getId()) {
		case R.id.tv_again_auth:
			// The retry text is visible only in the failure branch, so this handler can only fire
			// after a failed result.
			ActivityNavigator.getInstance().startActivity(BusinessAuthenticationActivity.class);
			break;
		default:
			break;
		}
	}
}
