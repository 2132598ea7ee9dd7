/*
 * Provides an activity search screen with a keyword box, a grid of tag names and three filter tabs
 * (time, activity type, cost); each tab opens an option list over the results. Every search path
 * puts a fresh AppQueryActiReq in searchRequest and then calls searchActivities. That method posts
 * the query, and its callback stores the reply in the shared response field and sends message
 * 1022; handleMessage then parses the reply into activityList. Loading starts in initData with the
 * marks request (message 1009), whose reply fills the activity-type options and fires the first
 * search. The tabs share sortMode, which tells the option-list click handler how to turn a chosen
 * label into request fields.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.app_req.AppQueryActiReq;
import com.belriria.toplay.bean.domain.Tag;
import com.belriria.toplay.bean.dto.ActivityListModeDetailDTO;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.com.enums.FreeType;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.toplay.util.DateRangePickerDialog;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.image.ImageLoader;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.pulltorefresh.PullToRefreshBase;
import com.belriria.utils.pulltorefresh.PullToRefreshGridView;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.belriria.utils.widgets.editText.IconCenterEditText;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_search)
@SuppressLint("NewApi")
public class SearchActivity extends BaseActivity {

	/**
	 * Panel holding the option list; showResults makes it visible and searchActivities hides it.
	 */
	@ViewInject(R.id.rl_1)
	private RelativeLayout resultLayout;
	@ViewInject(R.id.rl_2)
	private RelativeLayout menuLayout;
	@ViewInject(R.id.ll_bottom)
	private LinearLayout bottomLayout;

	/**
	 * Arrow image of the tab last clicked; its view tag holds the drawable id it shows, so the
	 * icon_shang id means that tab's options are open.
	 */
	private ImageView currentSortIcon;
	private String currentSortTag;
	/**
	 * Filter set for the next query. It is replaced by a new instance before each search, and
	 * searchActivities and the activity rows both read it, so it must be assigned before either
	 * runs.
	 */
	private AppQueryActiReq searchRequest;
	/**
	 * Activity-type filter kept across searches, so a later time or cost pick still carries it
	 * into the new request's marks.
	 */
	private Tag selectedTag;
	/**
	 * City last searched with; onResume compares it to the stored preference to decide whether to
	 * search again.
	 */
	private String currentCity;
	@ViewInject(R.id.et_search)
	private IconCenterEditText searchEditText;
	@ViewInject(R.id.gridview)
	private PullToRefreshGridView tagGridView;
	/**
	 * Tag names shown in the grid, filled by the 1020 branch of handleMessage.
	 */
	private List<Object> tagList = new ArrayList<Object>();
	private ActivityListAdapter tagAdapter;
	@ViewInject(R.id.listview)
	private PullToRefreshListView resultListView;
	/**
	 * Backing list of the option panel; showResults swaps the current tab's options into it.
	 */
	private List<Object> resultList = new ArrayList<Object>();
	private ActivityListAdapter resultAdapter;
	@ViewInject(R.id.listview2)
	private PullToRefreshListView activityListView;
	/**
	 * Search results; the 1022 branch of handleMessage replaces its contents on each reply.
	 */
	private List<Object> activityList = new ArrayList<Object>();
	private ActivityListAdapter activityAdapter;
	@ViewInject(R.id.et_start_time)
	private EditText startTimeEdit;
	@ViewInject(R.id.ll_time)
	private LinearLayout timeLayout;
	@ViewInject(R.id.ll_activity)
	private LinearLayout activityLayout;
	@ViewInject(R.id.ll_cost)
	private LinearLayout costLayout;
	@ViewInject(R.id.tv_city)
	private TextView cityText;

	/**
	 * Fixed option labels per tab. activityOptions starts with only the no-limit label, and the
	 * 1009 reply appends the server's marks to it.
	 */
	private List<Object> timeOptions = new ArrayList<Object>();
	private List<Object> activityOptions = new ArrayList<Object>();
	private List<Object> costOptions = new ArrayList<Object>();
	// 1:表示设置时间;2:表示设置活动;3:表示设置费用
	private int sortMode = 1;
	/**
	 * Keyword sent with every search, including filter and tag searches, until the search box or
	 * the "search" extra changes it.
	 */
	private String searchKeyword = "";
	/**
	 * Range bounds in yyyy-MM-dd form, handed to the date picker so it reopens on the last chosen
	 * range.
	 */
	private String startDay = "";
	private String endDay = "";

	/**
	 * 显示结果集
	 *
	 * @param list
	 */
	private void showResults(List<Object> list) {
		// The list is cleared first so that a null argument leaves the panel visible but empty.
		resultList.clear();
		resultLayout.setVisibility(View.VISIBLE);

		if (list != null) {
			// The caller passes one of the option lists itself, so the items are copied into
			// resultList rather than shared with the adapter.
			resultList.clear();
			resultList.addAll(list);
		}

		resultAdapter.notifyDataSetChanged();
	}

	/**
	 * 重置排序标签样式
	 */
	private void resetSortTabs() {
		((TextView) (timeLayout.getChildAt(0))).setTextColor(getResources().getColor(R.color.text_color));
		((ImageView) (timeLayout.getChildAt(1))).setImageResource(R.drawable.icon_xia);
		((ImageView) (timeLayout.getChildAt(1))).setTag(R.drawable.icon_xia);

		((TextView) (activityLayout.getChildAt(0))).setTextColor(getResources().getColor(R.color.text_color));
		((ImageView) (activityLayout.getChildAt(1))).setImageResource(R.drawable.icon_xia);
		((ImageView) (activityLayout.getChildAt(1))).setTag(R.drawable.icon_xia);

		((TextView) (costLayout.getChildAt(0))).setTextColor(getResources().getColor(R.color.text_color));
		((ImageView) (costLayout.getChildAt(1))).setImageResource(R.drawable.icon_xia);
		((ImageView) (costLayout.getChildAt(1))).setTag(R.drawable.icon_xia);
	}

	/**
	 * 设置活动结果列表
	 */
	private void setupActivityList() {
		// The empty listener passed here does nothing on click.
		setupListView(activityListView, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		activityAdapter = new ActivityListAdapter(activityList, new ItemViewProvider() {
			@SuppressLint("UseValueOf")
			@Override
			public View getView(View convertView, Object parent, int position) {
				View view = convertView;
				ViewHolder holder;
				// Holder views are created once per recycled row and reused; only the bound data
				// changes between positions.
				ActivityListModeDetailDTO activityListModeDetailDTO = (ActivityListModeDetailDTO) activityAdapter
						.getItem(position);

				if (view == null) {
					holder = new ViewHolder();
					view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.love_list_item, null);
					holder.title = (TextView) view.findViewById(R.id.tv_title);
					holder.image2 = (ImageView) view.findViewById(R.id.iv_image2);
					holder.address = (TextView) view.findViewById(R.id.tv_address);
					holder.time = (TextView) view.findViewById(R.id.tv_time);
					holder.price = (TextView) view.findViewById(R.id.tv_price);
					holder.image = (ImageView) view.findViewById(R.id.iv_image);
					holder.num = (TextView) view.findViewById(R.id.tv_num);
					holder.category = (TextView) view.findViewById(R.id.tv_category);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}

				ImageLoader.getInstance().display(holder.image, activityListModeDetailDTO.getActivityCover(),
						R.drawable.default_img);
				holder.title.setText(activityListModeDetailDTO.getActivityTitle());
				holder.address.setText(activityListModeDetailDTO.getActivityAddress());
				// Concatenating with an empty string turns the time value into text whatever its
				// type.
				holder.time.setText("" + activityListModeDetailDTO.getActivityTime());

				// A zero preMinPrice marks the activity as free ("免费"). Otherwise the row shows
				// minPrice with the yuan suffix, e.g. 30 gives "30元".
				if (activityListModeDetailDTO.getPreMinPrice().equals(new Long(0l))) {
					holder.price.setText("免费");
				} else {
					holder.price.setText(activityListModeDetailDTO.getMinPrice() + "元");
				}

				holder.num.setText(
						activityListModeDetailDTO.getApplyedNum() + "人报名| " + activityListModeDetailDTO.getDistance());

				// With no type filter active the row shows the activity's first comma-separated
				// mark, so "a,b" shows "a". With a filter active it shows the filter text instead.
				if (searchRequest.getActivityMarks().isEmpty()) {
					String[] marks = activityListModeDetailDTO.getActivityMark().split(",");
					holder.category.setText(marks.length > 0 ? marks[0] : "");
				} else {
					holder.category.setText(searchRequest.getActivityMarks());
				}

				holder.image2.setVisibility(View.GONE);

				return view;
			}
		});
		activityListView.setAdapter(activityAdapter);
		// Pull-to-refresh is disabled, so the list only changes when a new search reply arrives.
		activityListView.setMode(PullToRefreshBase.Mode.DISABLED);
		activityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Subtracting one maps the click position onto the adapter index before the item
				// is read.
				ActivityListModeDetailDTO activityListModeDetailDTO = (ActivityListModeDetailDTO) activityAdapter
						.getItem(arg2 - 1);

				Bundle bundle = new Bundle();
				bundle.putString("activityNo", activityListModeDetailDTO.getActivityNo());

				// The detail screen receives only the activity number and looks up the rest
				// itself.
				ActivityNavigator.getInstance().startActivity(ActivityDetailActivity.class, bundle);
			}
		});
	}

	/**
	 * 搜索活动
	 */
	private void searchActivities() {
		// Closes any open option panel and shows the tab bar before the request goes out, so the
		// results are visible when they arrive.
		resultLayout.setVisibility(View.GONE);
		menuLayout.setVisibility(View.VISIBLE);

		resetSortTabs();

		RequestParams params = new RequestParams();
		// The keyword is copied in here and not by callers, so every search path, including tag
		// and filter picks, carries the current keyword.
		searchRequest.setSearchParam(searchKeyword);

		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("searchParam", searchRequest.getSearchParam());
		params.addQueryStringParameter("activityMemberNo", searchRequest.getActivityMemberNo());
		params.addQueryStringParameter("scopeDay", searchRequest.getScopeDay());
		params.addQueryStringParameter("onlyWeekDay", searchRequest.getOnlyWeekDay());
		params.addQueryStringParameter("searchStartDay", searchRequest.getSearchStartDay());
		params.addQueryStringParameter("searchEndDay", searchRequest.getSearchEndDay());
		params.addQueryStringParameter("activityMarks", searchRequest.getActivityMarks());
		params.addQueryStringParameter("freeType", searchRequest.getFreeType().toString());
		// City and coordinates come from shared preferences at send time, with empty strings when
		// unset; a city change made elsewhere therefore applies to the next search without
		// touching searchRequest.
		params.addQueryStringParameter("city", ActivityNavigator.getInstance().getPreferences().getString("myCity", ""));
		params.addQueryStringParameter("clongitude",
				ActivityNavigator.getInstance().getPreferences().getString("longitude", ""));
		params.addQueryStringParameter("clatitude",
				ActivityNavigator.getInstance().getPreferences().getString("latitude", ""));

		HttpHelper.getInstance().post("https://app.example/api/activity/searchActivity", params, new HttpCallback() {
			@Override
			public void onResponse(HttpResponse r) {
				// The reply goes into the field shared with the marks request, and the message
				// code tells handleMessage which parser to apply.
				response = r;
				handler.sendEmptyMessage(1022);
			}
		});

		// The loading indicator started here is dismissed at the top of handleMessage.
		showLoading();
	}

	/**
	 * 设置活动标签列表
	 */
	private void setupTagGrid() {
		tagAdapter = new ActivityListAdapter(tagList, new ItemViewProvider() {
			@Override
			public View getView(View convertView, Object parent, final int position) {
				View view = convertView;
				ViewHolder holder;
				// The grid items are plain strings, and the captured tagName ties each click
				// listener to the label bound on this pass.
				final String tagName = (String) tagAdapter.getItem(position);

				if (view == null) {
					holder = new ViewHolder();
					view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.layout_girdview_item, null);
					holder.name = (TextView) view.findViewById(R.id.tv_name);

					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}

				holder.name.setText(tagName);

				// A new listener is set on every bind, because recycled views would otherwise keep
				// the listener of their previous tag.
				holder.name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A tag tap starts a fresh request carrying only that mark plus the
						// current keyword; selectedTag and the other filters are not applied.
						searchRequest = new AppQueryActiReq();
						searchRequest.setActivityMarks(tagName);
						searchActivities();
					}
				});

				return view;
			}
		});

		tagGridView.setAdapter(tagAdapter);
		tagGridView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	/**
	 * 设置筛选选项列表
	 */
	private void setupResultList() {
		resultAdapter = new ActivityListAdapter(resultList, new ItemViewProvider() {
			@Override
			public View getView(View convertView, Object parent, int position) {
				View view = convertView;
				ViewHolder holder;
				// Option items are the plain label strings copied in by showResults.
				String name = (String) resultAdapter.getItem(position);

				if (view == null) {
					holder = new ViewHolder();
					view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.search_list_item, null);
					holder.name = (TextView) view.findViewById(R.id.tv_name);// 选项名称

					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}

				holder.name.setText(name);// 选项名称

				return view;
			}
		});

		resultListView.setAdapter(resultAdapter);
		resultListView.setMode(PullToRefreshBase.Mode.DISABLED);
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The label chosen, e.g. "近一周", drives the switch below according to which tab set
				// sortMode.
				String name = (String) resultAdapter.getItem(position - 1);// 获取选中的筛选项

				if (name == null || name.equals("") || name.equals("选择活动日期")) {
					if (name.equals("选择活动日期")) {
						// The date option opens the range picker on startTimeEdit instead of
						// searching; the search then runs from that field's text watcher.
						new DateRangePickerDialog(SearchActivity.this, startDay, endDay).show(startTimeEdit);
					}
					return;
				}

				// Each pick starts a new request, so only the activity-type filter kept in
				// selectedTag and the keyword survive from earlier picks.
				searchRequest = new AppQueryActiReq();

				if (selectedTag != null) {
					searchRequest.setActivityMarks(selectedTag.getName());
				}

				switch (sortMode) {
					case 1:// 时间
						// "不限" (no limit) leaves the new request's time fields at their defaults.
						if (name.equals("不限")) {

						} else if (name.equals("今日")) {
							// scopeDay counts days from today: 1 for today, 7 for the week option
							// and 30 for the month option.
							searchRequest.setScopeDay(1);
						} else if (name.equals("周末")) {
							// The weekend option sets onlyWeekDay to the string "true" rather than
							// a day count.
							searchRequest.setOnlyWeekDay("true");
						} else if (name.equals("近一周")) {
							searchRequest.setScopeDay(7);
						} else if (name.equals("近一月")) {
							searchRequest.setScopeDay(30);
						}
						break;
					case 2:// 活动
						// Picking no limit stores an empty mark in both the request and
						// selectedTag. The tag is created on first use, so later time or cost
						// picks repeat the chosen type.
						searchRequest.setActivityMarks(name.equals("不限") ? "" : name);
						if (selectedTag == null) {
							selectedTag = new Tag();
						}

						selectedTag.setName(name.equals("不限") ? "" : name);
						break;
					case 3:// 费用
						if (name.equals("不限")) {

						} else if (name.equals("收费")) {
							// Charged and free map to the two FreeType values; no limit keeps the
							// request's default.
							searchRequest.setFreeType(FreeType.unFree);
						} else if (name.equals("免费")) {
							searchRequest.setFreeType(FreeType.free);
						}
						break;
					default:
						break;
				}

				searchActivities();
			}
		});
	}

	@Override
	protected void handleMessage(int whatAction) {
		try {
			// Any reply ends the loading indicator that showLoading started, whichever request it
			// came from.
			dismissLoading();
			switch (whatAction) {
				case 1009:
					// Code 1 means success, code 2 triggers autoLogin, and any other code shows
					// the server message.
					if (response.getCode() == 1) {
						JSONObject jsonObject = new JSONObject(response.getData());
						List<String> activityMarkList = GsonHelper.getGson().fromJson(
								jsonObject.getJSONArray("rows").toString(), new TypeToken<List<String>>() {
								}.getType());

						// Server marks are appended after the no-limit label, so activityOptions
						// becomes the label followed by each mark in server order.
						for (int i = 0; i < activityMarkList.size(); i++) {
							activityOptions.add(activityMarkList.get(i));
						}

						// This reply also starts the first search, applying a tag passed in
						// through the intent, if any, as the mark filter.
						searchRequest = new AppQueryActiReq();

						if (selectedTag != null) {
							searchRequest.setActivityMarks(selectedTag.getName());
						}

						searchActivities();
					} else if (response.getCode() == 2) {
						autoLogin(this);
					} else {
						AppContext.getInstance().showToast(response.getMessage());
						return;
					}
					break;
				case 1022:
					if (response.getCode() == 1) {
						// A successful search hides bottomLayout and replaces the whole result
						// list with the parsed rows.
						bottomLayout.setVisibility(View.GONE);
						JSONObject object = new JSONObject(response.getData());
						List<ActivityListModeDetailDTO> activitylists = GsonHelper.getGson().fromJson(
								object.getJSONArray("rows").toString(),
								new TypeToken<List<ActivityListModeDetailDTO>>() {
								}.getType());
						activityList.clear();
						activityList.addAll(activitylists);
						activityAdapter.notifyDataSetChanged();

						// No rows shows the empty state through listStatus instead of a blank
						// list.
						if (activityList.size() <= 0) {
							activityList.clear();
							listStatus.showEmpty();
						}
					} else if (response.getCode() == 2) {
						autoLogin(this);
					} else {
						AppContext.getInstance().showToast(response.getMessage());
						return;
					}
					break;
				case 1020:
					if (response.getCode() == 1) {
						JSONObject jsonObject = new JSONObject(response.getData());
						List<String> list = GsonHelper.getGson().fromJson(jsonObject.getJSONArray("rows").toString(),
								new TypeToken<List<String>>() {
								}.getType());

						// Tag names are replaced, not appended, on each reply.
						tagList.clear();
						tagList.addAll(list);
						tagAdapter.notifyDataSetChanged();
					} else if (response.getCode() == 2) {
						autoLogin(this);
					} else {
						AppContext.getInstance().showToast(response.getMessage());
						return;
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
		currentCity = ActivityNavigator.getInstance().getPreferences().getString("myCity", "");

		// Both ends of the date range default to today in yyyy-MM-dd form, which is the range the
		// picker opens on first.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		startDay = dateFormat.format(new Date());
		endDay = dateFormat.format(new Date());

		timeOptions.add("不限");
		timeOptions.add("今日");
		timeOptions.add("周末");
		timeOptions.add("近一周");
		timeOptions.add("近一月");
		timeOptions.add("选择活动日期");

		activityOptions.add("不限");

		costOptions.add("不限");
		costOptions.add("收费");
		costOptions.add("免费");

		// The tag and option adapters are built before the marks request is sent, because that
		// reply calls searchActivities and the rows it produces read searchRequest.
		setupTagGrid();
		setupResultList();
		loadActivityMarks();
		setupActivityList();

		// A search-key press clears all filters and searches by the typed keyword alone; the
		// keyword is stored in the field so later filter picks reuse it.
		searchEditText.setOnSearchClickListener(new IconCenterEditText.OnSearchClickListener() {
			@Override
			public void onSearchClick(View view) {
				searchRequest = new AppQueryActiReq();
				// 设置查询关键字
				searchKeyword = ((IconCenterEditText) view).getText().toString();
				// 搜索活动
				searchActivities();
			}
		});

		startTimeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The picker's result is read as "start,end", so "A,B" gives startDay A and endDay
				// B.
				String rangeStr = startTimeEdit.getText().toString();

				if (rangeStr == null || rangeStr.isEmpty()) {
					return;
				}

				startDay = rangeStr.split(",")[0];
				endDay = rangeStr.split(",")[1];

				// An empty bound skips the search but keeps the values, so the picker reopens on
				// them.
				if (startDay.isEmpty() || endDay.isEmpty()) {
					return;
				}

				// A date-range search drops the other filters, selectedTag included, and sends
				// only the range and the keyword.
				searchRequest = new AppQueryActiReq();
				searchRequest.setSearchStartDay(startDay);
				searchRequest.setSearchEndDay(endDay);
				searchActivities();
			}
		});

		// The "tag" extra is stored in selectedTag, which the 1009 reply reads when it builds the
		// first request.
		if (getIntent().hasExtra("tag")) {
			selectedTag = getIntent().getParcelableExtra("tag");
		}

		if (getIntent().hasExtra("search")) {
			searchKeyword = getIntent().getStringExtra("search");
			// The "search" extra fills both the stored keyword and the visible box, so the first
			// search uses it.
			searchEditText.setText(searchKeyword);
		}

		resultLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// The option panel hides itself once it loses focus.
				if (b == false) {
					view.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 加载活动标签
	 */
	protected void loadActivityMarks() {
		RequestParams params = new RequestParams();
		// Only the user token is sent; the reply lists the activity marks used to fill the
		// activity-type tab.
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());

		HttpHelper.getInstance().post("https://app.example/api/activity/getActivityMarks", params, new HttpCallback() {
			@Override
			public void onResponse(HttpResponse r) {
				response = r;
				handler.sendEmptyMessage(1009);
			}
		});

		showLoading();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The city label is refreshed on every resume, e.g. when returning from the city picker.
		cityText.setText(ActivityNavigator.getInstance().getPreferences().getString("myCity", ""));

		// A search runs again only when the stored city differs from the one last used, and it
		// reuses the current searchRequest unchanged.
		if (!ActivityNavigator.getInstance().getPreferences().getString("myCity", "").equals(currentCity)) {
			currentCity = ActivityNavigator.getInstance().getPreferences().getString("myCity", "");
			searchActivities();
		}
	}

	/**
	 * One handler serves the cancel button, the city picker and the three filter tabs, switching
	 * on the clicked view's id.
	 */
	@OnClick({R.id.rl_city, R.id.ll_time, R.id.ll_activity, R.id.ll_cost, R.id.tv_cancel})
	public void selectOnClick(View view) {
		switch (view.getId()) {
			case R.id.tv_cancel:
				// Cancel closes this screen through the activity stack.
				ActivityStack.getInstance().finishActivity(SearchActivity.class);
				break;
			case R.id.rl_city:
				// The chosen city is read back in onResume, which reruns the search when it
				// changed.
				ActivityNavigator.getInstance().startActivity(SearchCityActivity.class);
				break;
			// The other two tabs get their normal colour and a down arrow image, but their view
			// tags are left as they are.
			case R.id.ll_time:
				((TextView) (activityLayout.getChildAt(0))).setTextColor(getResources().getColor(R.color.text_color));
				((ImageView) (activityLayout.getChildAt(1))).setImageResource(R.drawable.icon_xia);

				((TextView) (costLayout.getChildAt(0))).setTextColor(getResources().getColor(R.color.text_color));
				((ImageView) (costLayout.getChildAt(1))).setImageResource(R.drawable.icon_xia);

				currentSortIcon = ((ImageView) (timeLayout.getChildAt(1)));
				currentSortTag = currentSortIcon.getTag().toString();

				// An up arrow means this tab's list is open, so the click closes it and empties
				// the option panel; otherwise the tab becomes active and shows its options.
				if (currentSortTag.equals(String.valueOf(R.drawable.icon_shang))) {
					((TextView) (timeLayout.getChildAt(0))).setTextColor(getResources().getColor(R.color.text_color));
					currentSortIcon.setImageResource(R.drawable.icon_xia);
					currentSortIcon.setTag(R.drawable.icon_xia);

					resultLayout.setVisibility(View.GONE);
					menuLayout.setVisibility(View.VISIBLE);
					resultList.clear();
					resultAdapter.notifyDataSetChanged();
				} else {
					// sortMode 1 makes the option click handler read labels as time ranges.
					sortMode = 1;
					((TextView) (timeLayout.getChildAt(0))).setTextColor(getResources().getColor(R.color.app_btn_color));
					currentSortIcon.setImageResource(R.drawable.icon_shang);
					currentSortIcon.setTag(R.drawable.icon_shang);

					showResults(timeOptions);
				}

				break;
			case R.id.ll_activity:
				((TextView) (timeLayout.getChildAt(0))).setTextColor(getResources().getColor(R.color.text_color));
				((ImageView) (timeLayout.getChildAt(1))).setImageResource(R.drawable.icon_xia);

				((TextView) (costLayout.getChildAt(0))).setTextColor(getResources().getColor(R.color.text_color));
				((ImageView) (costLayout.getChildAt(1))).setImageResource(R.drawable.icon_xia);

				currentSortIcon = ((ImageView) (activityLayout.getChildAt(1)));
				currentSortTag = currentSortIcon.getTag().toString();

				if (currentSortTag.equals(String.valueOf(R.drawable.icon_shang))) {
					((TextView) (activityLayout.getChildAt(0)))
							.setTextColor(getResources().getColor(R.color.text_color));
					currentSortIcon.setImageResource(R.drawable.icon_xia);
					currentSortIcon.setTag(R.drawable.icon_xia);

					resultLayout.setVisibility(View.GONE);
					menuLayout.setVisibility(View.VISIBLE);
					resultList.clear();
					resultAdapter.notifyDataSetChanged();
				} else {
					// sortMode 2 makes option picks set the activity-type mark and selectedTag.
					sortMode = 2;
					((TextView) (activityLayout.getChildAt(0)))
							.setTextColor(getResources().getColor(R.color.app_btn_color));
					currentSortIcon.setImageResource(R.drawable.icon_shang);
					currentSortIcon.setTag(R.drawable.icon_shang);

					showResults(activityOptions);
				}

				break;
			case R.id.ll_cost:
				((TextView) (timeLayout.getChildAt(0))).setTextColor(getResources().getColor(R.color.text_color));
				((ImageView) (timeLayout.getChildAt(1))).setImageResource(R.drawable.icon_xia);

				((TextView) (activityLayout.getChildAt(0))).setTextColor(getResources().getColor(R.color.text_color));
				((ImageView) (activityLayout.getChildAt(1))).setImageResource(R.drawable.icon_xia);

				currentSortIcon = ((ImageView) (costLayout.getChildAt(1)));
				currentSortTag = currentSortIcon.getTag().toString();

				if (currentSortTag.equals(String.valueOf(R.drawable.icon_shang))) {
					((TextView) (costLayout.getChildAt(0))).setTextColor(getResources().getColor(R.color.text_color));
					currentSortIcon.setImageResource(R.drawable.icon_xia);
					currentSortIcon.setTag(R.drawable.icon_xia);

					resultLayout.setVisibility(View.GONE);
					menuLayout.setVisibility(View.VISIBLE);
					resultList.clear();
					resultAdapter.notifyDataSetChanged();
				} else {
					// sortMode 3 makes option picks set the request's free type.
					sortMode = 3;
					((TextView) (costLayout.getChildAt(0))).setTextColor(getResources().getColor(R.color.app_btn_color));
					currentSortIcon.setImageResource(R.drawable.icon_shang);
					currentSortIcon.setTag(R.drawable.icon_shang);

					showResults(costOptions);
				}

				break;
			default:
				break;
		}
	}
}
