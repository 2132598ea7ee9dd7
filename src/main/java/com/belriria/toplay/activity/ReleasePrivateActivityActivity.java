/*
 * Collects a title, start time, address and description for an activity. It then either posts them
 * to the server as a private activity and offers a share link, or passes the same values to
 * WebActivity in a Bundle. The address comes from saved preferences, a search dialog, or a map
 * screen whose result string is parsed in onActivityResult, and each of these paths also fills
 * latitude, longitude and city. validateAndSubmit reads the form, and dispatchActivity splits the
 * time and copies the values into the share fields. After the HTTP callback stores the shared
 * response and posts message 1007, handleMessage reads it.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.util.DateTimePickerDialog;
import com.belriria.toplay.widget.SearchAddressDialog;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.toast.AppContext;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.lbssearch.object.result.SuggestionResultObject;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 发布私人活动页面
 */
@ContentView(R.layout.activity_release_private_activity)
public class ReleasePrivateActivityActivity extends BaseActivity
{
	@ViewInject(R.id.et_title)
	private EditText titleEdit;
	@ViewInject(R.id.tv_time)
	private TextView timeText;
	@ViewInject(R.id.et_more)
	private EditText introEdit;
	@ViewInject(R.id.tv_address)
	private EditText addressEdit;

	private SearchAddressDialog addressPopup;

	private String title; // 活动标题
	private String startTime; // 活动时间
	private String address = ""; // 活动位置
	private String introduction; // 活动介绍

	private String latitude; // 纬度
	private String longitude; // 经度
	private String city; // 城市

	private String dateTime;
	private boolean isPrivate; // 是否是私人活动

	/**
	 * These are copies of the submitted values, taken in dispatchActivity, so that handleMessage
	 * can still build the share link after the asynchronous request returns.
	 */
	private String shareTitle;
	private String shareYear;
	private String shareMonth;
	private String shareDay;
	private String shareHour;
	private String shareMinute;
	private String shareAddress;
	private String shareIntroduction;
	/**
	 * handleMessage fills the nine %s slots in order with title, introduction, year, month, day,
	 * hour, minute, address and the publisher's nickname, each passed through Uri.encode so spaces
	 * and non-ASCII text survive in the query string.
	 */
	private String shareUrlTemplate = "http://www.app-server.example/woyaowan/static/CV/invFestival1.html?isModel=0&title=%s&detail=%s&year=%s&Month=%s&sky=%s&hour=%s&min=%s&site=%s&publisher=%s";


	private String selectResult = "";

