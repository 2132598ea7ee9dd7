/*
 * Lets the signed-in user send feedback with a contact detail, and shows the service's phone, QQ
 * and WeChat contacts. initData requests the contact list and initViews wires the submit button.
 * Both callbacks store the reply in the inherited response field and post a code, 1076 for
 * contacts and 1025 for submission, which handleMessage dispatches on. Tapping one of the three
 * icons picks the prefix that submit puts before the typed contact.
 */
package com.belriria.toplay.activity;

import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.domain.Menu;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.toast.AppContext;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.utils.Log;

import java.util.List;

/**
 * 反馈
 * 
 */
@ContentView(R.layout.activity_feed_back)
@SuppressWarnings("all")
public class FeedbackActivity extends BaseActivity
{
	
	/**
	 * 标题
	 */
	@ViewInject(R.id.tv1)
	private TextView titleText;
	
	/**
	 * 内容
	 */
	@ViewInject(R.id.et_content)
	private EditText contentInput;
	
	/**
	 * 联系方式
	 */
	@ViewInject(R.id.et_information)
	private EditText contactInput;
	
	/**
	 * 手机图标
	 */
	@ViewInject(R.id.iv_phone)
	private ImageView phoneIcon;
	
	/**
	 * QQ图标
	 */
	@ViewInject(R.id.iv_qq)
	private ImageView qqIcon;
	
	/**
	 * 微信图标
	 */
	@ViewInject(R.id.iv_weixin)
	private ImageView weixinIcon;
	
	/**
	 * 手机号码
	 */
	@ViewInject(R.id.tv_1)
	private TextView phoneText;
	
	/**
	 * QQ号码
	 */
	@ViewInject(R.id.tv_2)
	private TextView qqText;
	
	/**
	 * 微信号码
	 */
	@ViewInject(R.id.tv_3)
	private TextView weixinText;
	
	/**
	 * 内容
	 */
	private String contentText = "";
	
	/**
	 * 联系方式
	 */
	private String contactText = "";
	
	/**
	 * 联系方式（前缀）
	 */
	private String contactPrefix = "手机：";
	
	@Override
	protected void handleMessage(int msg)
	{
		
		// Runs for either message, so the loading dialog closes whatever the outcome.
		dismissLoading();
		
		switch (msg)
		{
			case 1025:
				try
				{
					
					if (response.getCode() == 1)
					{
						AppContext.getInstance().showToast("反馈成功！");
						// 提交成功，自动关闭界面
						ActivityStack.getInstance().finishActivity(FeedbackActivity.class);
					} else
					{
						// Any code other than 1 shows the server's message and leaves the form
						// open for another try.
						AppContext.getInstance().showToast(response.getMessage());
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					
					// Failures show the generic app_exception string rather than the exception
					// text.
					AppContext.getInstance().showToast(getResources().getString(R.string.app_exception));
				}
				break;
			case 1076:
				try
				{
					
					if (response.getCode() == 1)
					{
						// The data is a list of Menu entries, each matched by exact name against
						// the three contact labels; other names are ignored, and a repeated name
						// lets the later entry win.
						List retList =
								GsonHelper.getGson().fromJson(response.getData().toString(), new TypeToken<List<Menu>>() {}.getType());
						Log.i("==retList==", retList.toString());
						for (int i = 0; i < retList.size(); i++)
						{
							Menu menu = (Menu) retList.get(i);
							
							if (menu.getName().equals("电话"))
							{
								phoneText.setText(menu.getIntroduction());
							} else if (menu.getName().equals("QQ"))
							{
								qqText.setText(menu.getIntroduction());
							} else if (menu.getName().equals("微信"))
							{
								weixinText.setText(menu.getIntroduction());
							}
						}
					} else
					{
						AppContext.getInstance().showToast(response.getMessage());
					}
					// This break sits inside the try, so when an exception is caught control falls
					// into default, which also breaks.
					break;
					
				} catch (Exception e)
				{
					e.printStackTrace();
					
					AppContext.getInstance().showToast(getResources().getString(R.string.app_exception));
				}
			default:
				break;
		}
	}
	
	@Override
	protected void initViews()
	{
		
		// 初始化标题控件
		initBackButton();
		
		// 设置标题文字
		setTitleText("向我们反馈");
		
		// 设置右侧按钮
		setRightButton(0, "提交", new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				
				// 隐藏键盘
				hideSoftInput();
				
				// The inputs are copied into fields, then checked in order: content first, then
				// contact, each non-empty after trimming, so one tap gives at most one toast.
				contentText = contentInput.getText().toString();
				contactText = contactInput.getText().toString();
				
				if (contentText.trim().isEmpty())
				{
					
					AppContext.getInstance().showToast("请输入反馈内容");
				} else if (contactText.trim().isEmpty())
				{
					
					AppContext.getInstance().showToast("请输入联系方式");
				} else
				{
					
					RequestParams params = new RequestParams();
					// 用户token
					params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
					// The chosen prefix is joined to the raw contact text; with QQ selected and
					// 12345 typed, contactWay becomes "QQ：12345". Content is sent untrimmed.
					params.addQueryStringParameter("contactWay", contactPrefix + contactText);
					params.addQueryStringParameter("content", contentText);
					HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/comment/addTickling", params, new HttpCallback()
					{
						@Override
						public void onResponse(HttpResponse response)
						{
							
							FeedbackActivity.this.response = response;
							handler.sendEmptyMessage(1025);
						}
					});
					// Shown after the post is issued and closed in handleMessage when 1025
					// arrives.
					showLoading();
				}
			}
		});
		
	}
	
	@Override
	protected void initData()
	{
		
		// Html.fromHtml renders the title underlined.
		titleText.setText(Html.fromHtml("<u>我要玩联系方式</u>"));
		
		RequestParams params = new RequestParams();
		// 用户token
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		// Fetches the contact ways with the user's token; the reply is handled under 1076.
		HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/mysetting/contactWays", params, new HttpCallback()
		{
			@Override
			public void onResponse(HttpResponse response)
			{
				
				FeedbackActivity.this.response = response;
				handler.sendEmptyMessage(1076);
			}
		});
		showLoading();
	}
	
	/**
	 * 选择回复方式
	 * 
	 * @param v
	 */
	@OnClick({ R.id.iv_phone, R.id.iv_qq, R.id.iv_weixin })
	public void selectOnClick(View v)
	{
		
		// Each case sets the prefix for the next submit and swaps the drawables so only the chosen
		// icon shows its on image. The starting prefix matches the phone choice, so submitting
		// without tapping an icon sends a phone contact.
		switch (v.getId())
		{
			case R.id.iv_phone:
				contactPrefix = "手机：";
				phoneIcon.setImageResource(R.drawable.icon_phone_on);
				qqIcon.setImageResource(R.drawable.icon_qq_hui);
				weixinIcon.setImageResource(R.drawable.icon_weixin_hui);
				break;
			case R.id.iv_qq:
				contactPrefix = "QQ：";
				phoneIcon.setImageResource(R.drawable.icon_phone_hui);
				qqIcon.setImageResource(R.drawable.icon_qq_on);
				weixinIcon.setImageResource(R.drawable.icon_weixin_hui);
				break;
			case R.id.iv_weixin:
				contactPrefix = "微信：";
				phoneIcon.setImageResource(R.drawable.icon_phone_hui);
				qqIcon.setImageResource(R.drawable.icon_qq_hui);
				weixinIcon.setImageResource(R.drawable.icon_weixin_on);
				break;
		}
	}
	
}
