/*
 * Lists the user's published activities that have not yet ended, with paging, pull-to-refresh and
 * per-row actions to copy, open, modify, close or reopen sign-up, and cancel. Every network
 * callback stores its reply in the shared response field and posts a message code to handler.
 * handleMessage then reads that field and branches on the code: 1045 for a page of rows, 1085 and
 * 1086 for closing and reopening sign-up, and 1087 for cancelling. Row actions also record the row
 * index in clickedPosition before posting.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.dto.ActivityDTO;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.image.ImageLoader;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.pulltorefresh.PullToRefreshBase;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 对应活动管理-我的活动-进行中
 */
@ContentView(R.layout.activity_listview_tab)
public class ActivityManageActivityTab1Activity extends BaseActivity {

	@ViewInject(R.id.listview)
	private PullToRefreshListView listView;

	/**
	 * Rows loaded so far. Its size doubles as the paging offset sent to the server.
	 */
	private List<Object> dataList = new ArrayList<Object>();

	private ActivityListAdapter adapter;

	/**
	 * Written in each row-action callback just before the message is sent, and read by
	 * handleMessage to find the row to update.
	 */
	private int clickedPosition;

	/**
	 * Requests the next page with start equal to the rows already held and limit 10. For example,
	 * after 20 rows, a pull-up asks for start=20. The loading indicator is shown only when the
	 * list is empty, that is, on a first-page load.
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token",
				UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("start", "" + dataList.size());
		params.addQueryStringParameter("limit", "10");
		HttpHelper
				.getInstance()
				.post("https://server.example/app/api/myActivity/queryMyPublicActivity2Noend",
						params, new HttpCallback() {

							@Override
							public void onResponse(HttpResponse response) {
								// The message carries only its code, so the reply travels through
								// this shared field. A later reply overwrites an earlier one that
								// has not been handled yet.
								ActivityManageActivityTab1Activity.this.response = response;
								handler.sendEmptyMessage(1045);
							}
						});
		if (dataList.size() <= 0) {
			showLoading();
		}
	}

	@Override
	protected void handleMessage(int what) {
		try {
			// Loading and refresh states are ended for every message before the switch, whatever
			// the code.
			dismissLoading();
			listView.onRefreshComplete();
			switch (what) {
			case 1045:
				// Each branch treats code 1 as success, code 2 as a cue to autoLogin, and anything
				// else as an error whose message is shown as a toast.
				if (response.getCode() == 1) {
					// The data string is parsed as a JSON object, and its "rows" array is turned
					// back into text so Gson can map it to a list of ActivityDTO.
					JSONObject json = new JSONObject(response.getData());
					List<ActivityDTO> d = GsonHelper.getGson().fromJson(
							json.getJSONArray("rows").toString(),
							new TypeToken<List<ActivityDTO>>() {
							}.getType());
					dataList.addAll(d);
					adapter.notifyDataSetChanged();
					// The list is still empty after appending only when a first-page load returned
					// no rows. In that case the empty state is shown.
					if (dataList.size() <= 0) {
						dataList.clear();
						listStatus.showEmpty();
					}
				} else if (response.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			case 1085:// 关闭报名
				if (response.getCode() == 1) {
					// Guards the index, because the list may have been cleared and reloaded
					// between the request and the reply.
					if (clickedPosition < adapter.getCount()) {
						((ActivityDTO) adapter.getItem(clickedPosition))
								.setStatus("close");
						adapter.notifyDataSetChanged();
					}
					AppContext.getInstance().showToast("已关闭报名");
				} else if (response.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			case 1086:// 开启报名
				if (response.getCode() == 1) {
					if (clickedPosition < adapter.getCount()) {
						((ActivityDTO) adapter.getItem(clickedPosition))
								.setStatus("common");
						adapter.notifyDataSetChanged();
					}
					AppContext.getInstance().showToast("已打开报名");
				} else if (response.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			case 1087:// 取消活动
				if (response.getCode() == 1) {
					if (clickedPosition < adapter.getCount()) {
						// A successful cancel removes the row locally instead of fetching the page
						// again.
						dataList.remove(clickedPosition);
						adapter.notifyDataSetChanged();
					}
					AppContext.getInstance().showToast("取消活动成功");
				} else if (response.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {
		// The listener passed here clears the list and reloads from offset 0.
		setupListView(listView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataList.clear();
				adapter.notifyDataSetChanged();
				loadData();
			}
		});

		// Rows are built by this ItemViewProvider. A recycled convertView reuses its ViewHolder
		// from the tag instead of looking the views up again.
		adapter = new ActivityListAdapter(dataList, new ItemViewProvider() {

			@Override
			@SuppressLint("UseValueOf")
			public View getView(View convertView, Object data,
					final int position) {
				final ActivityDTO activity = (ActivityDTO) adapter
						.getItem(position);
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater
							.from(ActivityManageActivityTab1Activity.this)
							.inflate(
									R.layout.activity_manage_avticity_list_item,
									null);
					holder.titleView = (TextView) convertView
							.findViewById(R.id.tv_title);
					holder.imageView = (ImageView) convertView
							.findViewById(R.id.iv_image);
					holder.addressView = (TextView) convertView
							.findViewById(R.id.tv_address);
					holder.priceView = (TextView) convertView
							.findViewById(R.id.tv_price);
					holder.timeView = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder.totalView = (TextView) convertView
							.findViewById(R.id.tv_total);
					holder.joinNumView = (TextView) convertView
							.findViewById(R.id.tv_join_num);
					holder.copyView = (TextView) convertView
							.findViewById(R.id.tv_copy);
					holder.cancelView = (TextView) convertView
							.findViewById(R.id.tv_cancel);
					holder.closeJoinView = (TextView) convertView
							.findViewById(R.id.tv_close_join);
					holder.copyView = (TextView) convertView
							.findViewById(R.id.tv_copy);
					holder.modifyView = (TextView) convertView
							.findViewById(R.id.tv_modify_activity);
					holder.itemLayout = (RelativeLayout) convertView
							.findViewById(R.id.rl_item);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				ImageLoader.getInstance().display(holder.imageView,
						activity.getActivityCover(), R.drawable.default_img);
				holder.titleView.setText(activity.getActivityTitle());
				holder.addressView.setText(activity.getActivityAddress());
				// The free check reads getPreActivityPrice, while the shown price comes from
				// getActivityPrice.
				if (activity.getPreActivityPrice().equals(new Long(0))) {
					holder.priceView.setText("免费");
				} else {
					holder.priceView.setText("￥" + activity.getActivityPrice());
				}
				holder.timeView.setText(activity.getActivityTime());
				holder.totalView.setText(Html.fromHtml("<u>"
						+ activity.getRealAmt() + "</u>"));
				holder.joinNumView.setText(activity.getRushu() + "人报名");
				// In this tab, the cancel and close-sign-up buttons are always visible.
				holder.cancelView.setVisibility(View.VISIBLE);
				holder.closeJoinView.setVisibility(View.VISIBLE);
				// 复制活动
				holder.copyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString(
								"activityNo", activity.getActivityNo());
						ActivityNavigator.getInstance()
								.startActivity(ReleasePublicActivityActivity.class,
										bundle);
						ActivityStack
								.getInstance()
								.finishActivity(ReleaseHistoryActivityActivity.class);
					}
				});
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putString("activityNo",activity.getActivityNo());
						ActivityNavigator.getInstance().startActivity(ActivityDetailActivity.class, b);
					}
				});
				// 关闭报名
				holder.closeJoinView
						.setText(activity.isStatusClosed() ? "开启报名" : "关闭报名");
				holder.closeJoinView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						RequestParams params = new RequestParams();
						params.addQueryStringParameter("token",
								UserManager.getInstance().getUser().getToken());
						params.addQueryStringParameter("activityNo",
								activity.getActivityNo());
						// The endpoint follows the current status: a closed activity calls
						// openActivity, and any other calls closeActivity.
						String api = activity.isStatusClosed() ? "activity/openActivity"
								: "activity/closeActivity";
						HttpHelper.getInstance().post(
								"https://server.example/app/api/"
										+ api, params, new HttpCallback() {

									@Override
									public void onResponse(HttpResponse response) {
										ActivityManageActivityTab1Activity.this.response = response;
										Message msg = new Message();
										// The status is still unchanged when this callback runs,
										// because the local flip happens only later in
										// handleMessage. So 1086 always pairs with an open request
										// and 1085 with a close.
										if (activity.isStatusClosed()) {
											msg.what = 1086;
										} else {
											msg.what = 1085;
										}
										// Must be set before sendMessage, so the handler updates
										// the row that was tapped.
										clickedPosition = position;
										handler.sendMessage(msg);
									}
								});
					}
				});
				// 取消活动
				holder.cancelView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling is allowed only when getRushu() is 0. With one or more
						// sign-ups, only a toast is shown and no request is sent.
						if (activity.getRushu() > 0) {
							AppContext.getInstance().showToast("活动已有人报名，不能直接取消");
						} else {
							RequestParams params = new RequestParams();
							params.addQueryStringParameter("token",
									UserManager.getInstance().getUser().getToken());
							params.addQueryStringParameter("activityNo",
									activity.getActivityNo());
							HttpHelper
									.getInstance()
									.post("https://server.example/app/api/activity/cancelActivity",
											params, new HttpCallback() {

												@Override
												public void onResponse(
														HttpResponse response) {
													ActivityManageActivityTab1Activity.this.response = response;
													Message msg = new Message();
													msg.what = 1087;
													clickedPosition = position;
													handler.sendMessage(msg);
												}
											});
						}
					}
				});
				// Only long-time-sale activities can be modified. Otherwise the button is hidden
				// and its listener cleared, so a recycled row does not keep the previous row's
				// action.
				if (activity.isLongTimeSale()) {
					holder.modifyView.setVisibility(View.VISIBLE);
					holder.modifyView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString(
									"activityNo", activity.getActivityNo());
							bundle.putBoolean("modify", true);
							ActivityNavigator.getInstance()
									.startActivity(ReleasePublicActivityActivity.class,
											bundle);
							ActivityStack
									.getInstance()
									.finishActivity(ReleaseHistoryActivityActivity.class);
						}
					});
				}else{
					holder.modifyView.setVisibility(View.GONE);
					holder.modifyView.setOnClickListener(null);
				}
				return convertView;
			}
		});
		listView.setAdapter(adapter);

		// Pulling down clears the list and fetches the first page; pulling up appends the next
		// page at the current offset.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				dataList.clear();
				adapter.notifyDataSetChanged();
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});

	}

	@Override
	protected void onResume() {
		// Every return to this screen discards the rows and reloads from the first page, so
		// changes made on the edit or detail screens show up.
		super.onResume();
		dataList.clear();
		adapter.notifyDataSetChanged();
		showLoading();
		loadData();
	}

}