	@Override
	protected void handleMessage(int what)
	{
		try
		{
			// Runs first, so the spinner from showLoading is removed even for message codes the
			// switch does not handle.
			dismissLoading();
			switch (what)
			{
				case 1007:
					// The response field was set by the callback in addPrivateActivity just before
					// message 1007 was sent, so it holds this request's reply. Code 1 leads to
					// sharing, 2 hands over to autoLogin, and any other code shows the server's
					// message.
					if (response.getCode() == 1)
					{

						String shareUrl = String.format(shareUrlTemplate,Uri.encode(shareTitle),Uri.encode(shareIntroduction),Uri.encode(shareYear),Uri.encode(shareMonth),Uri.encode(shareDay),Uri.encode(shareHour),Uri.encode(shareMinute),Uri.encode(shareAddress),Uri.encode(UserManager.getInstance().getUser().getNickname()));
						share2(shareIntroduction,shareTitle, "http://www.app-server.example/woyaowan/images/ic_launcher-web.png", shareUrl,SHARE_MEDIA.WEIXIN, new UMShareListener()
						{
							@Override
							public void onResult(SHARE_MEDIA share_media)
							{
								Toast.makeText(ReleasePrivateActivityActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onError(SHARE_MEDIA share_media, Throwable throwable)
							{

							}

							@Override
							public void onCancel(SHARE_MEDIA share_media)
							{

							}
						});
					}
					else if (response.getCode() == 2)
					{
						autoLogin(this);
					}
					else
					{
						AppContext.getInstance().showToast(response.getMessage());
					}
					break;

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}

	@Override
	protected void initViews()
	{
		setTheme(R.style.ActionSheetStyleiOS7);
		initBackButton();
		setTitleText("私人活动");
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void initData()
	{
		// 获取当前时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Current time as yyyy-MM-dd HH:mm. selectOnClick overwrites it with the time field's text
		// before opening the picker.
		dateTime = sdf.format(new Date());

		// A saved address is used only when it is non-empty. Coordinates and city come from the
		// same preferences, with empty defaults.
		if (!ActivityNavigator.getInstance().getPreferences().getString("myAddress", "").isEmpty())
		{
			address = ActivityNavigator.getInstance().getPreferences().getString("myAddress", "");
			addressEdit.setText(address);
			longitude = ActivityNavigator.getInstance().getPreferences().getString("myLongitude", "");
			latitude = ActivityNavigator.getInstance().getPreferences().getString("myLatitude", "");
			city = ActivityNavigator.getInstance().getPreferences().getString("myCity", "");
		}

		// The listeners are attached after the prefill, so setting the saved address does not fire
		// the watcher. With no saved address the field stays empty and the search dialog opens on
		// first focus.
		addressEdit.addTextChangedListener(addressTextWatcher);
		addressEdit.setOnFocusChangeListener(addressFocusListener);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// Request code 100 is the map picker started in selectOnClick. Only resultCode 200 is
			// parsed; other results leave every field unchanged.
			case 100:
				if (resultCode == 200)
				{
					try
					{
						selectResult = data.getStringExtra("result_str");
						Log.i("result_str", selectResult);
						// result_str is a sentence of labelled segments: the place name follows
						// the first marker, its location the second, then the coordinates and the
						// city. For place "Park" at location "Main St" the address becomes
						// "Park(Main St)". The my-location label keeps only the location text.
						String[] afterChoice = selectResult.split(",刚选择了");
						String[] placeAndRest = afterChoice[1].split(",它位于");
						String[] locationAndRest = placeAndRest[1].split(",它的经纬度是");

						address = placeAndRest[0];
						if (address.equals("我的位置"))
						{
							address = locationAndRest[0];
						}
						else
						{
							address = address + "(" + locationAndRest[0] + ")";
						}

						// Coordinates are cut again using the marker with a trailing full-width
						// colon. The text "31.2,121.4" after it gives latitude "31.2" and
						// longitude "121.4".
						String[] afterPointLabel = selectResult.split(",它的经纬度是：");
						String[] pointAndCity = afterPointLabel[1].split(",所属城市为:");
						String[] point = pointAndCity[0].split(",");
						latitude = point[0];
						longitude = point[1];
						city = pointAndCity[1];
						// Drops the city's last character, so a three-character name keeps two.
						city = city.substring(0, city.length() - 1);
						addressEdit.setText(address);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						AppContext.getInstance().showToast("发生未知异常，请重新选择位置");
					}
				}
				break;
		}
	}

	/**
	 * 判断输入并提交
	 */
	private void validateAndSubmit(boolean isPrivate)
	{
		// 先隐藏键盘
		hideSoftInput();

		// Stored for dispatchActivity, which uses it to choose between the server post and the web
		// page.
		this.isPrivate = isPrivate;
		title = titleEdit.getText().toString();
		startTime = timeText.getText().toString();
		introduction = introEdit.getText().toString();
		// The address is re-read from the field, so text typed by hand replaces whatever a picker
		// stored. Latitude, longitude and city keep the picker's values.
		address = addressEdit.getText().toString();



		// Checks run in form order, and only the first empty field is reported. Values are not
		// trimmed, so whitespace-only input passes.
		if (title.isEmpty())
		{
			AppContext.getInstance().showToast("请输入活动标题");
		}
		else if (startTime.isEmpty())
		{
			AppContext.getInstance().showToast("请选择活动时间");
		}
		else if (address.isEmpty())
		{
			AppContext.getInstance().showToast("请选择活动位置");
		}
		else if (introduction.isEmpty())
		{
			AppContext.getInstance().showToast("请输入活动信息");
		}
		else
		{
			dispatchActivity();
		}
	}

	/**
	 * 处理活动数据
	 */
	private void dispatchActivity()
	{
		// startTime must have the shape yyyy-MM-dd HH:mm. The part before the space splits on "-"
		// into year, month and day, and the rest splits on ":" into hour and minute, so "18:30"
		// gives hour "18" and min "30". Any other shape throws an index error here.
		String[] array = startTime.split(" ");

		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("year", array[0].split("-")[0]);
		bundle.putString("month", array[0].split("-")[1]);
		bundle.putString("day", array[0].split("-")[2]);
		bundle.putString("hour", array[1].split(":")[0]);
		bundle.putString("min", array[1].split(":")[1]);
		bundle.putString("address", address);
		bundle.putString("introduction", introduction);
		bundle.putString("startTime", startTime);
		bundle.putString("lat", longitude);
		bundle.putString("lng", latitude);

		// Reading back from the bundle fills the share fields that handleMessage uses later. On
		// the web-page path they are set, but no request follows.
		shareTitle = bundle.getString("title");
		shareYear = bundle.getString("year");
		shareMonth = bundle.getString("month");
		shareDay = bundle.getString("day");
		shareHour = bundle.getString("hour");
		shareMinute = bundle.getString("min");
		shareAddress = bundle.getString("address");
		shareIntroduction = bundle.getString("introduction");

		if (isPrivate)
		{
			// 私人活动
			addPrivateActivity();
		}
		else
		{
			// 跳转到网页页面
			ActivityNavigator.getInstance().startActivity(WebActivity.class, bundle);
		}
	}

	/**
	 * 创建私人活动
	 */
	private void addPrivateActivity()
	{
		// All values go as query-string parameters together with the user's token. The response
		// field and message 1007 connect the callback to handleMessage.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("activityTitle", title);
		params.addQueryStringParameter("activityStartTime", startTime);
		params.addQueryStringParameter("activityAddress", address);
		params.addQueryStringParameter("activityIntroduction", introduction);
		params.addQueryStringParameter("longitude", latitude);
		params.addQueryStringParameter("latitude", longitude);

		HttpHelper.getInstance().post("https://www.app-server.example/woyaowan/api/activity/addPrivateActivity", params, new HttpCallback()
		{
			@Override
			public void onResponse(HttpResponse result)
			{
				response = result;
				handler.sendEmptyMessage(1007);
			}
		});
		// The spinner is shown after the request is queued, and handleMessage dismisses it.
		showLoading();
	}

	/**
	 * Opens the address search when the empty address field gains focus. showAddressPopup then
	 * clears focus, so focusing the empty field again reopens the search.
	 */
	private View.OnFocusChangeListener addressFocusListener = new View.OnFocusChangeListener()
	{

		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			// 当地址文本获得焦点时，如果没有输入内容则显示弹框
			if (hasFocus)
			{
				if (TextUtils.isEmpty(addressEdit.getText().toString().trim()))
				{
					showAddressPopup();
				}
			}
		}
	};

	/**
	 * Reopens the search dialog whenever the text becomes blank, including by deletion. Non-blank
	 * text, such as text set by the suggestion listener, does nothing.
	 */
	private TextWatcher addressTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// 当地址文本框内容为空时，显示弹框
			if (TextUtils.isEmpty(s.toString().trim()))
			{
				showAddressPopup();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	/**
	 * 显示地址弹框
	 */
	private void showAddressPopup()
	{
		// The dialog is created on first use and reused afterwards, so its listener is registered
		// once.
		if (addressPopup == null)
		{
			addressPopup = new SearchAddressDialog(this);
			addressPopup.setOnSuggestionSelectedListener(suggestionClickListener);
		}
		addressPopup.show();
		addressEdit.clearFocus();
	}


	/**
	 * Fills both the field and address as "title(address)" when the suggestion has a street
	 * address, otherwise with the title alone. Latitude and longitude come from the suggestion's
	 * location, and the city loses its last character only when non-empty.
	 */
	private SearchAddressDialog.OnSuggestionSelectedListener suggestionClickListener = new SearchAddressDialog.OnSuggestionSelectedListener()
	{
		@Override
		public void onSuggestionSelected(SuggestionResultObject.SuggestionData suggestionData)
		{
			if (!suggestionData.address.isEmpty())
			{
				addressEdit.setText(suggestionData.title + "(" + suggestionData.address + ")");
			}
			else
			{
				addressEdit.setText(suggestionData.title);
			}

			latitude = String.valueOf(suggestionData.location.lat);
			longitude = String.valueOf(suggestionData.location.lng);
			city = suggestionData.city;
			if (!TextUtils.isEmpty(city))
			{
				city = city.substring(0, city.length() - 1);  //去掉市字
			}
			if (!suggestionData.address.isEmpty())
			{
				address = suggestionData.title + "(" + suggestionData.address + ")";
			}
			else
			{
				address = suggestionData.title;
			}
		}
	};

	/**
	 * tv_time opens the picker seeded from the field's current text and passes it the field.
	 * btn_invite submits as private (server post) and ll_add_papers as non-private (web page).
	 * Both map entries start the picker with request code 100.
	 */
	@OnClick({R.id.tv_time, R.id.btn_invite, R.id.ll_select_address, R.id.address_arrow, R.id.ll_add_papers})
	public void selectOnClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_time:
				// 先隐藏键盘
				hideSoftInput();

				dateTime = timeText.getText().toString();
				DateTimePickerDialog dialog = new DateTimePickerDialog(this, dateTime);
				dialog.show2(timeText);
				break;
			case R.id.btn_invite:
				validateAndSubmit(true);
				break;
			case R.id.ll_select_address:
				Intent i = new Intent(this, SelectAdressByMapActivity.class);
				ReleasePrivateActivityActivity.this.startActivityForResult(i, 100);
				break;
			case R.id.address_arrow:
				Intent j = new Intent(this, SelectAdressByMapActivity.class);
				ReleasePrivateActivityActivity.this.startActivityForResult(j, 100);
				break;
			case R.id.ll_add_papers:
				validateAndSubmit(false);
				break;
		}
	}
}
