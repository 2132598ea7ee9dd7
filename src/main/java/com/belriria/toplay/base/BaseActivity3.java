/*
 * Abstract tab-hosting base activity that sets up a portrait, title-less window, registers itself
 * in ActivityStack through a weak reference, injects views, builds one non-cancellable loading
 * dialog, and then calls initViews before initData. Subclasses post messages to handler, which
 * forwards only the message's what code to handleMessage2. autoLogin reads a saved mobile number
 * from ActivityNavigator preferences and posts it with the device id. Depending on the reply it
 * stores the parsed AppLoginResponse in UserManager, shows the frozen-account or login dialog, or
 * clears the saved login and opens LoginActivity. The login and frozen dialogs share alertDialog,
 * so a new one is built only when none of them is showing.
 */
package com.belriria.toplay.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.LoginActivity;
import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.locale.LocaleUtils;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.widgets.tabhost.AnimationTabHost;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;

import java.lang.ref.WeakReference;

public abstract class BaseActivity3 extends TabActivity {

	protected abstract void initData();

	protected abstract void initViews();

	protected abstract void handleMessage2(int what);

	protected TextView loadingText;
	protected HttpResponse response;
	/**
	 * The same WeakReference instance is passed to addActivity in onCreate and to removeActivity
	 * in onDestroy, so it must not be replaced between the two calls.
	 */
	private WeakReference<Activity> activityRef;
	/**
	 * Stays null until onCreate inflates custom_load_dialog; showLoading installs it as the
	 * dialog's content.
	 */
	protected View loadingView = null;
	protected ProgressDialog loadingDialog;
	/**
	 * Shared by showLoginPrompt and showFrozenDialog; each builds a new dialog only when this is
	 * null or not showing.
	 */
	private AlertDialog alertDialog;
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			handleMessage2(msg.what);
		}
	};

	/**
	 * 
	 * @Description: 创建TAB
	 * @param tabhost
	 * @param TAB_ID
	 * @param titleResId
	 * @param iconResId
	 * @param intent
	 */
	@SuppressWarnings("rawtypes")
	protected TabHost.TabSpec createTabSpec(AnimationTabHost tabhost, String TAB_ID, int titleResId, int iconResId, Intent intent) {
		// The indicator uses the resolved title string and icon drawable, and the tab's content is
		// the activity that the intent launches.
		return tabhost.newTabSpec(TAB_ID).setIndicator(getString(titleResId), getResources().getDrawable(iconResId)).setContent(intent);
	}

	/**
	 * 
	 * @Description: 打开自动登录
	 * @param context
	 */
	protected void autoLogin(final Context context) {
		// Reloads before reading, so a number saved since the last load is seen.
		ActivityNavigator.getInstance().reloadPreferences();
		String mobileNo = ActivityNavigator.getInstance().getPreferences().getString("login_mobileNo", null);// 手机登录号
		// With no saved number there is no request, and the user gets the login prompt directly.
		if (mobileNo != null) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("mobileNo", mobileNo);
			params.addQueryStringParameter("bindNo", getDeviceId3());
			String url = "https://server.example/app/api/member/mobilelogin";
			// 发送手机登录请求
			HttpHelper.getInstance().post(url, params, new HttpCallback() {
				@Override
				public void onResponse(HttpResponse response) {
					// A code of 1 takes the reply path. Within it, a status of "-1" shows the
					// frozen dialog with getData() as the phone number, and any other status
					// parses the data as the login result.
					if (response.getCode() == 1) {
						try {
							if (response.getStatus() != null && "-1".equals(response.getStatus())) {// 冻结
								showFrozenDialog(context, response.getData());
							} else {// 登录成功

								// 完成登录
								try {
									// A parse failure lands in the catch and becomes the login
									// prompt instead of propagating.
									AppLoginResponse loginResponse = GsonHelper.getGson().fromJson(response.getData().toString(), AppLoginResponse.class);
									UserManager.getInstance().setLoginResponse(loginResponse);
									AppContext.getInstance().showToast("网络发生异常，请稍后重试。。");
								} catch (Exception e) {
									showLoginPrompt(context);
								}

							}
						} catch (Exception e) {
							showLoginPrompt(context);
						}
					} else {

						// A status of "01" on a failed code clears isLogin, the user info, the
						// saved number and the last date, then opens LoginActivity without asking.
						if (response.getStatus() != null && "01".equals(response.getStatus())) {// 顶号
							AppContext.getInstance().showToast("您的帐号已在别的手机登录，请重新登录！");
							ActivityNavigator.getInstance().getPreferences().putBoolean("isLogin", false);
							// 恢复用户基本信息
							UserManager.getInstance().setLoginResponse(new AppLoginResponse());
							ActivityNavigator.getInstance().getPreferences().putString("login_mobileNo", null);
							ActivityNavigator.getInstance().getPreferences().putString("login_last_date", null);
							ActivityNavigator.getInstance().startActivity(LoginActivity.class);
						} else {
							showLoginPrompt(context);
						}

					}
				}
			});

		} else {

			showLoginPrompt(context);
		}

	}

	/**
	 * 重置左边
	 */
	public void initBackButton() {
		// The left button gets the arrow icon and an empty label.
		setButton(R.id.btn_left, R.drawable.arrow_left, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before finishing, so it does not stay up over the previous
				// screen.
				hideKeyboard();
				finish();
			}
		});
	}

	public void setButton(int btnId, int resId, String txt, View.OnClickListener listener) {
		// The layout must contain a Button with btnId; a missing view or another view type throws
		// here.
		Button btn = (Button) findViewById(btnId);
		btn.setVisibility(View.VISIBLE);
		if (resId != 0) {
			Drawable d = getResources().getDrawable(resId);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so its minimum
			// size is used.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			btn.setCompoundDrawables(d, null, null, null);
		} else
			btn.setCompoundDrawables(null, null, null, null);
		// A null label is shown as empty text.
		if (txt == null)
			btn.setText("");
		else
			btn.setText(txt);
		btn.setOnClickListener(listener);
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitleText(String title) {
		TextView tv = (TextView) findViewById(R.id.app_title_context);
		tv.setVisibility(View.VISIBLE);
		// title must not be null, because toString is called on it.
		tv.setText(title.toString());
	}

	/**
	 * 
	 * @Description: 显示登录提示
	 * @param context
	 */
	private void showLoginPrompt(final Context context) {
		// Users already flagged as logged in only see a toast on failure, not the dialog.
		if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
			AppContext.getInstance().showToast("网络发生异常，请稍后重试。。");
		} else {
			if (alertDialog == null || !alertDialog.isShowing()) {
				alertDialog = new AlertDialog.Builder(context).setMessage("\n您还没登录，请先登录\n").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						// Confirming clears the same login state as the "01" branch before it
						// opens LoginActivity.
						ActivityNavigator.getInstance().getPreferences().putBoolean("isLogin", false);
						// 恢复用户基本信息
						UserManager.getInstance().setLoginResponse(new AppLoginResponse());
						ActivityNavigator.getInstance().getPreferences().putString("login_mobileNo", null);
						ActivityNavigator.getInstance().getPreferences().putString("login_last_date", null);
						ActivityNavigator.getInstance().startActivity(LoginActivity.class);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				}).create();
				// Not cancellable, so the dialog closes only through one of its two buttons.
				alertDialog.setCancelable(false);
				alertDialog.show();
			}
		}
	}

	/**
	 * 
	 * @Description: 显示黑名单用户提示
	 * @param context
	 * @param phone
	 */
	protected void showFrozenDialog(final Context context, final String phone) {

		if (alertDialog == null || !alertDialog.isShowing()) {
			// The phone argument is both embedded in the message and dialled by the positive
			// button.
			alertDialog = new AlertDialog.Builder(context).setMessage("\n账户被冻结\n请联系后台工作人员" + phone + "\n").setPositiveButton("立即拨打", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
					callPhone(phone, context);
				}
			}).setNegativeButton("返回上一层", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			}).create();
			alertDialog.setCancelable(false);
			alertDialog.show();
		}

	}

	public void callPhone(String phoneNumber, Context context) {
		// ACTION_CALL places the call directly rather than opening the dialer, which on Android
		// needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL);
		Uri data = Uri.parse("tel:" + phoneNumber);
		intent.setData(data);
		startActivity(intent);
	}

	public static int getVersionCode(Context context) {
		// Stays 0 when the package lookup fails.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 隐藏软件盘
	 */
	protected void hideKeyboard() {
		// Any failure is ignored, for example when no view has focus and getCurrentFocus returns
		// null.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	/**
	 * 显示提示框
	 * 
	 * @param message
	 */
	public void showLoading(CharSequence message) {
		hideKeyboard();// 隐藏键盘
		if (loadingText != null) {
			// A null or empty message hides the text line, leaving only the spinner.
			if (message == null || message.equals("")) {
				loadingText.setVisibility(View.GONE);
			} else {
				loadingText.setVisibility(View.VISIBLE);
				loadingText.setText(message);
			}
		}

		// Requires loadingDialog from onCreate. The content view is set after show because the
		// dialog builds its own layout on first show, and that layout would otherwise replace
		// loadingView.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
			loadingDialog.setContentView(loadingView);
		}
	}

	public void hideLoading() {
		hideKeyboard();
		dismissLoading();
	}

	/** 取消提示框 */
	public void dismissLoading() {
		// Safe to call before onCreate or when nothing is showing.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	protected String getDeviceId3() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String device_id = telephonyManager.getDeviceId();
		// A null or empty device id is replaced by a fixed string, so bindNo is never empty.
		if (device_id == null || device_id.equals("")) {
			device_id = "123456789";
		}
		return device_id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Drops the window background, leaving only the layout's own background visible.
		getWindow().setBackgroundDrawable(null);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 锁定竖屏
		activityRef = new WeakReference<Activity>(this);
		ActivityStack.getInstance().addActivity(activityRef);
		ViewUtils.inject(this);
		// The loading dialog is built only once per instance.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this, R.style.LodingDialog);
			loadingDialog.setIndeterminate(true);// true:
													// 该进度条是未知进度。简单的动画通知用户该程序是在后台工作的。
			loadingDialog.setCanceledOnTouchOutside(false); // 设置是否可以通过点击外部取消
			loadingDialog.setCancelable(false);
			loadingView = getLayoutInflater().inflate(R.layout.custom_load_dialog, null);
			loadingText = (TextView) loadingView.findViewById(R.id.tv_loading);
		}

		LogUtils.i("onCreate");
		// Runs after view injection, so subclasses can use injected views in initViews, and
		// initData can rely on the views being ready.
		initViews();
		initData();
	}

	protected void attachBaseContext(Context newBase) {
		// Every activity gets the context wrapped by LocaleUtils before anything reads resources.
		super.attachBaseContext(LocaleUtils.wrap(newBase));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the same reference that onCreate added.
		ActivityStack.getInstance().removeActivity(activityRef);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void setTitle(int titleId) {
		// Routes resource titles to the custom app_title_context view instead of the window title.
		setTitleText(getResources().getString(titleId));
	}

}
