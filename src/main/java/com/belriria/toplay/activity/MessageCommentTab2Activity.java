/*
 * Shows a paged list of the user's published activities with good and bad counts for each, and
 * opens the comment detail screen when a row is tapped. requestList posts the token, the member
 * number, an offset equal to the current item count and a page size of 10. Its callback stores the
 * reply in the inherited response field and signals the handler with 1021, so handleMessage parses
 * the "rows" array on the handler's thread. Pull-down, the list status click and onResume all
 * clear items before requesting, so the offset restarts at 0, while pull-up keeps items so the
 * offset moves forward.
 */
package com.belriria.toplay.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.dto.ActivityListModeDetailDTO;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.holder.ViewHolder;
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
public class MessageCommentTab2Activity extends BaseActivity {

	@ViewInject(R.id.listview)
	private PullToRefreshListView listView;

	/**
	 * Built in initViews; getView casts every entry back to ActivityListModeDetailDTO, so nothing
	 * else may be added to items.
	 */
	private ActivityListAdapter adapter;

	/**
	 * The adapter's backing list; its size is the paging offset, e.g. after two full pages of 10
	 * the next request sends start=20.
	 */
	private List<Object> items = new ArrayList<Object>();

	private void requestList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("activityMemberNo", UserManager.getInstance().getUser().getMemberNo());
		// Because the offset is taken from items.size(), a caller that wants the first page must
		// clear items before calling.
		params.addQueryStringParameter("start", items.size() + "");
		params.addQueryStringParameter("limit", "10");
		HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/activity/publishActivitys", params, new HttpCallback() {
			@Override
			public void onResponse(HttpResponse result) {
				// The result is passed through the response field and the handler rather than used
				// here; response must be assigned before the message is sent, since handleMessage
				// reads it for 1021.
				MessageCommentTab2Activity.this.response = result;
				MessageCommentTab2Activity.this.handler.sendEmptyMessage(1021);
			}
		});
		// show the loading view only while the list is still empty
		if (items.size() <= 0) {
			showLoading();
		}
	}

	@Override
	protected void handleMessage(int m) {
		try {
			// Loading is dismissed for every message, including failures, before the result is
			// examined.
			dismissLoading();
			switch (m) {
			case 1021:
				// Code 1 carries data, code 2 triggers autoLogin, and any other code shows the
				// server's message as a toast.
				if (response.getCode() == 1) {
					JSONObject json = new JSONObject(response.getData());
					// The TypeToken keeps the generic element type so Gson builds DTO objects; a
					// missing "rows" key throws JSONException, which the catch below turns into a
					// toast.
					List<ActivityListModeDetailDTO> list = GsonHelper.getGson().fromJson(json.getJSONArray("rows").toString(), new TypeToken<List<ActivityListModeDetailDTO>>() {
					}.getType());
					items.addAll(list);
					adapter.notifyDataSetChanged();
					// Checked after appending, so the empty view appears only when the whole list
					// is empty, not when a later page returns no rows.
					if (items.size() <= 0) {
						items.clear();
						listStatus.showEmpty();
					}
					listView.onRefreshComplete();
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
		} finally {
			// Runs on success, on other codes and on exceptions, so the pull-to-refresh indicator
			// always stops.
			listView.onRefreshComplete();
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		// The listener handed to setupListView reloads from offset 0 by clearing items and the
		// adapter before requesting.
		setupListView(listView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				items.clear();
				adapter.notifyDataSetChanged();
				requestList();
			}
		});
		adapter = new ActivityListAdapter(items, new ItemViewProvider() {
			@Override
			public View getView(View convertView, Object item, int position) {
				// The row is read through adapter.getItem(position), not from the item parameter.
				final ActivityListModeDetailDTO activity = (ActivityListModeDetailDTO) adapter.getItem(position);
				ViewHolder holder = null;
				// A new row inflates comment_list_item and caches its child views in a ViewHolder
				// tag; a recycled row reuses that tag instead of looking the views up again.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(MessageCommentTab2Activity.this).inflate(R.layout.comment_list_item, null);
					holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);

					holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
					holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);

					holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
					holder.tvGoodNum = (TextView) convertView.findViewById(R.id.tv_good_num);
					holder.tvBadNum = (TextView) convertView.findViewById(R.id.tv_bad_num);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				ImageLoader.getInstance().display(holder.ivImage, activity.getActivityCover(), R.drawable.default_img);
				holder.tvTitle.setText(activity.getActivityTitle());
				holder.tvPrice.setText(activity.getGoodDesc() + activity.getBadDesc() + "评论");
				holder.tvTime.setText(activity.getCreateTime());
				holder.tvGoodNum.setText(activity.getGoodDesc() + "");
				holder.tvBadNum.setText(activity.getBadDesc() + "");
				return convertView;
			}

		});
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing first makes the refreshed first page replace the old rows; pull-up
				// below leaves items so start equals the count already loaded.
				items.clear();
				adapter.notifyDataSetChanged();
				requestList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestList();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list's header occupies position 0
				ActivityListModeDetailDTO item = (ActivityListModeDetailDTO) adapter.getItem(position - 1);
				Bundle bundle = new Bundle();
				bundle.putString("activityNo", item.getActivityNo());
				// Only the activityNo string is passed to the detail screen.
				ActivityNavigator.getInstance().startActivity(MessageCommentDetailActivity.class, bundle);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen discards loaded pages and requests the first page again.
		items.clear();
		adapter.notifyDataSetChanged();
		showLoading();
		requestList();
	}
}
