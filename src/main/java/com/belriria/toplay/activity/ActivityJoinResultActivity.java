/*
 * Shows the outcome of an activity sign-up payment and offers two ways out. initData stores the
 * order number from the launching intent, and initViews reads the "result" and "title" extras to
 * pick the success or failure texts and icon. The click handler then either closes this screen
 * together with ActivityDetailActivity, or opens MyOrderDetailActivity for the same order and
 * closes this screen.
 */
package com.belriria.toplay.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.navigation.ActivityNavigator;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 报名结果
 */
@ContentView(R.layout.activity_activity_join_result)
public class ActivityJoinResultActivity extends BaseActivity {

	@ViewInject(R.id.iv_image)
	private ImageView resultImage;

	@ViewInject(R.id.tv_result)
	private TextView resultTitleView;

	@ViewInject(R.id.tv_result_string)
	private TextView resultMessageView;

	@ViewInject(R.id.tv_back_home)
	private TextView backHomeButton;

	@ViewInject(R.id.tv_back_activity)
	private TextView backActivityButton;

	/**
	 * Order number from the launching intent, kept only to pass on to MyOrderDetailActivity.
	 */
	private String orderNo;
	
	private String resultStatus = "";
	private String title = "";

	@Override
	protected void handleMessage(int what) {
	}

	@Override
	protected void initData() {
		setTitleText("报名结果");
		initBackButton();
		orderNo = getIntent().getStringExtra("orderNo");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initViews() {
		resultStatus = this.getIntent().getStringExtra("result");
		title = this.getIntent().getStringExtra("title");
		// Only the exact string "success" selects the success texts and icon; any other value,
		// such as "fail", takes the failure branch.
		if (resultStatus.equals("success")) {
			resultTitleView.setText("付款成功");
			resultMessageView.setText("欢迎报名'" + title + "'");
			resultImage.setImageResource(R.drawable.icon_success);
		} else {
			resultTitleView.setText("付款失败");
			resultMessageView.setText("报名失败'" + title + "'");
			resultImage.setImageResource(R.drawable.icon_fail);
		}
		// Html.fromHtml wraps both labels in an underline so the two exits read as links.
		backHomeButton.setText(Html.fromHtml("<u>返回首页</u>"));
		backActivityButton.setText(Html.fromHtml("<u>我的订单</u>"));
	}

	@OnClick({ R.id.tv_back_home, R.id.tv_back_activity })
	public void setOnclick(View view) {
		switch (view.getId()) {
		case R.id.tv_back_home:
			// Finishing the detail screen as well as this one drops the user back past both of
			// them to the screen below in the stack.
			ActivityStack.getInstance()
					.finishActivity(ActivityDetailActivity.class);
			ActivityStack.getInstance().finishActivity(
					ActivityJoinResultActivity.class);
			break;
		case R.id.tv_back_activity:
			Bundle bundle = new Bundle();
			// The order number is passed on under the same "orderNo" key it arrived with.
			bundle.putSerializable("orderNo", orderNo);
			ActivityNavigator.getInstance().startActivity(
					MyOrderDetailActivity.class, bundle);
			ActivityStack.getInstance().finishActivity(
					ActivityJoinResultActivity.class);
			break;
		default:
			break;
		}
	}
}
