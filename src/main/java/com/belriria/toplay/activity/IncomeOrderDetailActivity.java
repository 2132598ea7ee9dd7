/*
 * Shows the detail of one income record, an ActivityDTO passed under "object" by the income list.
 * Its fields are formatted the same way as a list row, and tapping the cover opens
 * ActivityDetailActivity for its activityNo. No requests are made, so handleMessage is empty.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.dto.ActivityDTO;
import com.belriria.utils.image.ImageLoader;
import com.belriria.utils.navigation.ActivityNavigator;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_income_order_detail)
public class IncomeOrderDetailActivity extends BaseActivity {

	private ActivityDTO order;

	@ViewInject(R.id.iv_image)
	private ImageView coverImage;

	@ViewInject(R.id.tv_title)
	private TextView titleText;

	@ViewInject(R.id.tv_total)
	private TextView totalText;

	@ViewInject(R.id.tv_time)
	private TextView timeText;

	@ViewInject(R.id.tv_price)
	private TextView priceText;

	@ViewInject(R.id.tv_join_num)
	private TextView joinNumText;

	@ViewInject(R.id.tv_total2)
	private TextView totalText2;

	@ViewInject(R.id.tv_proportion)
	private TextView proportionText;

	@ViewInject(R.id.tv_status)
	private TextView statusText;

	@Override
	protected void handleMessage(int message) {

	}

	@Override
	protected void initTitle() {
		initBackButton();
		setTitleText("收入明细详情");
	}

	@SuppressLint("UseValueOf")
	@Override
	protected void initViews() {

		// Expects the caller to have put an ActivityDTO under "object"; every line below reads
		// from it.
		order = (ActivityDTO) getIntent().getSerializableExtra("object");

		ImageLoader.getInstance().display(
				coverImage,
				order.getActivityCover(),
				R.drawable.default_img);

		titleText.setText(order.getActivityTitle());
		timeText.setText(order.getActivityTime() + "");

		// Free is shown when getPreActivityPrice equals a Long 0; otherwise the price shown is
		// getActivityPrice.
		if (order.getPreActivityPrice().equals(new Long(0))) {
			priceText.setText("免费");
		} else {
			priceText.setText("￥" + order.getActivityPrice());
		}

		joinNumText.setText(order.getRushu() + "人报名");
		// Net total is heji minus tuikuan: heji 300 with tuikuan 50 shows 150, while the second
		// total shows 300.
		totalText.setText(Html.fromHtml("<u>"
				+ order.getHeji().subtract(order.getTuikuan()) + "</u>"));

		totalText2.setText(Html.fromHtml("<u>" + order.getHeji() + "</u>"));

		coverImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle extras = new Bundle();
				extras.putString("activityNo", order.getActivityNo());
				ActivityNavigator.getInstance().startActivity(
						ActivityDetailActivity.class, extras);
			}
		});

		// The proportion and status are fixed texts, not read from the order.
		proportionText.setText(Html.fromHtml("<u>10</u>"));
		statusText.setText(Html.fromHtml("<u>结算中</u>"));
	}
}
