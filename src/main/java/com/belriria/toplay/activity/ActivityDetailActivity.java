/*
 * Shows one activity's detail page as server-hosted H5 content in a WebView and carries out the
 * page's requests natively: navigation, sharing, signing up, adding a calendar event and tipping
 * the organiser with money. initData reads the activity number and calls loadActivityDetail; the
 * detail reply (request id 1012) fills activityDetails and then loads the H5 URL for the current
 * member. Every HTTP callback stores its reply in the inherited response field and posts a request
 * id to handler, and handleMessage(int) switches on those same ids. Tipping runs as a chain:
 * amount popup, pay-type popup, submitReward (1060), doPay, then balance (1061), Weixin (1062,
 * finished in onResume) or Alipay (payHandler), and ends in onRewardPaid.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.domain.Reward;
import com.belriria.toplay.bean.dto.ActivityDetailsDTO;
import com.belriria.toplay.bean.dto.ActivityListModeDetailDTO;
import com.belriria.toplay.bean.dto.CommentDTO;
import com.belriria.toplay.bean.dto.MemberDTO;
import com.belriria.toplay.com.enums.CollectType;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.config.AppConstants;
import com.belriria.toplay.pay.PayResult;
import com.belriria.toplay.pay.PaySigner;
import com.belriria.toplay.wxapi.WeixinPayParams;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.toast.AppContext;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belriria.utils.image.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Most of the screen is drawn by the H5 page in webView, so the injected native views below are
 * used only by the click handler and the popups.
 */
@ContentView(R.layout.activity_detail_activity)
public class ActivityDetailActivity extends BaseActivity {

	@ViewInject(R.id.iv_reward)
	private ImageView rewardImage;
	@ViewInject(R.id.iv_right)
	private ImageView collectImage;
	@ViewInject(R.id.iv_c_more)
	private ImageView moreImage;
	@ViewInject(R.id.crl_qq)
	private RelativeLayout qqLayout;
	@ViewInject(R.id.crl_phone)
	private RelativeLayout phoneLayout;
	@ViewInject(R.id.crl_weixin)
	private RelativeLayout weixinLayout;

	/**
	 * The only WebView that has JsBridge attached, so only pages loaded here can call the native
	 * bridge methods.
	 */
	@ViewInject(R.id.web_view)
	private WebView webView;
	
	protected HttpResponse listResponse;
	protected HttpResponse commentResponse;
	private ActivityListAdapter activityAdapter;
	private ActivityListAdapter commentAdapter;
	/**
	 * The activity that is currently shown. It starts as the intent extra, and toActDetials and
	 * onBackPressed replace it before they reload; every detail, collect and tip-page request
	 * reads it at send time.
	 */
	private String activityNo;
	private Context context = this;
	/**
	 * Mirrors the server's isCollect flag from the last detail reply and is flipped by the
	 * 1015/1016 replies; the iv_right click uses it to choose between add and cancel.
	 */
	private Boolean collected = false;
	List<Object> activityList = new ArrayList<Object>();
	List<Object> commentList = new ArrayList<Object>();
	private RewardAmountPopup rewardPopup;
	private PayTypePopup payPopup;
	private int[] tintColors = new int[] { R.color.darkgray }; // 所需要的颜色
	/**
	 * Set just before the Weixin request is sent, so that the next onResume knows it is returning
	 * from the Weixin app and must read the stored payment result once.
	 */
	private boolean waitingWeixinPay = false;
	private IWXAPI wxApi;
	/**
	 * Payment method picked in PayTypePopup: 1 balance, 2 Weixin, 3 Alipay. It stays 1 until a row
	 * is tapped, and doPay reads it only after the server has created the tip order.
	 */
	private int payType = 1;
	// 是否重新加载URL
	private boolean shouldLoadUrl = true;

	@Override
	protected void initViews() {

	}

	/**
	 * Stays null until the first successful 1012 reply. The bridge methods, click cases and popups
	 * read it without checks, so they depend on that reply having arrived.
	 */
	private ActivityDetailsDTO activityDetails;
	private Reward reward;
	/**
	 * Set by the amount popup after its checks and read by submitReward. It is always positive
	 * when the pay-type popup is shown.
	 */
	private BigDecimal rewardAmount;
	private MemberDTO orgMember;

