/*
 * Runs the app's launch screen: after a one-second StartupCountdown it either shows a three-page
 * guide pager, when the stored version_code differs from the running app version, or calls
 * checkLogin. checkLogin either shows the full-screen LoginBottomPopup after a 500 ms delay or,
 * for a saved login with a mobile number, posts a mobile login request. The popup's WeChat, QQ and
 * Weibo buttons start authorization through UMShareAPI, and authListener stores openId, nickname,
 * headPath and thirdType before calling thirdPartyLogin. Both HTTP callbacks put the reply in the
 * shared response field and send a message code through handler. handleMessage then uses codes
 * 1001 and 1065 to save or clear login state and open the next screen.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ListPagerAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.toplay.com.enums.ThirdType;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.event.ClickEvent;
import com.belriria.toplay.event.PageEvent;
import com.belriria.toplay.fragment.GuideEnterFragment;
import com.belriria.toplay.fragment.GuideFragment;
import com.belriria.toplay.widget.pager.CirclePageIndicator;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.toast.AppContext;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 登陆 LoginActivity */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.login_bg)
	private ImageView loginBgView;
	@ViewInject(R.id.pager)
	private ViewPager pager;
	@ViewInject(R.id.login_layout)
	private LinearLayout loginLayout;
	/**
	 * loginLayout and welcomeLayout are toggled as a pair: the guide branch shows welcomeLayout,
	 * and the start-login event switches back to loginLayout.
	 */
	@ViewInject(R.id.welcome_layout)
	private FrameLayout welcomeLayout;
	@ViewInject(R.id.page_indicator)
	private CirclePageIndicator pageIndicator;
	// 启动计时器
	private StartupCountdown startupCountdown;

	// 最后登录日期：毫秒
	private String lastLoginDate;
	/**
	 * Read from the preferences key login_mobileNo in checkLogin; a null value there means no
	 * mobile login request is sent and the popup is shown instead.
	 */
	private String mobileNo;

	// 引导页Adapter
	private ListPagerAdapter pagerAdapter;
	/**
	 * Same instance as the activity; passed to showAccountFrozenDialog from handleMessage.
	 */
	private Context context = this;
	// 页面Fragment集合
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Created once in initViews and dismissed in onDestroy; showLoginPopup may show this same
	 * instance several times.
	 */
	private LoginBottomPopup loginPopup;
	private GuideFragment guideFragment;
	private GuideFragment guideFragmentSecond;
	private GuideEnterFragment enterFragment;
	/**
	 * Null until initData runs, yet the popup's login buttons and onActivityResult both call into
	 * it.
	 */
	private UMShareAPI shareApi = null;
	/**
	 * openId, nickname, headPath and thirdType are filled by authListener for the chosen platform.
	 * thirdPartyLogin sends openId and thirdType, and all four go to ThirdLoginPhoneActivity when
	 * the server returns no data.
	 */
	private String openId;
	private String nickname;
	private String headPath;
	private String thirdType;

	@Override
	protected void initViews() {
		loginPopup = new LoginBottomPopup(LoginActivity.this);
	}

	@Override
	protected void initData() {
		Log.i(" getDEVICE_ID()", getDeviceId2());
		// 当前停留时间：1秒
		startupCountdown = new StartupCountdown(1000, 1000);
		startupCountdown.start();
		shareApi = UMShareAPI.get(LoginActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// UMShareAPI needs the activity result forwarded so it can deliver authorization results
		// to authListener; QQ errors are routed to the same listener first.
		shareApi.HandleQQError(this, requestCode, authListener);
		shareApi.onActivityResult(requestCode, resultCode, data);
	}

	/** 启动计时器 */
	class StartupCountdown extends CountDownTimer {
		public StartupCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@SuppressLint("NewApi")
		public void onFinish() {
			// The default 0, or any stored value other than the current version, shows the guide.
			// For example, stored 3 and running 4 shows the guide and then stores 4, so the next
			// launch goes straight to checkLogin.
			int version_code = ActivityNavigator.getInstance().getPreferences().getInt("version_code", 0);
			if (version_code != AppContext.getInstance().getVersionCode()) {
				loginLayout.setVisibility(View.GONE);
				welcomeLayout.setVisibility(View.VISIBLE);
				// The fragments are created only once, but each run of this branch appends them to
				// the fragments list again.
				if (guideFragment == null) {
					guideFragment = GuideFragment.newInstance(0);
				}
				if (guideFragmentSecond == null) {
					guideFragmentSecond = GuideFragment.newInstance(1);
				}
				if (enterFragment == null) {
					enterFragment = GuideEnterFragment.newInstance();
				}
				fragments.add(guideFragment);
				fragments.add(guideFragmentSecond);
				fragments.add(enterFragment);
				pagerAdapter = new ListPagerAdapter(getSupportFragmentManager(), fragments);
				// Keeps every page alive: with three pages the limit is 2, so no guide fragment is
				// torn down while swiping.
				pager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
				pager.setAdapter(pagerAdapter);
				// Each page selection is broadcast through EventBus as a PageEvent carrying the
				// selected index.
				pager.addOnPageChangeListener(pageChangeListener);
				pageIndicator.setViewPager(pager);
				// Stored only after the pager is set up, so the guide is shown once per app
				// version.
				ActivityNavigator.getInstance().getPreferences().putInt("version_code", AppContext.getInstance().getVersionCode());
			} else {
				checkLogin();
			}
		}

		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * Only onPageSelected acts; the scroll callbacks are empty.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			EventBus.getDefault().post(new PageEvent(arg0));
		}
	};

	/**
	 * Delivered on the main thread by EventBus, which needs the registration done in onCreate. It
	 * swaps back to loginLayout and then follows the same checkLogin path as a launch with an
	 * unchanged version.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onClickStartLogin(ClickEvent clickEvent) {
		loginLayout.setVisibility(View.VISIBLE);
		welcomeLayout.setVisibility(View.GONE);
		checkLogin();
	}

	/**
	 * Shows nothing unless rootView is non-null, the activity is not finishing and handler exists.
	 * Otherwise the popup is shown 500 ms later at the top of rootView's window with no offset,
	 * and because it is MATCH_PARENT in both directions it covers the screen.
	 */
	private void showLoginPopup(View rootView) {
		if (rootView != null && !isFinishing() && handler != null) {
			// 延迟进入登录界面
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loginPopup.showAtLocation(rootView, Gravity.TOP, 0, 0);
					// 刷新界面
					loginPopup.update();
				}
			}, 500);
		}
	}

	/**
	 * 登陆页下方页签 LoginBottomPopup
	 */
	public class LoginBottomPopup extends PopupWindow {
		/**
		 * Set just before each getPlatformInfo call and passed straight to it.
		 */
		SHARE_MEDIA selectedPlatform = null;

		public LoginBottomPopup(final Context context) {
			// 根据指定布局创建下拉视图
			View contentView = View.inflate(context, R.layout.view_login_bottom, null);
			// 设置加载背景图片
			ImageView ivBg = (ImageView) contentView.findViewById(R.id.login_bg);
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.login_bg, ivBg);
			contentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_enter_anim_from_top));
			// 铺满整个屏幕
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.MATCH_PARENT);
			ivBg.setAdjustViewBounds(true);

			this.setBackgroundDrawable(new BitmapDrawable());
			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.take_from_top_anim);
			// 其他可点击
			this.setFocusable(false);
			// 不可点击外侧消失
			this.setOutsideTouchable(false);

			this.setContentView(contentView);
			// 阅读服务协议
			TextView tvAgreement = (TextView) contentView.findViewById(R.id.tv_agreement);
			// 四处走走
			Button lookAroundBtn = (Button) contentView.findViewById(R.id.look_around);
			// 微信登录
			ImageView weixinIv = (ImageView) contentView.findViewById(R.id.iv_weixin);
			// 手机登录
			ImageView phoneIv = (ImageView) contentView.findViewById(R.id.iv_phone);
			// qq登录
			ImageView qqIv = (ImageView) contentView.findViewById(R.id.iv_qq);
			// 微博登录
			ImageView blogIv = (ImageView) contentView.findViewById(R.id.iv_blog);
			// logo图片
			ImageView ivLogo = (ImageView) contentView.findViewById(R.id.iv_logo);
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.logo, ivLogo);
			ivLogo.setAdjustViewBounds(true);
			// Underlines the agreement label with an HTML u tag; tapping it opens showAgreement.
			tvAgreement.setText(Html.fromHtml("<u>" + "我要玩服务和隐私协议" + "</u>"));
			tvAgreement.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAgreement();
				}
			});

			weixinIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 操作标志：微信登录
					selectedPlatform = SHARE_MEDIA.WEIXIN;
					// The cast needs context to be an Activity, which holds because initViews
					// passes LoginActivity.this. The profile result arrives in
					// authListener.onComplete, which branches on the platform.
					shareApi.getPlatformInfo((Activity) context, selectedPlatform, authListener);
				}
			});

			qqIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 操作标志：QQ登录
					selectedPlatform = SHARE_MEDIA.QQ;
					shareApi.getPlatformInfo((Activity) context, selectedPlatform, authListener);
				}
			});
			blogIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 操作标志：微博登录
					selectedPlatform = SHARE_MEDIA.SINA;
					shareApi.getPlatformInfo((Activity) context, selectedPlatform, authListener);
				}
			});
			// Skips login entirely: it closes the popup, opens MainActivity and finishes this
			// activity without writing any login state.
			lookAroundBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					ActivityNavigator.getInstance().startActivity(MainActivity.class);
					ActivityStack.getInstance().finishActivity(LoginActivity.class);
				}
			});
			// Opens LoginPhoneActivity while this activity and its popup stay open.
			phoneIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 操作标志：手机号登录
					ActivityNavigator.getInstance().startActivity(LoginPhoneActivity.class);
				}
			});

		}

	}

	/**
	 * 检测是否需要登陆 checkLogin()
	 */
	private void checkLogin() {
		// 检测用户是否已经登陆
		if (!ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
			// 显示登陆导航
			showLoginPopup(loginBgView);
		} else {
			// The isLogin flag is set, so the stored number and date are read back; lastLoginDate
			// is read here but not sent in the request.
			mobileNo = ActivityNavigator.getInstance().getPreferences().getString("login_mobileNo", null);
			lastLoginDate = ActivityNavigator.getInstance().getPreferences().getString("login_last_date", null);
			// A saved login flag without a stored number falls back to the popup and sends no
			// request.
			if (mobileNo != null) {
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("mobileNo", mobileNo);
				params.addQueryStringParameter("bindNo", getDeviceId2());
				HttpHelper.getInstance().post("https://www.app-server.example/api/member/mobilelogin", params, new HttpCallback() {
					@Override
					public void onResponse(HttpResponse response) {
						// The reply is kept in the shared response field and handled as message
						// 1001 through handler, so the UI work runs in handleMessage.
						LoginActivity.this.response = response;
						handler.sendEmptyMessage(1001);
					}
				});
			} else {
				showLoginPopup(loginBgView);
			}
		}
	}

	/**
	 * 第三方登录 thirdPartyLogin()
	 */
	private void thirdPartyLogin() {
		// Sends the openId and thirdType set by authListener.onComplete, so it has to run after
		// those fields are filled.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("openid", openId);
		params.addQueryStringParameter("bindNo", getDeviceId2());
		params.addQueryStringParameter("thirdType", thirdType);
		HttpHelper.getInstance().post("https://www.app-server.example/api/thirdLogin/login", params, new HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				// Handled as message 1065 in handleMessage, which may also forward nickname and
				// headPath.
				LoginActivity.this.response = response;
				handler.sendEmptyMessage(1065);
			}
		});
	}

	private UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Log.i("==umAuthListener==", "Authorize fail");
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			Log.i("==umAuthListener==", "Authorize succeed");
			// 只记录字段名，不记录令牌等敏感值
			Log.i("==umAuthListener==", data.keySet().toString());
			for (String s : data.keySet()) {
				Log.e("==data==", s);
			}
			Log.i("==platform==", platform.toString());
			// WeChat and QQ are matched by comparing platform names with ThirdType names, while
			// Sina is matched by enum identity. Each branch reads a different id key: unionid for
			// WeChat, openid for QQ and uid for Sina. An empty or missing id shows a failure toast
			// and sends nothing.
			if (platform.toString().equals(ThirdType.WEIXIN.toString())) {
				openId = data.get("unionid");
				nickname = data.get("screen_name");
				headPath = data.get("profile_image_url");
				thirdType = ThirdType.WEIXIN.toString();
				if (!TextUtils.isEmpty(openId)) {
					AppContext.getInstance().showToast("微信授权登录成功");
					thirdPartyLogin();
					Log.e("=====WEIXIN openid====", openId);
				} else {
					AppContext.getInstance().showToast("微信授权登录失败");
				}
			} else if (platform.toString().equals(ThirdType.QQ.toString())) {
				openId = data.get("openid");
				nickname = data.get("screen_name");
				headPath = data.get("profile_image_url");
				thirdType = ThirdType.QQ.toString();
				if (!TextUtils.isEmpty(openId)) {
					AppContext.getInstance().showToast("QQ授权登录成功");
					thirdPartyLogin();
					Log.e("=====QQ openid====", openId);
				} else {
					AppContext.getInstance().showToast("QQ授权登录失败");
				}
			} else if (platform == SHARE_MEDIA.SINA) {
				openId = data.get("uid");
				nickname = data.get("screen_name");
				headPath = data.get("profile_image_url");
				// Sina authorization is reported to the server under ThirdType.WEIBO.
				thirdType = ThirdType.WEIBO.toString();
				if (!TextUtils.isEmpty(openId)) {
					AppContext.getInstance().showToast("微博授权登录成功");
					thirdPartyLogin();
				} else {
					AppContext.getInstance().showToast("微博授权登录失败");
				}
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Log.i("==umAuthListener==", "Authorize cancel");
		}
	};
	private UMAuthListener deleteAuthListener = new UMAuthListener() {

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			Log.i("==umdelAuthListener==", "delete Authorize succeed");
			// 只记录字段名，不记录令牌等敏感值
			Log.i("==umdelAuthListener==", data.keySet().toString());
			for (String s : data.keySet()) {
				Log.e("==data==", s);
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Log.i("==umdelAuthListener==", "delete Authorize fail");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Log.i("==umdelAuthListener==", "delete Authorize cancel");
		}
	};

	/**
	 * Shows the service terms in a WebView inside a dialog. Links tapped in the page load in the
	 * same WebView because shouldOverrideUrlLoading loads them itself and returns true. The
	 * confirm button's listener is empty, so pressing it only closes the dialog.
	 */
	private void showAgreement() {
		View layout = getLayoutInflater().inflate(R.layout.service_terms, null);
		WebView uriView = (WebView) layout.findViewById(R.id.webview_terms);
		uriView.getSettings().setJavaScriptEnabled(true);
		uriView.getSettings();
		uriView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				Log.i("onPageFinished", url);
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i("onPageStarted", url);
				super.onPageStarted(view, url, favicon);
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		uriView.loadUrl("http://www.app-server.example/static/agreement.html");
		new AlertDialog.Builder(this).setView(layout).setTitle("我要玩服务协议").setNegativeButton("确  认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}

	@SuppressWarnings("static-access")
	@Override
	protected void handleMessage(int msg) {
		// Both cases read the response field set by the latest HTTP callback; any exception is
		// printed, and the activity stays where it is.
		switch (msg) {
		case 1001:
			try {
				// On code 1, status "-1" shows the popup and the account dialog and stops there.
				// Otherwise the data is parsed into AppLoginResponse, and a parse failure stores
				// an empty AppLoginResponse but still goes on to MainActivity.
				if (response.getCode() == 1) {
					if (response.getStatus() != null && "-1".equals(response.getStatus())) {
						showLoginPopup(loginBgView);
						showAccountFrozenDialog(context, response.getData());
						return;
					}
					try {
						AppLoginResponse loginResponse = GsonHelper.getGson().fromJson(response.getData().toString(), AppLoginResponse.class);
						// 为当前用户赋值
						UserManager.getInstance().setLoginResponse(loginResponse);
					} catch (Exception ex) {
						UserManager.getInstance().setLoginResponse(new AppLoginResponse());
					}
				} else {
					// Status "01" clears isLogin, the current user, the stored number and the
					// stored date, then shows the popup again. Any other non-1 code leaves that
					// state as it is and still reaches MainActivity below.
					if (response.getStatus() != null && "01".equals(response.getStatus())) {
						AppContext.getInstance().showToast("您的帐号已在别的手机登录，请重新登录！");
						ActivityNavigator.getInstance().getPreferences().putBoolean("isLogin", false);
						// 注册当前用户为空
						UserManager.getInstance().setLoginResponse(new AppLoginResponse());
						ActivityNavigator.getInstance().getPreferences().putString("login_mobileNo", null);
						ActivityNavigator.getInstance().getPreferences().putString("login_last_date", null);
						showLoginPopup(loginBgView);
						return;
					}

				}
				ActivityNavigator.getInstance().startActivity(MainActivity.class);
				ActivityStack.getInstance().finishActivity(LoginActivity.class);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			break;
		case 1065:
			try {
				Log.i("appApiResponse", "appApiResponse：" + response.toString());
				Log.i("appApiResponse.getData()", "getData：" + response.getData());
				if (response.getCode() == 1) {
					// Data that is null, or the text "null", sends the user to
					// ThirdLoginPhoneActivity for phone verification, with the platform profile in
					// a Bundle, and finishes this activity.
					if (response.getData() == null || response.getData().toString().equals("null")) {
						// 跳转到手机号验证
						Bundle bundle = new Bundle();
						bundle.putString("openid", openId);
						bundle.putString("thirdType", thirdType);
						bundle.putString("nickname", nickname);
						bundle.putString("headpath", headPath);
						ActivityNavigator.getInstance().startActivity(ThirdLoginPhoneActivity.class, bundle);
						ActivityStack.getInstance().finishActivity(LoginActivity.class);
						return;
					}
					// Unlike case 1001, this branch shows the account dialog without showing the
					// popup again.
					if (response.getStatus() != null && "-1".equals(response.getStatus())) {
						showAccountFrozenDialog(context, response.getData());
						return;
					}
					try {
						// A successful parse stores the mobile number, the current time in
						// milliseconds as text and isLogin true, so the next launch takes the
						// mobile login path in checkLogin. A parse failure writes none of these
						// but still opens MainActivity.
						AppLoginResponse loginResponse = GsonHelper.getGson().fromJson(response.getData().toString(), AppLoginResponse.class);
						// 为当前用户赋值
						UserManager.getInstance().setLoginResponse(loginResponse);
						ActivityNavigator.getInstance().getPreferences().putString("login_mobileNo", loginResponse.getMobileNo());
						ActivityNavigator.getInstance().getPreferences().putString("login_last_date", System.currentTimeMillis() + "");
						ActivityNavigator.getInstance().getPreferences().putBoolean("isLogin", true);
					} catch (Exception ex) {
						UserManager.getInstance().setLoginResponse(new AppLoginResponse());
					}
				} else {
					if (response.getStatus() != null && "01".equals(response.getStatus())) {
						AppContext.getInstance().showToast("您的帐号已在别的手机登录，请重新登录！");
						ActivityNavigator.getInstance().getPreferences().putBoolean("isLogin", false);
						// 注册当前用户为空
						UserManager.getInstance().setLoginResponse(new AppLoginResponse());
						ActivityNavigator.getInstance().getPreferences().putString("login_mobileNo", null);
						ActivityNavigator.getInstance().getPreferences().putString("login_last_date", null);
						showLoginPopup(loginBgView);
						return;
					}
					// Any other failure shows the server message and keeps the popup on screen.
					AppContext.getInstance().showToast(response.getMessage());
					return;
				}
				ActivityNavigator.getInstance().startActivity(MainActivity.class);
				ActivityStack.getInstance().finishActivity(LoginActivity.class);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so ClickEvent is only delivered while the
		// activity exists.
		EventBus.getDefault().register(this);
		ImageLoader.getInstance().displayImage("drawable://" + R.drawable.login_bg, loginBgView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Dismisses the popup so its window does not outlive the activity.
		if (loginPopup != null) {
			loginPopup.dismiss();
		}
	}

	// 连续按两次返回键退出系统的时间间隔，毫秒
	private long exitIntervalMillis = 2000;
	/**
	 * Starting at 0 makes the first back press always fall outside the interval.
	 */
	private long lastBackPressTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			long currentTime = System.currentTimeMillis();
			// For example, a press at 10000 ms shows the toast and is recorded, a press at 11500
			// ms is within 2000 ms and exits the app, and a press at 12500 ms would instead start
			// the window over. Returning true consumes the back key in both cases.
			if ((currentTime - lastBackPressTime) > exitIntervalMillis) {
				AppContext.getInstance().showToast("再点一次退出系统");
				lastBackPressTime = currentTime;
			} else {
				ActivityStack.getInstance().exitApp(getApplicationContext());
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
