/*
 * Shows the signed-in user's ended published activities in a pull-to-refresh list, fetched from
 * the server ten at a time. initViews wires the list, its adapter and the refresh listeners.
 * onResume and pull-down empty the shared items list and reload from offset zero, while pull-up
 * appends the next page. The HTTP callback only stores the reply in the inherited response field
 * and posts a message, so parsing and list updates happen later in handleMessage. Each row has a
 * copy action that opens the release screen with the activity number, and a tap that opens the
 * detail page.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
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
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.image.ImageLoader;
import com.belriria.utils.pulltorefresh.PullToRefreshBase;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.belriria.utils.toast.AppContext;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_listview_tab)
public class ActivityManageActivityTab2Activity extends BaseActivity {

	/**
	 * Filled by xUtils view injection from the layout named in ContentView; it must be set before
	 * initViews uses it.
	 */
	@ViewInject(R.id.listview)
	private PullToRefreshListView listView;

	/**
	 * 适配器
	 */
	private ActivityListAdapter adapter;
	/**
	 * Backing list shared by the adapter and the loader. Its size is also the paging offset, so
	 * clearing it is what makes the next load start from the first page.
	 */
	private List<Object> items = new ArrayList<Object>();

	@Override
	protected void initViews() {
		// The listener given to setupListView restarts loading: it empties items and refreshes the
		// adapter first, so the request goes out with start=0.
		setupListView(listView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				items.clear();
				adapter.notifyDataSetChanged();
				loadPublicActivities();
			}
		});
		// The provider reads the adapter field only when a row is drawn, which happens after
		// setAdapter, so the field is assigned by then.
		adapter = new ActivityListAdapter(items, new ItemViewProvider() {
			@SuppressLint("UseValueOf")
			@Override
			public View getView(View convertView, Object item, int position) {
				final ActivityDTO activity = (ActivityDTO) adapter.getItem(position);
				ViewHolder holder;
				// View-holder reuse: a new row is inflated and its children are looked up once,
				// then cached in the tag so later binds skip findViewById.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(ActivityManageActivityTab2Activity.this).inflate(R.layout.activity_manage_avticity_list_item, null);
					holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
					holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
					holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
					holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
					holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
					holder.tvTotal = (TextView) convertView.findViewById(R.id.tv_total);
					holder.tvJoinNum = (TextView) convertView.findViewById(R.id.tv_join_num);
					holder.tvCopy = (TextView) convertView.findViewById(R.id.tv_copy);
					holder.tvCancel = (TextView) convertView.findViewById(R.id.tv_cancel);
					holder.tvCloseJoin = (TextView) convertView.findViewById(R.id.tv_close_join);
					holder.tvCopy = (TextView) convertView.findViewById(R.id.tv_copy);
					holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				ImageLoader.getInstance().display(holder.ivImage, activity.getActivityCover(), R.drawable.default_img);
				holder.tvTitle.setText(activity.getActivityTitle());
				holder.tvAddress.setText(activity.getActivityAddress());
				Long actPrice = activity.getPreActivityPrice();//活动金额
				// Long.equals compares values, so a pre-price of 0 shows "免费"; any other pre-price
				// shows the yuan sign followed by getActivityPrice.
				if(actPrice.equals(new Long(0))){
					holder.tvPrice.setText("免费");//如果是0 显示 免费
				}else{
					holder.tvPrice.setText("￥"+activity.getActivityPrice());
				}
				holder.tvTime.setText(activity.getActivityTime());
				// The amount is wrapped in u tags so Html.fromHtml renders it underlined.
				holder.tvTotal.setText(Html.fromHtml("<u>" + activity.getRealAmt() + "</u>"));
				holder.tvJoinNum.setText(activity.getRushu() + "人报名");
				// Cancel and close-join are hidden on every bind, because recycled rows may carry
				// any earlier visibility state.
				holder.tvCancel.setVisibility(View.GONE);
				holder.tvCloseJoin.setVisibility(View.GONE);
				// Listeners are set again on every bind, so a recycled row captures the activity
				// at its current position and not the one it first showed.
				holder.tvCopy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("activityNo", activity.getActivityNo());
						ActivityNavigator.getInstance().startActivity(ReleasePublicActivityActivity.class, bundle);
						// After the release screen starts, ReleaseHistoryActivityActivity is
						// finished through the activity stack.
						ActivityStack.getInstance().finishActivity(ReleaseHistoryActivityActivity.class);
					}
				});
				holder.rlItem.setOnClickListener(new View.OnClickListener() {
				      @Override
				      public void onClick(View v) {
				      Bundle bundle = new Bundle();
				      bundle.putString("activityNo", activity.getActivityNo());
				      ActivityNavigator.getInstance().startActivity(ActivityDetailActivity.class, bundle);
				      }
				      });
				return convertView;
			}
		});
		listView.setAdapter(adapter);
		// Pull-down clears and reloads the first page. Pull-up keeps the existing rows and asks
		// for the next ten; for example, with 20 rows held the request sends start=20.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				items.clear();
				adapter.notifyDataSetChanged();
				loadPublicActivities();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadPublicActivities();
			}
		});
	}

	@Override
	protected void initData() {
		
	}

	/***
	 * 获取已结束的活动列表
	 */
	private void loadPublicActivities() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		// Offset paging: start is the number of rows already held, and limit is fixed at ten.
		params.addQueryStringParameter("start", items.size() + "");
		params.addQueryStringParameter("limit", "10");
		// The callback stores the reply and posts message 1046. All UI work waits for
		// handleMessage, which switches on that same value.
		HttpHelper.getInstance().post("https://www.service-host.example/api/myActivity/queryMyPublicActivity2End", params, new HttpCallback() {
			@Override
			public void onResponse(HttpResponse httpResponse) {
				response = httpResponse;
				handler.sendEmptyMessage(1046);
			}
		});
		// The spinner appears only for the first page, so appending further pages does not cover
		// the rows already shown.
		if (items.size() <= 0) {
			showLoading();
		}
	}

	@Override
	protected void handleMessage(int what) {
		try {
			// Both indicators are closed before the code is checked, so failure and re-login
			// replies also end the spinner and the refresh animation.
			dismissLoading();
			listView.onRefreshComplete();
			switch (what) {
			case 1046:
				// Code 1 means success: the data string's rows array is parsed into ActivityDTO
				// objects and appended. Code 2 calls autoLogin. Any other code shows the server
				// message as a toast.
				if (response.getCode() == 1) {
					JSONObject jsonObject = new JSONObject(response.getData());
					List<ActivityDTO> activities = GsonHelper.getGson().fromJson(jsonObject.getJSONArray("rows").toString(), new TypeToken<List<ActivityDTO>>() {
					}.getType());
					items.addAll(activities);
					adapter.notifyDataSetChanged();
					// When even the first page comes back empty, the list status switches to its
					// empty view.
					if (items.size() <= 0) {
						items.clear();
						listStatus.showEmpty();
					}
				} else if (response.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen drops the cached rows and refetches from offset zero, so the
		// list reflects the current server state.
		items.clear();
		adapter.notifyDataSetChanged();
		showLoading();
		loadPublicActivities();
	}

}
