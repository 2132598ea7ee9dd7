/*
 * Shows a paged list of the merchant's published activities together with their income figures.
 * Pages of 10 are requested, using the current record count as the start offset. Pull-down, the
 * list's retry click and onResume all clear the list and reload from offset 0, while pull-up
 * appends the next page. The HTTP callback stores the reply in the inherited response field and
 * posts 1056, and handleMessage parses the "rows" array and appends it. Tapping a row opens
 * IncomeOrderDetailActivity with that record, and tapping a cover opens ActivityDetailActivity by
 * activityNo.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.dto.ActivityDTO;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.holder.ViewHolder;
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

@ContentView(R.layout.activity_listview)
public class IncomeDetailActivity extends BaseActivity {

	/**
	 * Shared with listAdapter, and its size is the next page's start offset, so it must be cleared
	 * before reloading from the first page.
	 */
	private List<Object> records = new ArrayList<Object>();
	private ActivityListAdapter listAdapter;

	@ViewInject(R.id.listview)
	private PullToRefreshListView listView;

	@Override
	protected void initTitle() {
		this.setTitleText("收入明细");
		initBackButton();
	}

	@Override
	protected void initViews() {

		// The handler given to setupListView starts again from offset 0: it clears and refreshes
		// first, so loadRecords sends start=0.
		setupListView(listView, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				records.clear();
				listAdapter.notifyDataSetChanged();
				loadRecords();
			}
		});

		listAdapter = new ActivityListAdapter(records, new ItemViewProvider() {

			@SuppressLint("UseValueOf")
			@Override
			public View getView(View convertView, Object data, int position) {

				// The record is fetched from the adapter by position rather than taken from the
				// data argument.
				final ActivityDTO activity = (ActivityDTO) listAdapter
						.getItem(position);

				ViewHolder viewHolder = null;
				// New rows inflate the layout once and cache the child views in a ViewHolder tag;
				// recycled rows reuse that tag.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(IncomeDetailActivity.this)
							.inflate(R.layout.income_detail_list_item, null);

					viewHolder.titleText = (TextView) convertView
							.findViewById(R.id.tv_title);
					viewHolder.timeText = (TextView) convertView
							.findViewById(R.id.tv_time);
					viewHolder.priceText = (TextView) convertView
							.findViewById(R.id.tv_price);
					viewHolder.coverImage = (ImageView) convertView
							.findViewById(R.id.iv_image);
					viewHolder.totalText = (TextView) convertView
							.findViewById(R.id.tv_total);
					viewHolder.totalText2 = (TextView) convertView
							.findViewById(R.id.tv_total2);
					viewHolder.joinNumText = (TextView) convertView
							.findViewById(R.id.tv_join_num);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				ImageLoader.getInstance().display(
						viewHolder.coverImage,
						activity.getActivityCover(),
						R.drawable.default_img);

				viewHolder.titleText.setText(activity.getActivityTitle());
				viewHolder.timeText.setText(activity.getActivityTime() + "");

				// Shows the free label when getPreActivityPrice equals a Long 0, and otherwise
				// shows getActivityPrice with a yuan sign.
				if (activity.getPreActivityPrice().equals(new Long(0))) {
					viewHolder.priceText.setText("免费");
				} else {
					viewHolder.priceText
							.setText("￥" + activity.getActivityPrice());
				}

				viewHolder.joinNumText.setText(activity.getRushu() + "人报名");
				// The first total is heji minus tuikuan, shown underlined: heji 500 with tuikuan
				// 120 shows 380. The second total is heji itself.
				viewHolder.totalText.setText(Html.fromHtml("<u>"
						+ activity.getHeji().subtract(activity.getTuikuan())
						+ "</u>"));

				viewHolder.totalText2.setText(Html.fromHtml("<u>"
						+ activity.getHeji() + "</u>"));

				// The listener is rebuilt on every bind so a recycled row opens the activity it
				// currently shows.
				viewHolder.coverImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Bundle extras = new Bundle();
						extras.putString("activityNo", activity.getActivityNo());
						ActivityNavigator.getInstance().startActivity(
								ActivityDetailActivity.class, extras);
					}
				});

				return convertView;
			}
		});

		listView.setAdapter(listAdapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				records.clear();
				listAdapter.notifyDataSetChanged();
				loadRecords();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadRecords();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The row position is reduced by one before lookup, so the first clickable row
				// maps to records index 0.
				ActivityDTO object = (ActivityDTO) listAdapter
						.getItem(position - 1);

				Bundle extras = new Bundle();
				extras.putSerializable("object", object);
				ActivityNavigator.getInstance().startActivity(
						IncomeOrderDetailActivity.class, extras);
			}
		});
	}

	private void loadRecords() {
		{
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("token", UserManager.getInstance().getUser()
					.getToken());
			// Offset paging: after two full pages records holds 20 items, so the next request
			// sends start=20 and limit=10.
			params.addQueryStringParameter("start", records.size() + "");
			params.addQueryStringParameter("limit", "10");

			HttpHelper.getInstance().post(
					"https://www.app-server.example/woyaowan/api/merchant/queryMertPubActi",
					params,
					new HttpCallback() {

						@Override
						public void onResponse(HttpResponse response) {
							IncomeDetailActivity.this.response = response;
							handler.sendEmptyMessage(1056);
						}
					});

			// The blocking spinner appears only for the first page; later pages rely on the
			// pull-to-refresh indicator.
			if (records.size() <= 0) {
				showLoading();
			}
		}
	}

	@Override
	protected void handleMessage(int message) {
		try {
			// Both the spinner and the refresh indicator are stopped for every message, before the
			// reply is looked at.
			dismissLoading();
			listView.onRefreshComplete();

			switch (message) {
			case 1056: {
				if (response.getCode() == 1) {
					// The data string must be a JSON object with a "rows" array of ActivityDTO;
					// anything else throws and lands in the catch below.
					JSONObject jsonObject = new JSONObject(response.getData());
					List<ActivityDTO> items = GsonHelper.getGson().fromJson(
							jsonObject.getJSONArray("rows").toString(),
							new TypeToken<List<ActivityDTO>>() {
							}.getType());
					records.addAll(items);
					listAdapter.notifyDataSetChanged();

					// An empty list after appending switches the view to its empty state.
					if (records.size() <= 0) {
						records.clear();
						listStatus.showEmpty();
					}
				} else if (response.getCode() == 2) {
					// Code 2 triggers autoLogin and appends nothing.
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			}
			}

		} catch (Exception e) {
			// Parse and network failures are shown as a toast with the exception message.
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		// Reloading on every resume means that returning from a detail screen shows fresh figures
		// from offset 0.
		super.onResume();
		records.clear();
		listAdapter.notifyDataSetChanged();
		showLoading();
		loadRecords();
	}
}
