/*
 * Verifies the user's phone by SMS before the pay password is reset. sendCode and verifyCode check
 * the typed number against the logged-in user's mobile number and post to the server. Each hands
 * the reply to handleMessage through the shared response field and message 1002 or 1041. A
 * successful send starts a 60-second countdown that disables the code button, and a successful
 * check opens SetAgainPayPasswordActivity with the verified code.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.validator.PhoneValidator;
import com.belriria.utils.toast.AppContext;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回支付密码页面
 */
@ContentView(R.layout.activity_retrieve_pay_password)
public class RetrievePayPasswordActivity extends BaseActivity
{
	@ViewInject(R.id.et_phone)
	private EditText phoneEdit;
	@ViewInject(R.id.et_code)
	private EditText codeEdit;
	@ViewInject(R.id.tv_get_code)
	private TextView getCodeText;

	private String phone;
	private String code;

	/**
	 * Counts down 60 000 ms in 1000 ms ticks. The same instance is restarted on each successful
	 * send.
	 */
	private CodeCountDownTimer countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);

	// 获取验证码倒计时
	class CodeCountDownTimer extends CountDownTimer
	{

		public CodeCountDownTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		@SuppressLint("NewApi")
		public void onFinish()
		{
			// Restores the label and re-enables the button so a new code can be requested.
			getCodeText.setTextColor(getResources().getColor(R.color.white));
			getCodeText.setText("验证码");
			getCodeText.setClickable(true);
			getCodeText.setEnabled(true);

		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			getCodeText.setTextColor(getResources().getColor(R.color.white));
			getCodeText.setClickable(false);
			getCodeText.setEnabled(false);
			// Shows whole seconds left, truncated, so 59 999 ms shows 59.
			getCodeText.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	protected void handleMessage(int what)
	{
		// Runs before the switch, so the loading view is removed for either reply.
		dismissLoading();

		switch (what)
		{
			case 1002:
				try
				{
					if (response.getCode() == 1)
					{
						AppContext.getInstance().showToast("验证码发送成功");

						countDownTimer.start();
					}
					else
					{
						AppContext.getInstance().showToast(response.getMessage());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					AppContext.getInstance().showToast(e.getMessage());
				}
				break;
			case 1041:
				try
				{
					if (response.getCode() == 1)
					{
						Bundle bundle = new Bundle();
						// code holds the value read in verifyCode when the request was sent, so
						// later edits to the field are not passed on.
						bundle.putString("validateCode", code);
						ActivityNavigator.getInstance().startActivity(SetAgainPayPasswordActivity.class, bundle);
					}
					else
					{
						AppContext.getInstance().showToast(response.getMessage());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					AppContext.getInstance().showToast(e.getMessage());
				}
				break;
		}
	}

	@Override
	protected void initViews()
	{
		initBackButton();
		setTitleText("找回支付密码");
	}

	@Override
	protected void initData()
	{
		// 输入法
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager) phoneEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(phoneEdit, 0);
			}

		}, 998);
	}

	@OnClick({R.id.tv_get_code, R.id.btn_check, R.id.iv_qq})
	public void selectOnClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_get_code:
				sendCode();
				break;
			case R.id.btn_check:
				verifyCode();
				break;
		}
	}

	/**
	 * 提交验证码
	 */
	private void verifyCode()
	{
		phone = phoneEdit.getText().toString();
		code = codeEdit.getText().toString();

		// Checks run in order: a non-blank number, the PhoneValidator format, an exact match with
		// the stored mobile number, then a non-blank code. The first failure shows a toast and
		// nothing is sent. The match compares the untrimmed text.
		if (phone.trim().isEmpty())
		{
			AppContext.getInstance().showToast("请输入手机号");
		}
		else if (!PhoneValidator.validate(phone))
		{
			AppContext.getInstance().showToast("手机号格式不正确");
		}
		else if (!phone.equals(UserManager.getInstance().getUser().getMobileNo()))
		{
			AppContext.getInstance().showToast("手机号不正确");
		}
		else if (code.trim().isEmpty())
		{
			AppContext.getInstance().showToast("请输入短信验证码");
		}
		else
		{
			// Token, number and code go as query parameters, and the reply arrives as message
			// 1041.
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
			params.addQueryStringParameter("mobile", phone);
			params.addQueryStringParameter("code", code);

			HttpHelper.getInstance().post("https://www.app-server.example/woyaowan/api/msg/validate", params, new HttpCallback()
			{
				@Override
				public void onResponse(HttpResponse result)
				{
					response = result;
					handler.sendEmptyMessage(1041);
				}
			});
			showLoading();
		}
	}

	/**
	 * 获取验证码
	 */
	private void sendCode()
	{
		phone = phoneEdit.getText().toString();

		if (phone.trim().isEmpty())
		{
			AppContext.getInstance().showToast("请输入手机号");
		}
		else if (!PhoneValidator.validate(phone))
		{
			AppContext.getInstance().showToast("手机号格式不正确");
		}
		else if (!phone.equals(UserManager.getInstance().getUser().getMobileNo()))
		{
			AppContext.getInstance().showToast("手机号不正确");
		}
		else
		{
			// No token is sent here. The number and getDeviceId2's value go as query parameters,
			// and the reply arrives as message 1002.
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("mobile", phone);
			params.addQueryStringParameter("bindNo", getDeviceId2());

			HttpHelper.getInstance().post("https://www.app-server.example/woyaowan/api/msg/msgSend", params, new HttpCallback()
			{
				@Override
				public void onResponse(HttpResponse result)
				{
					response = result;
					handler.sendEmptyMessage(1002);
				}
			});
			// Loading view with empty text; handleMessage dismisses it.
			showLoadingMessage("");
		}
	}
}