	/**
	 * Entry point for the screen. The WebView and its bridge are set up before the detail request
	 * goes out, so the page that 1012 loads can reach the bridge at once.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initData() {
		// With no extra this is null, and the detail request is sent with an empty activity
		// number.
		activityNo = getIntent().getStringExtra("activityNo");
		initWebView();
		loadActivityDetail();
	}

	/**
	 * Registered as window.android for page scripts. WebView calls these methods on its own
	 * background thread, so each one posts its work with runOnUiThread before it touches views or
	 * starts screens.
	 */
	private class JsBridge {
		@JavascriptInterface
		public void closeH5() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onBackPressed();
				}
			});
		}
		@JavascriptInterface
		public void signUpMemberList() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle bundle = new Bundle();
					bundle.putSerializable("activityNo", activityNo);
					// The applied-member rows are optional in the reply, so the list is put into
					// the bundle only when both levels are present; the count is always sent as a
					// string.
					if ((activityDetails.getApplyedMember() != null) && (activityDetails.getApplyedMember().getRows() != null)) {
						bundle.putParcelableArrayList("applyedMember", (ArrayList) activityDetails.getApplyedMember().getRows());
					}
					bundle.putSerializable("applyedNum", "" + activityDetails.getPreApplyedNum());
					ActivityNavigator.getInstance().startActivity(ActivityJoinMembersActivity.class, bundle);
				}
			});
		}

		@JavascriptInterface
		public void getRewardMemberList() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle bundle = new Bundle();
					bundle.putSerializable("activityNo", activityNo);
					bundle.putSerializable("rewardNum", "" + activityDetails.getPreRewardNum());
					ActivityNavigator.getInstance().startActivity(ActivityRewardMemberActivity.class, bundle);
				}
			});
		}

		@JavascriptInterface
		public void toMemberHomePage(final String memberNo) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle bundle = new Bundle();
					bundle.putSerializable("memberNo", memberNo);
					ActivityNavigator.getInstance().startActivity(MyActivity.class, bundle);
				}
			});
		}

		@JavascriptInterface
		public void shareActivity(final String type) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The page sends the share target as a decimal string: 1 Weixin, 2 Weixin
					// moments, 3 QQ, 4 Sina, 5 SMS, 6 the invite screen. Any other number matches
					// no case and does nothing.
					switch (Integer.parseInt(type)) {
					case 1:
						share2(activityDetails.getActivityIntroduction(), activityDetails.getActivityTitle(), activityDetails.getActivityCover(), "http://www.service.example/app/appWap/pubActivityDetail.do?activityNo=" + activityDetails.getActivityNo(), SHARE_MEDIA.WEIXIN, shareListener);
						break;
					case 2:
						share2(activityDetails.getActivityIntroduction(), activityDetails.getActivityTitle(), activityDetails.getActivityCover(), "http://www.service.example/app/appWap/pubActivityDetail.do?activityNo=" + activityDetails.getActivityNo(), SHARE_MEDIA.WEIXIN_CIRCLE, shareListener);
						break;
					case 3:
						share2(activityDetails.getActivityIntroduction(), activityDetails.getActivityTitle(), activityDetails.getActivityCover(), "http://www.service.example/app/appWap/pubActivityDetail.do?activityNo=" + activityDetails.getActivityNo(), SHARE_MEDIA.QQ, shareListener);
						break;
					case 4:
						share2(activityDetails.getActivityIntroduction(), activityDetails.getActivityTitle(), activityDetails.getActivityCover(), "http://www.service.example/app/appWap/pubActivityDetail.do?activityNo=" + activityDetails.getActivityNo(), SHARE_MEDIA.SINA, shareListener);
						break;
					case 5:
						// The SMS body is the title with the public link attached directly after
						// it, and no recipient is set.
						sendSms("", activityDetails.getActivityTitle() + "http://www.service.example/app/appWap/pubActivityDetail.do?activityNo=" + activityDetails.getActivityNo());
						break;
					case 6:
						// The invite screen opens only for a logged-in user. Otherwise a toast is
						// shown and the login screen opens instead.
						if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
							Bundle bundle = new Bundle();
							bundle.putString("shareText", activityDetails.getActivityIntroduction());
							bundle.putString("shareTitle", activityDetails.getActivityTitle());
							bundle.putString("shareImagUrl", activityDetails.getActivityCover());
							bundle.putString("shareTargetUrl", "http://www.service.example/app/appWap/pubActivityDetail.do?activityNo=" + activityDetails.getActivityNo());
							ActivityNavigator.getInstance().startActivity(InviteFriendsActivity.class, bundle);
						} else {
							AppContext.getInstance().showToast("请先登录");
							ActivityNavigator.getInstance().startActivity(LoginActivity.class);
						}
						break;
					default:
						break;
					}
				}
			});
		}

		@JavascriptInterface
		public void toActDetials(final String activityNo) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The parameter shadows the field, so the outer instance is named explicitly.
					// shouldLoadUrl is set to true so that the 1012 reply loads the new activity's
					// page into the WebView.
					ActivityDetailActivity.this.activityNo = activityNo;
					shouldLoadUrl = true;
					loadActivityDetail();
				}
			});
		}
		
		@JavascriptInterface
		public void rewardActivity() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Tipping needs a login, and without one autoLogin is called. The popup is
					// built once and then reused, so the sponsor name and avatar stay as they were
					// read when it was first built.
					if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
						if (rewardPopup == null) {
							rewardPopup = new RewardAmountPopup(context);
						}
						rewardPopup.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
						rewardPopup.update();
					} else {
						autoLogin(ActivityDetailActivity.this);
					}
				}
			});
		}
		
		@JavascriptInterface
		public void joinActivity(String data) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
						// A member may not join an activity they published. The check compares the
						// logged-in member number with the activity owner's number and passes when
						// either side is missing.
						if (UserManager.getInstance().getUser() != null && !TextUtils.isEmpty(UserManager.getInstance().getUser().getMemberNo()) && UserManager.getInstance().getUser().getMemberNo().equals(activityDetails.getActivityMemberNo())) {
							AppContext.getInstance().showToast("不能参加自己发布的活动");
						} else {
							Bundle bundle = new Bundle();
							bundle.putSerializable("object", activityDetails);
							ActivityNavigator.getInstance().startActivity(ActivityJoinActivity.class, bundle);
						}
					} else {
						autoLogin(ActivityDetailActivity.this);
					}
				}
			});
		}
		
		@JavascriptInterface
		public void addJourney(String activityNo, String title, String startTime, String endTime) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(ActivityDetailActivity.this).setTitle("添加日程").setMessage("确定把活动添加到日程？").setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							addToCalendar();
						}
					}).setNegativeButton(R.string.dialog_cancel, null).create().show();
				}
			});
		}
	}

	/**
	 * Writes the activity as an event into the first calendar the provider returns, and then adds
	 * a one-day reminder. The loading indicator is shown for the whole operation and removed on
	 * both the success and the failure path.
	 */
	private void addToCalendar() { 
		showLoading();
		try {
			// 获取日历账户的id
			String calId = "";
			String calendarUriBase = null;
			String eventUriBase = null;
			Uri calendars;
			// Build.VERSION.SDK is the API level as a string. Level 8 and above use the
			// com.android.calendar authority, and older levels use the bare calendar authority.
			if(Integer.parseInt(Build.VERSION.SDK) >= 8 ){ 
				calendarUriBase = "content://com.android.calendar/calendars"; 
				eventUriBase = "content://com.android.calendar/events"; 
				} else { 
					calendarUriBase = "content://calendar/calendars"; 
					eventUriBase = "content://calendar/events";
				} 
			calendars = Uri.parse(calendarUriBase); 
			// Only the first calendar row is used. If there are no rows, calId stays empty and the
			// insert goes ahead with that value.
			Cursor l_cursor = getContentResolver().query(calendars, null, null, null, null);
			if (l_cursor.getCount() > 0) {
				l_cursor.moveToFirst();
				calId = l_cursor.getString(l_cursor.getColumnIndex("_id"));// 获取其中一个id
			}
			ContentValues event = new ContentValues();
			event.put("title", activityDetails.getActivityTitle());
			event.put("description", activityDetails.getActivityIntroduction());
			event.put("calendar_id", calId); 
			
			// The calendar provider reads dtstart and dtend as UTC milliseconds since the epoch,
			// so these longs must be in that unit.
			long startTime = activityDetails.getActivityStartTime();
			long endTime = activityDetails.getActivityEndTime();
			event.put("dtstart", startTime);
			event.put("dtend", endTime);
			event.put("hasAlarm", 1); 
			event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID().toString());
			Uri newEvent = getContentResolver().insert(Uri.parse(eventUriBase), event);
			// The provider returns the new event's URI, and its last path segment is the numeric
			// event id that the reminder row links to.
			long id = Long.parseLong(newEvent.getLastPathSegment());

			ContentValues values = new ContentValues();
			values.put("event_id", id);
			// 24 * 60 = 1440 minutes, so the alert fires one day before the event starts.
			values.put(CalendarContract.Reminders.MINUTES, 24 * 60);
			values.put("event_id", id);
			values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
			getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
			dismissLoading();
			AppContext.getInstance().showToast("添加日程成功");
		} catch (Exception e) {
			e.printStackTrace();
			dismissLoading();
			AppContext.getInstance().showToast("添加日程失败");
		}
	}

	/**
	 * Enables JavaScript so the H5 page can run and call JsBridge. It also routes link clicks and
	 * shows page alerts as native dialogs.
	 */
	private void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().getJavaScriptCanOpenWindowsAutomatically();
		webView.setScrollContainer(false);
		webView.addJavascriptInterface(new JsBridge(), "android");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Together with onPageStarted, this keeps the loading indicator up for every page
				// load, including loads started from inside the page.
				dismissLoading();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoading();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returns true every time, so the WebView never loads a URL by itself. tel: links
				// open the dialer, service-host links load in this WebView, and anything else goes
				// to an outside app; if no app can handle it, nothing happens.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					startActivity(intent);
				} else if (isServiceUrl(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});
		// 用对话框显示网页中的JS弹框
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder b2 = new AlertDialog.Builder(ActivityDetailActivity.this)
		        .setTitle("提示")
		        .setMessage(message)
		        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            result.confirm();
		            }
		         })
		        .setCancelable(false);
				b2.create().show();
				return true;
			}
		});
	}

	private boolean isServiceUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& "www.service.example".equalsIgnoreCase(uri.getHost());
	}

	/**
	 * Asks the server for the details of the current activityNo and sends the token2 token, not
	 * the getToken value that the other requests use. The reply arrives as request id 1012. The
	 * loading indicator is shown after the asynchronous post has been queued.
	 */
	private void loadActivityDetail() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken2());
		params.addQueryStringParameter("activityNo", activityNo);
		HttpHelper.getInstance().post("https://www.service.example/app/api/activityDetails/getActivityDetails", params, new HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				ActivityDetailActivity.this.response = response;
				handler.sendEmptyMessage(1012);
			}
		});
		showLoading();
	}

	/**
	 * Lets the user type a tip amount. The confirm button checks the amount, stores it in
	 * rewardAmount and hands over to PayTypePopup.
	 */
	public class RewardAmountPopup extends PopupWindow {
		public RewardAmountPopup(Context mContext) {
			final View root = View.inflate(mContext, R.layout.view_reward_num_activity, null);
			ImageView ivBackground = (ImageView) root.findViewById(R.id.reward_bg);
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.reward_bg, ivBackground);
			ivBackground.setAdjustViewBounds(true);
			// 设置动画效果
			root.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(root);

			Button btn_reward = (Button) root.findViewById(R.id.btn_reward);
			TextView tv_cancel = (TextView) root.findViewById(R.id.tv_cancel);
			TextView tv_name = (TextView) root.findViewById(R.id.tv_name);
			ImageView iv_image = (ImageView) root.findViewById(R.id.iv_image);
			tv_name.setText(activityDetails.getSponsor());
			// orgMember comes from the last detail reply. The default photo is shown until the
			// avatar has loaded, or if it fails to load.
			ImageLoader.getInstance().display(iv_image, orgMember.getHeadPath(), R.drawable.default_member_photo);
			final EditText et_money = (EditText) root.findViewById(R.id.et_money);
			
			// Limits the text to a money format: at most two decimals, no leading zero before
			// other digits, and a lone dot becomes "0.". Each setText calls this listener again
			// with the corrected text, and that text then passes all the checks.
			et_money.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// 限制最多两位小数，并去掉输入框前导的非法的0和.
					if(s.toString().contains(".")){
						// Example: "12.345" has length 6 and the dot at index 2, so 6-1-2 = 3 > 2
						// and the text is cut to index 5, giving "12.34".
						if(s.length()-1-s.toString().indexOf(".") > 2){
							s = s.toString().subSequence(0,s.toString().indexOf(".")+3);
							et_money.setText(s);
							et_money.setSelection(s.length());
						}
					}
					if(s.toString().trim().substring(0).equals(".")){
						s = "0"+s;
						et_money.setText(s);
						et_money.setSelection(2);
					}
					// Example: "05" starts with 0 and its second character is not a dot, so it
					// becomes "0". "0.5" is kept.
					if(s.toString().startsWith("0")
							&&s.toString().trim().length()>1){
						if(!s.toString().substring(1,2).equals(".")){
							et_money.setText(s.subSequence(0, 1));
							et_money.setSelection(1);
							return;
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			btn_reward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Empty input is rejected before the BigDecimal parse. Zero and negative
					// values are rejected after it, so only positive amounts reach the next step.
					String AmountString = et_money.getText().toString().trim();
					if (AmountString.isEmpty()) {
						AppContext.getInstance().showToast("请输入打赏金额");
						return;
					}
					rewardAmount = new BigDecimal(AmountString.equals("") ? "0" : AmountString);
					if (rewardAmount.compareTo(new BigDecimal(0)) <= 0) {
						AppContext.getInstance().showToast("打赏金额必须大于0");
						return;
					}
					// The amount popup is closed before the pay-type popup is shown over the same
					// area, anchored to rewardImage.
					RewardAmountPopup.this.dismiss();
					if (payPopup == null) {
						payPopup = new PayTypePopup(context);
					}
					payPopup.showAtLocation(rewardImage, Gravity.BOTTOM, 0, 0);
					payPopup.update();
				}
			});

			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RewardAmountPopup.this.dismiss();
				}
			});
		}
	}

	/**
	 * Three rows act as a radio group and write payType. The pay button does not pay straight
	 * away: it first asks the server for a tip order in submitReward.
	 */
	public class PayTypePopup extends PopupWindow {
		public PayTypePopup(Context mContext) {
			// 加载布局文件
			final View root = View.inflate(mContext, R.layout.view_reward_activity, null);
			// 设置动画效果
			root.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			/**
			 * 设置为true之后，返回键，menu键事件交由popupwindow处理
			 */
			setFocusable(true);
			// 设置是否可以外部触摸
			setOutsideTouchable(true);
			setContentView(root);

			final ImageView radio_1 = (ImageView) root.findViewById(R.id.radio_1);
			final ImageView radio_2 = (ImageView) root.findViewById(R.id.radio_2);
			final ImageView radio_3 = (ImageView) root.findViewById(R.id.radio_3);
			LinearLayout ll_1 = (LinearLayout) root.findViewById(R.id.ll_1);
			LinearLayout ll_2 = (LinearLayout) root.findViewById(R.id.ll_2);
			LinearLayout ll_3 = (LinearLayout) root.findViewById(R.id.ll_3);
			Button btn_pay = (Button) root.findViewById(R.id.btn_pay);
			
			ll_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payType = 1;
					radio_1.setImageResource(R.drawable.icon_check_on);
					radio_2.setImageResource(R.drawable.icon_check);
					radio_3.setImageResource(R.drawable.icon_check);
				}
			});
			ll_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payType = 2;
					radio_1.setImageResource(R.drawable.icon_check);
					radio_2.setImageResource(R.drawable.icon_check_on);
					radio_3.setImageResource(R.drawable.icon_check);
				}
			});
			ll_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payType = 3;
					radio_1.setImageResource(R.drawable.icon_check);
					radio_2.setImageResource(R.drawable.icon_check);
					radio_3.setImageResource(R.drawable.icon_check_on);
				}
			});
			btn_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chosen payType is read only later in doPay, after the 1060 reply has
					// created the order, so the choice must stay unchanged until then.
					submitReward();
					PayTypePopup.this.dismiss();
				}
			});
		}
	}

	/**
	 * Creates a tip order for the organiser, sending the amount in cents. Its 1060 reply holds the
	 * Reward that all three payment paths use.
	 */
	private void submitReward() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("receiveMemberNo", activityDetails.getOrgMember().getMemberNo());
		// Converts the amount to cents as text: 12.34 × 100 = "1234.00", which becomes "1234"; 0.5
		// × 100 = "50.0", which becomes "50"; and 5 × 100 = "500", which stays as it is.
		params.addQueryStringParameter("rewardAmt", rewardAmount.multiply(new BigDecimal(100)).toString().replace(".00", "").replace(".0", ""));
		params.addQueryStringParameter("rewardTypeNo", activityDetails.getActivityNo());
		HttpHelper.getInstance().post("https://www.service.example/app/api/reward/makeReward", params, new HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				ActivityDetailActivity.this.response = response;
				handler.sendEmptyMessage(1060);
			}
		});
		showLoadingMessage("");
	}

	/**
	 * Called only from the 1060 handler once a tip order exists. The message shown here stays
	 * until the chosen path's reply or payment result dismisses it.
	 */
	private void doPay() {
		showLoadingMessage("正在支付…");
		switch (payType) {
		case 1:
			payWithBalance();
			break;
		case 2:
			requestWeixinParams();
			break;
		case 3:
			payWithAlipay();
			break;
		default:
			break;
		}
	}

	/**
	 * Pays the existing order from the user's balance. The 1061 reply calls onRewardPaid on
	 * success.
	 */
	private void payWithBalance() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("rewardNo", reward.getRewardNo());
		HttpHelper.getInstance().post("https://www.service.example/app/api/reward/yuEPay", params, new HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				ActivityDetailActivity.this.response = response;
				handler.sendEmptyMessage(1061);
			}
		});
		showLoading();
	}

	/**
	 * Builds the Alipay order string from the tip number and amount, with the server's notify URL,
	 * and signs it. Only the signature is URL-encoded before it is joined with the order text and
	 * the sign type.
	 */
	private void payWithAlipay() {
		Log.i("支付宝", "===begin===");
		// 订单
		String orderInfo = PaySigner.buildOrderInfo("我要玩在线打赏支付" + reward.getRewardNo(), "我要玩在线打赏支付" + reward.getRewardNo(), reward.getRewardAmt().toString(), reward.getRewardNo(), "http://www.service.example/app/api/zhifubaopay/reward/notifyCallBack");
		// 对订单信息签名
		String sign = PaySigner.sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			dismissLoading();
			e.printStackTrace();
		}
		Log.i("sign", sign);

		Log.i("支付宝", "===begin2===");
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + PaySigner.getSignType();
		Log.i("payInfo", payInfo);
		// PayTask.pay waits until the Alipay flow ends, so it runs on a new thread. The result
		// string comes back to the main thread through payHandler with what = 1.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(ActivityDetailActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				payHandler.sendMessage(msg);
				Log.i("支付宝", "===begin3===");
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Asks the server for the signed Weixin payment fields for this tip order. The 1062 reply
	 * passes them to startWeixinPay.
	 */
	private void requestWeixinParams() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("rewardNo", reward.getRewardNo());
		HttpHelper.getInstance().post("https://www.service.example/app/api/reward/weixinParam", params, new HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				ActivityDetailActivity.this.response = response;
				handler.sendEmptyMessage(1062);
			}
		});
	}

	/**
	 * Copies the server's fields into a PayReq and hands it to the Weixin app. The result does not
	 * come back here: onResume reads it from AppConstants after Weixin returns, and
	 * waitingWeixinPay marks that this read is due.
	 */
	private void startWeixinPay(WeixinPayParams params) {
		Log.i("==weixin_pay==", params.toString());
		wxApi = WXAPIFactory.createWXAPI(ActivityDetailActivity.this, "YOUR_WEIXIN_APP_ID");
		int wxSdkVersion = wxApi.getWXAppSupportAPI();
		// 微信版本过低时不支持支付
		if (wxSdkVersion < 570425345) {
			AppContext.getInstance().showToast("请安装或升级微信版本！");
		} else {
			showLoadingMessage("正在支付…");
			PayReq req = new PayReq();
			req.appId = params.getAppId();
			req.partnerId = params.getPartnerId();
			req.prepayId = params.getPrepayId();
			req.nonceStr = params.getNonceStr();
			req.timeStamp = params.getTimeStamp();
			req.packageValue = "Sign=WXPay";
			req.sign = params.getSign();
			waitingWeixinPay = true;
			wxApi.sendReq(req);
		}
	}

	/**
	 * Asks the server for the payment detail of the current order. A success reply (1063) calls
	 * onRewardPaid. It is called from onResume for Weixin and from a worker thread for Alipay.
	 */
	private void checkPayStatus() {
		Log.i("支付成功", "===checkPayStatus===");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("rewardNo", reward.getRewardNo());
		HttpHelper.getInstance().post("https://www.service.example/app/api/reward/payDetail", params, new HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				ActivityDetailActivity.this.response = response;
				handler.sendEmptyMessage(1063);
			}
		});
		showLoading();
	}
	
	/**
	 * Reloads the detail data with shouldLoadUrl set to false, so the tip totals in
	 * activityDetails are refreshed but the page currently shown is not reloaded.
	 */
	private void onRewardPaid() {
		AppContext.getInstance().showToast("打赏成功");
		shouldLoadUrl = false;
		loadActivityDetail();
	}

	/**
	 * Built while the activity is constructed on the main thread, so its messages are handled
	 * there. It reads only Alipay results, and only a "9000" status goes on to the server-side
	 * check.
	 */
	Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.i("支付宝", "===begin4===");
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					// 支付成功后，向服务器查询支付状态
					Log.i("支付宝", "===begin5===");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								checkPayStatus();
							} catch (Exception e) {
								dismissLoading();
								e.printStackTrace();
							}                   
						}
					}).start();
				} else {
					Log.i("支付宝", "===begin6===");
					// 判断resultStatus 为非"9000"则代表可能支付失败
					if (TextUtils.equals(resultStatus, "8000")) {
						dismissLoading();
						AppContext.getInstance().showToast("支付结果确认中");
					} else {
						dismissLoading();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Central dispatcher for all HTTP replies, keyed by the ids posted from the callbacks. Code 1
	 * means success, code 2 triggers autoLogin, and any other code shows the server message. The
	 * loading indicator is always dismissed first, and a parse error is shown as a toast.
	 */
	@SuppressLint("UseValueOf")
	@Override
	protected void handleMessage(int requestId) {
		try {
			dismissLoading();
			 switch (requestId) {
			 case 1012:
				if (response.getCode() == 1) {
					// Refreshes every cached piece that depends on the detail reply (details,
					// organiser, collect flag) before it decides whether to load the page.
					activityDetails = GsonHelper.getGson().fromJson(response.getData().toString(), ActivityDetailsDTO.class);
					orgMember = activityDetails.getOrgMember();
					collected = activityDetails.getIsCollect() == 1;
					String currentUserNo = UserManager.getInstance().getUser().getMemberNo();
					
					// With no member number, the page loads anonymously only if no login mobile
					// number is stored; otherwise autoLogin runs and the page is not loaded.
					if (TextUtils.isEmpty(currentUserNo)) {
						ActivityNavigator.getInstance().reloadPreferences();
						if (ActivityNavigator.getInstance().getPreferences().getString("login_mobileNo", null) == null) {
							if (shouldLoadUrl) {
								// Example: activity "A1" with no member gives
								// ...H5APPActivityDetails?activityNo=A1&memberNo= followed by
								// nothing.
								String webAppAddress = String.format("http://www.service.example/app/weixin/homePage/H5APPActivityDetails?activityNo=%s&memberNo=%s", activityDetails.getActivityNo(), "");
								webView.loadUrl(webAppAddress);
							}
						} else {
							autoLogin(this);
						}
						return;
					}
					
					if (shouldLoadUrl) {
						String webAppAddress = String.format("http://www.service.example/app/weixin/homePage/H5APPActivityDetails?activityNo=%s&memberNo=%s", activityDetails.getActivityNo(), currentUserNo);
						webView.loadUrl(webAppAddress);
					}
					
				} else if (response.getCode() == 2) {
					ActivityNavigator.getInstance().reloadPreferences();
					if (ActivityNavigator.getInstance().getPreferences().getString("login_mobileNo", null) == null) {
						if (shouldLoadUrl) {
							String webAppAddress = String.format("http://www.service.example/app/weixin/homePage/H5APPActivityDetails?activityNo=%s&memberNo=%s", activityNo, "");
							webView.loadUrl(webAppAddress);
						}
					} else {
						autoLogin(this);
					}
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			// The local flag, the cached DTO and the heart icon are updated only after the server
			// confirms, so a failed request leaves all three as they were.
			case 1015:
				if (response.getCode() == 1) {
					AppContext.getInstance().showToast("添加收藏成功");
					collected = true;
					activityDetails.setIsCollect(1);
					collectImage.setImageResource(R.drawable.icon_love_on);
				} else if (response.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			case 1016:
				if (response.getCode() == 1) {
					AppContext.getInstance().showToast("取消收藏成功");
					collected = false;
					activityDetails.setIsCollect(0);
					collectImage.setImageResource(R.drawable.icon_love2);
				} else if (response.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			case 1017:
				if (listResponse.getCode() == 1) {
					JSONObject jsonObject = new JSONObject(listResponse.getData());
					List<ActivityListModeDetailDTO> activityResports = GsonHelper.getGson().fromJson(jsonObject.getJSONArray("rows").toString(), new TypeToken<List<ActivityListModeDetailDTO>>() {}.getType());
					activityList.clear();
					activityList.addAll(activityResports);
					activityAdapter.notifyDataSetChanged();
				} else if (listResponse.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(listResponse.getMessage());
				}
				break;
			case 1064:
				if (commentResponse.getCode() == 1) {
					JSONObject jsonObject = new JSONObject(commentResponse.getData());
					List<CommentDTO> activityComments = GsonHelper.getGson().fromJson(jsonObject.getJSONArray("rows").toString(), new TypeToken<List<CommentDTO>>() {}.getType());
					commentList.clear();
					commentList.addAll(activityComments);
					commentAdapter.notifyDataSetChanged();
				} else if (listResponse.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(listResponse.getMessage());
				}
				break;
			// The server's pre-amount is checked again. If its whole-number part is zero, the
			// order is not paid.
			case 1060:
				if (response.getCode() == 1) {
					reward = GsonHelper.getGson().fromJson(response.getData().toString(), Reward.class);
					Log.i("============", reward.toString());
					if (reward.getPreRewardAmt().longValue() == 0L) {
						AppContext.getInstance().showToast("打赏金额不能为0");
					} else {
						doPay();
					}
				} else if (response.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			case 1061:
	            if (response.getCode() == 1) {
	            	onRewardPaid();
				} else if (response.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			case 1062:
				if (response.getCode() == 1) {
					WeixinPayParams params = GsonHelper.getGson().fromJson(response.getData().toString(), WeixinPayParams.class);
					startWeixinPay(params);
				} else if (response.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			case 1063:
	            if (response.getCode() == 1) {
	            	onRewardPaid();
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

	// 从网络加载Html中的图片
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		// Fetches an HTML image by opening the URL stream and waiting on it. Any exception returns
		// null, so the HTML shows no image for that source.
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(source);
				drawable = Drawable.createFromStream(url.openStream(), "");
			} catch (Exception e) {
				return drawable;
			}
			drawable.setBounds(0, 0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	/**
	 * One handler for all the annotated views. It uses a fresh Bundle on every click, so extras
	 * never carry over from an earlier click.
	 */
	@OnClick({ R.id.my_img,R.id.iv_left, R.id.iv_right, R.id.iv_add_rili, R.id.iv_phone,R.id.iv_qq, R.id.iv_weixin, R.id.ctv_phone,  R.id.ll_join, R.id.iv_c_more, R.id.ll_reward,
		R.id.ll_weixin, R.id.ll_pengyouquan, R.id.ll_qq, R.id.ll_xinlang, R.id.ll_duanxin, R.id.tv_share_more, R.id.iv_reward,R.id.tv_look_more,R.id.sign_up,})
	public void selectOnClick(View view) {
		Bundle bundle = new Bundle();
		switch (view.getId()) {
		case R.id.my_img:
			bundle.putSerializable("memberNo", orgMember.getMemberNo());
			ActivityNavigator.getInstance().startActivity(MyActivity.class, bundle);
			break;
		case R.id.iv_left:
			// Closes this screen through the shared activity stack rather than by calling finish()
			// directly.
			ActivityStack.getInstance().finishActivity(ActivityDetailActivity.class);
			break;
		case R.id.iv_right:
			// Sends add or cancel depending on the current collected flag. The reply (1015 or
			// 1016) updates the flag, so it stays unchanged until the server answers.
			if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
				if (collected) {
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
					params.addQueryStringParameter("collectTypeNo", activityNo);
					params.addQueryStringParameter("type", CollectType.user2Activity.toString());
					HttpHelper.getInstance().post("https://www.service.example/app/api/collect/cancelCollect", params, new HttpCallback() {
						@Override
						public void onResponse(HttpResponse response) {
							ActivityDetailActivity.this.response = response;
							handler.sendEmptyMessage(1016);
						}
					});
				} else {
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
					params.addQueryStringParameter("collectTypeNo", activityNo);
					params.addQueryStringParameter("type", CollectType.user2Activity.toString());
					HttpHelper.getInstance().post("https://www.service.example/app/api/collect/addCollect", params, new HttpCallback() {
						@Override
						public void onResponse(HttpResponse response) {
							ActivityDetailActivity.this.response = response;
							handler.sendEmptyMessage(1015);
						}
					});
				}
				showLoading();
			} else {
				AppContext.getInstance().showToast("请先登录");
				ActivityNavigator.getInstance().startActivity(LoginActivity.class);
			}
			break;
		case R.id.iv_add_rili:
			addToCalendar();
			break;
		case R.id.iv_phone:
			callPhone(activityDetails.getActivityMobile(), context);
			break;
		case R.id.iv_qq:
			phoneLayout.setVisibility(View.GONE);
			// Among the phone, QQ and Weixin panels, at most one is visible at a time: the tapped
			// one toggles and the others are hidden.
			qqLayout.setVisibility(qqLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			weixinLayout.setVisibility(View.GONE);
			break;
		case R.id.iv_weixin:
			phoneLayout.setVisibility(View.GONE);
			qqLayout.setVisibility(View.GONE);
			weixinLayout.setVisibility(weixinLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.ctv_phone:
			callPhone(activityDetails.getActivityMobile(), context);
			break;
		case R.id.ll_join:
			bundle.putSerializable("activityNo", activityNo);
			if ((activityDetails.getApplyedMember() != null) && (activityDetails.getApplyedMember().getRows() != null)) {
				bundle.putParcelableArrayList("applyedMember", (ArrayList) activityDetails.getApplyedMember().getRows());
			}
			bundle.putSerializable("applyedNum", "" + activityDetails.getPreApplyedNum());
			ActivityNavigator.getInstance().startActivity(ActivityJoinMembersActivity.class, bundle);
			break;
		case R.id.iv_c_more:
			// The popup shows itself from its constructor, so it does not need to be kept in a
			// field.
			new WebTipPopup(context, moreImage);
			break;
		case R.id.ll_weixin:
			share2(activityDetails.getActivityIntroduction(), activityDetails.getActivityTitle(), activityDetails.getActivityCover(), "http://www.service.example/app/appWap/pubActivityDetail.do?activityNo=" + activityDetails.getActivityNo(), SHARE_MEDIA.WEIXIN, shareListener);
			break;
		case R.id.ll_pengyouquan:
			share2(activityDetails.getActivityIntroduction(), activityDetails.getActivityTitle(), activityDetails.getActivityCover(), "http://www.service.example/app/appWap/pubActivityDetail.do?activityNo=" + activityDetails.getActivityNo(), SHARE_MEDIA.WEIXIN_CIRCLE, shareListener);
			break;
		case R.id.ll_qq:
			share2(activityDetails.getActivityIntroduction(), activityDetails.getActivityTitle(), activityDetails.getActivityCover(), "http://www.service.example/app/appWap/pubActivityDetail.do?activityNo=" + activityDetails.getActivityNo(), SHARE_MEDIA.QQ, shareListener);
			break;
		case R.id.ll_xinlang:
			share2(activityDetails.getActivityIntroduction(), activityDetails.getActivityTitle(), activityDetails.getActivityCover(), "http://www.service.example/app/appWap/pubActivityDetail.do?activityNo=" + activityDetails.getActivityNo(), SHARE_MEDIA.SINA, shareListener);
			break;
		case R.id.ll_duanxin:
			sendSms("", activityDetails.getActivityTitle() + "http://www.service.example/app/appWap/pubActivityDetail.do?activityNo=" + activityDetails.getActivityNo());
			break;
		case R.id.tv_share_more:
			if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
				bundle.putString("shareText", activityDetails.getActivityIntroduction());
				bundle.putString("shareTitle", activityDetails.getActivityTitle());
				bundle.putString("shareImagUrl", activityDetails.getActivityCover());
				bundle.putString("shareTargetUrl", "http://www.service.example/app/appWap/pubActivityDetail.do?activityNo=" + activityDetails.getActivityNo());
				ActivityNavigator.getInstance().startActivity(InviteFriendsActivity.class, bundle);
			} else {
				AppContext.getInstance().showToast("请先登录");
				ActivityNavigator.getInstance().startActivity(LoginActivity.class);
			}
			break;
		case R.id.iv_reward:
			// Opens the shared amount popup directly, with no login check, anchored to
			// rewardImage.
			if (rewardPopup == null) {
				rewardPopup = new RewardAmountPopup(context);
			}
			rewardPopup.showAtLocation(rewardImage, Gravity.BOTTOM, 0, 0);
			rewardPopup.update();
			break;
		case R.id.ll_reward:
			bundle.putSerializable("activityNo", activityNo);
			bundle.putSerializable("rewardNum", "" + activityDetails.getPreRewardNum());
			ActivityNavigator.getInstance().startActivity(ActivityRewardMemberActivity.class, bundle);
			break;
		case R.id.tv_look_more:
			bundle.putSerializable("activityNo", activityNo);
			ActivityNavigator.getInstance().startActivity(MessageCommentDetailActivity.class, bundle);
			break;
		case R.id.sign_up:
			if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
				// Unlike the bridge's joinActivity, this assumes a logged-in user has a member
				// number.
				if (UserManager.getInstance().getUser().getMemberNo().equals(activityDetails.getActivityMemberNo())) {
					AppContext.getInstance().showToast("不能参加自己发布的活动");
					return;
				}
				bundle.putSerializable("object", activityDetails);
				ActivityNavigator.getInstance().startActivity(ActivityJoinActivity.class, bundle);
			} else {
				AppContext.getInstance().showToast("请先登录");
				ActivityNavigator.getInstance().startActivity(LoginActivity.class);
			}
			break;
		}
	}

	/**
	 * Before going back in the WebView, the previous history entry's URL is read. If it holds an
	 * activity number, that number becomes activityNo and only the data is reloaded. Otherwise the
	 * screen closes.
	 */
	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			Log.d("ActivityDetailActivity", "before go back: --> " + webView.getOriginalUrl());
			WebBackForwardList history = webView.copyBackForwardList();
			// canGoBack() was checked first, so the current index is at least 1 and index minus
			// one is a valid history entry.
			String currentOriginalUrl = history.getItemAtIndex(history.getCurrentIndex() - 1).getOriginalUrl();
			webView.goBack();
			Log.d("ActivityDetailActivity", "CurrentUrl: --> " + currentOriginalUrl);
			if (!TextUtils.isEmpty(currentOriginalUrl) && currentOriginalUrl.contains("activityNo")) {
				// Example: ...?activityNo=A7&memberNo=M1 is cut to "activityNo=A7&memberNo=M1",
				// split into "activityNo=A7", and gives "A7". The page is already shown by goBack,
				// so shouldLoadUrl is false.
				String[] array = currentOriginalUrl.substring(currentOriginalUrl.indexOf("activityNo=")).split("&");
				activityNo = array[0].substring(array[0].indexOf("=") + 1);
				shouldLoadUrl = false;
				loadActivityDetail();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any popup that is still showing, so that no popup window stays attached after
		// this activity is destroyed.
		if (rewardPopup != null && rewardPopup.isShowing()) {
			rewardPopup.dismiss();
		}
		if (payPopup != null && payPopup.isShowing()) {
			payPopup.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从微信支付返回后处理支付结果
		if (waitingWeixinPay) {
			dismissLoading();
			waitingWeixinPay = false;
			Log.i("Constants.WEIXINERRCODE", ":" + AppConstants.weixinErrCode);
			Log.i("Constants.WEIXINMESS", ":" + AppConstants.weixinMessage);
			if (AppConstants.weixinErrCode == 0) {
				checkPayStatus();
			} else if (AppConstants.weixinMessage != null && !"".equals(AppConstants.weixinMessage)) {
				AppContext.getInstance().showToast(AppConstants.weixinMessage);
			}
			AppConstants.weixinMessage = "";
			AppConstants.weixinErrCode = 999;
		}
	}

	/**
	 * Shows the activity's extra info page in its own WebView, which is filled in and displayed as
	 * soon as the popup is built. Every link loads inside it, and this WebView has no bridge
	 * attached.
	 */
	public class WebTipPopup extends PopupWindow {

		@SuppressLint("SetJavaScriptEnabled")
		public WebTipPopup(Context mContext, View phoneParent) {

			// 加载布局文件
			final View root = View.inflate(mContext, R.layout.webview_tip, null);
			// 设置动画效果
			root.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));

			// 设置宽和高
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// 设置弹出窗口特征
			// 设置一个透明的背景

			setBackgroundDrawable(new BitmapDrawable());
			/**
			 * 设置为true之后，返回键，menu键事件交由popupwindow处理
			 */
			setFocusable(true);
			// 设置是否可以外部触摸
			setOutsideTouchable(true);

			setContentView(root);
			showAtLocation(phoneParent, Gravity.BOTTOM, 0, 0);
			update();
			WebView webView = (WebView) root.findViewById(R.id.webview2);
			ImageView cancel = (ImageView) root.findViewById(R.id.iv_c_more2);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setAllowFileAccess(true);
			webView.setScrollContainer(false);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			webView.loadUrl("http://www.service.example/app/appWap/getActivityP.do?activityNo=" + activityNo);

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					WebTipPopup.this.dismiss();
				}
			});
		}
	}
}
