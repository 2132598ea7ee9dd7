package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.app_resp.AppCountMsgResp;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.toast.AppContext;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 
 * @ClassName: MessageActivity
 * @Description: 消息界面
 * 
 */
@ContentView(R.layout.activity_message)
public class MessageActivity extends BaseActivity {

	/** 活动通知文字 */
	@ViewInject(R.id.tv_1)
	private TextView activityNoticeText;

	/** 最新活动推荐文字 */
	@ViewInject(R.id.tv_2)
	private TextView recommendNoticeText;

	/** 活动评论文字 */
	@ViewInject(R.id.tv_3)
	private TextView commentNoticeText;

	private AppCountMsgResp appCountMsg;

	/**
	 * 点击事件分发处理
	 * 
	 * @param view
	 *            点击的视图
	 */
	@OnClick({ R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.iv_left, R.id.iv_right })
	public void selectOnClick(View view) {
		switch (view.getId()) {
		case R.id.ll_1:
			ActivityNavigator.getInstance().startActivity(
					MessageActivityActivity.class);
			break;
		case R.id.ll_2:
			ActivityNavigator.getInstance().startActivity(
					MessageRecommendActivity.class);
			break;
		case R.id.ll_3:
			ActivityNavigator.getInstance().startActivity(
					MessageCommentActivity.class);
			break;
		case R.id.iv_left:
			ActivityStack.getInstance().finishActivity(MessageActivity.class);
			break;
		case R.id.iv_right:
			Bundle bundle = new Bundle();
			bundle.putString("type", "member");
			ActivityNavigator.getInstance().startActivity(SweepActivity.class,
					bundle);
			break;
		default:
			break;
		}
	}

	/**
	 * 加载消息未读数
	 */
	@SuppressLint("SimpleDateFormat")
	private void loadMessageCount() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance()
				.getUser().getToken());
		params.addQueryStringParameter("messageTime", ActivityNavigator
				.getInstance().getPreferences().getString("last_get_message_time", ""));
		HttpHelper.getInstance().post(
				"https://www.appserver.example/app/api/sysMessage/getMessageCount",
				params, new HttpCallback() {

					@Override
					public void onResponse(HttpResponse resp) {
						response = resp;
						handler.sendEmptyMessage(1069);
					}
				});
		showLoading();
	}

	@Override
	protected void handleMessage(int what) {
		try {
			dismissLoading();
			switch (what) {
			case 1069:
				// 状态 1：成功，2：需要重新登录
				if (response.getCode() == 1) {
					appCountMsg = GsonHelper.getGson().fromJson(
							response.getData().toString(),
							AppCountMsgResp.class);
					activityNoticeText
							.setText(Html.fromHtml(appCountMsg.getActivityNum() == 0 ? "<p>您暂时没有任何消息</p>"
									: "<p>您有<font color='#ff684a'>"
											+ appCountMsg.getActivityNum()
											+ "</font>条通知</p>"));
					recommendNoticeText.setText(Html
							.fromHtml(appCountMsg.getTuiJianNum() == 0 ? "<p>您暂时没有任何新活动</p>"
									: "<p>您关注的人有<font color='#ff684a'>"
											+ appCountMsg.getTuiJianNum()
											+ "</font>个新活动哦</p>"));
					commentNoticeText.setText(Html
							.fromHtml(appCountMsg.getCommentNum() == 0 ? "<p>您暂时没有任何评论</p>"
									: "<p>您有<font color='#ff684a'>"
											+ appCountMsg.getCommentNum()
											+ "</font>条评论</p>"));
				} else if (response.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadMessageCount();
	}

}
