/*
 * Adds a staff member by phone number after SMS verification. Tapping the code link validates the
 * number and asks the server to send a code; the reply is message 1002, which starts a 60-second
 * countdown on success. Tapping add validates again and posts the number and code for checking
 * (1041). Only a passing check calls addStaffMember, whose reply (1057) closes the screen, or runs
 * autoLogin on code 2. All three requests store their reply in the shared response field and hand
 * off through handler, so handleMessage reads whichever reply arrived last.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.validator.PhoneValidator;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.activity_business_add_staff)
public class BusinessAddStaffActivity extends BaseActivity {

	@ViewInject(R.id.et_phone)
	private EditText phoneEdit;

	@ViewInject(R.id.et_code)
	private EditText codeEdit;

	@ViewInject(R.id.tv_get_code)
	private TextView getCodeView;

	private String phone;
	private String code;
	
	/**
	 * Runs for 60000 ms and ticks every 1000 ms. It is started only when a code send succeeds.
	 */
	private CodeCountDownTimer countDownTimer = new CodeCountDownTimer(60 * 1000, 1 * 1000);

	/**
	 * Checks run in this order: blank phone, bad format per PhoneValidator, the logged-in user's
	 * own number, then blank code. The first failure shows a toast and no request is sent.
	 */
	private void verifyCodeAndAdd() {
		phone = phoneEdit.getText().toString();
		code = codeEdit.getText().toString();

		if (phone.trim().isEmpty()) {
			AppContext.getInstance().showToast("请输入手机号");
			return;
		}

		if (!PhoneValidator.validate(phone)) {
			AppContext.getInstance().showToast("手机号格式不正确");
			return;
		}
		
		if (phone.equals(UserManager.getInstance().getUser().getMobileNo())) {
			AppContext.getInstance().showToast("不能添加自己为员工");
			return;
		}

		// The code is only checked for being blank here. Whether it is correct is decided by the
		// server reply handled in case 1041.
		if (code.trim().isEmpty()) {
			AppContext.getInstance().showToast("请输入短信验证码");
			return;
		}

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("mobile", phone);
		params.addQueryStringParameter("code", code);

		HttpHelper.getInstance().post("https://www.server.example/app/api/msg/validate", params, new HttpCallback() {

			@Override
			public void onResponse(HttpResponse response) {
				BusinessAddStaffActivity.this.response = response;
				handler.sendEmptyMessage(1041);
			}

		});

		showLoading();
	}

	/**
	 * Unlike the other two requests, this one carries no token. The device id from getDeviceId2
	 * goes in as bindNo.
	 */
	private void sendCode() {
		phone = phoneEdit.getText().toString();

		if (phone.trim().isEmpty()) {
			AppContext.getInstance().showToast("请输入手机号");
			return;
		}

		if (!PhoneValidator.validate(phone)) {
			AppContext.getInstance().showToast("手机号格式不正确");
			return;
		}
		
		if (phone.equals(UserManager.getInstance().getUser().getMobileNo())) {
			AppContext.getInstance().showToast("不能添加自己为员工");
			return;
		}

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mobile", phone);
		params.addQueryStringParameter("bindNo", getDeviceId2());

		HttpHelper.getInstance().post("https://www.server.example/app/api/msg/msgSend", params, new HttpCallback() {

			@Override
			public void onResponse(HttpResponse response) {
				BusinessAddStaffActivity.this.response = response;
				handler.sendEmptyMessage(1002);
			}

		});

		showLoadingMessage("");
	}

	/**
	 * Called only from the 1041 success branch, after the server has accepted the code. It
	 * re-reads and re-validates the phone field, so any edit made while verification was in flight
	 * is the number that gets added.
	 */
	private void addStaffMember() {
		phone = phoneEdit.getText().toString();

		if (phone.trim().isEmpty()) {
			AppContext.getInstance().showToast("请输入手机号");
			return;
		}

		if (!PhoneValidator.validate(phone)) {
			AppContext.getInstance().showToast("手机号格式不正确");
			return;
		}
		
		if (phone.equals(UserManager.getInstance().getUser().getMobileNo())) {
			AppContext.getInstance().showToast("不能添加自己为员工");
			return;
		}

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("mobileNo", phone);

		HttpHelper.getInstance().post("https://www.server.example/app/api/merchantMember/addMerchantMember", params, new HttpCallback() {

			@Override
			public void onResponse(HttpResponse response) {
				BusinessAddStaffActivity.this.response = response;
				handler.sendEmptyMessage(1057);
			}

		});

		showLoading();
	}

	@Override
	protected void handleMessage(int what) {
		// Loading is dismissed before the switch, so it is cleared for every message, even an
		// unknown one.
		dismissLoading();
		switch (what) {
		case 1002:
			try {
				if (response.getCode() == 1) {
					AppContext.getInstance().showToast("验证码发送成功");
					countDownTimer.start();
				} else {
					AppContext.getInstance().showToast(response.getMessage());
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppContext.getInstance().showToast(e.getMessage());
			}
			break;
		case 1041:
			try {
				if (response.getCode() == 1) {
					// A successful check chains straight into the add request, which shows the
					// loading view again until 1057 arrives.
					addStaffMember();
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppContext.getInstance().showToast(e.getMessage());
			}
			break;
		case 1057:
			try {
				if (response.getCode() == 1) {
					AppContext.getInstance().showToast("添加员工成功");
					ActivityStack.getInstance().finishActivity(BusinessAddStaffActivity.class);
				} else if(response.getCode() == 2){
					autoLogin(this);
				}else{
					AppContext.getInstance().showToast(response.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppContext.getInstance().showToast(e.getMessage());
			}
			break;
		}
	}

	@Override
	protected void initViews() {
		initBackButton();
		setTitleText("添加员工");		
	}
	
	@Override
	protected void initData() {
		// Requests the soft keyboard for the phone field 998 ms after initData runs.
		new Timer().schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) phoneEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(phoneEdit, 0);
			}
		}, 998);
	}

	@OnClick({ R.id.tv_get_code, R.id.btn_add, R.id.btn_back })
	public void selectOnClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_code:
			sendCode();
			break;
		case R.id.btn_add:
			verifyCodeAndAdd();
			break;
		}
	}
	
	/**
	 * Drives the get-code link. Each tick disables the link and shows the whole seconds left;
	 * onFinish restores the label and re-enables it.
	 */
	class CodeCountDownTimer extends CountDownTimer {
		
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onFinish() {
			getCodeView.setTextColor(getResources().getColor(R.color.white));
			getCodeView.setText("验证码");
			getCodeView.setClickable(true);
			getCodeView.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeView.setTextColor(getResources().getColor(R.color.white));
			getCodeView.setClickable(false);
			getCodeView.setEnabled(false);
			// Integer division drops the remainder; for example, 42700 ms left displays 42.
			getCodeView.setText(millisUntilFinished / 1000 + "秒");
		}
		
	}
	

}
