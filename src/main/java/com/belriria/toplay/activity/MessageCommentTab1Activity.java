/*
 * Lists the activities the logged-in member has joined, with each one's good and bad comment
 * counts, and opens the comment list for an activity when its row is tapped. loadJoinedActivities
 * requests ten rows starting at the current item count and signals 1071. handleMessage decodes the
 * "rows" array into ActivityListModeDetailDTO objects and appends them. Pull-down clears the list
 * and reloads, pull-up fetches the next page, and onResume restarts from the first page.
 * MessageCommentDetailActivity reads the tapped row's activityNo to load that activity's comments.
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
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.image.ImageLoader;
import com.belriria.utils.navigation.ActivityNavigator;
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
public class MessageCommentTab1Activity extends BaseActivity {

	@ViewInject(R.id.listview)
	private PullToRefreshListView listView;

	private ActivityListAdapter adapter;
	/**
	 * Shared with the adapter. Its size is the paging offset sent with each request.
	 */
	private List<Object> items = new ArrayList<Object>();

	private void loadJoinedActivities() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		// The token and the member number both come from the user held by UserManager, so a
		// logged-in user must exist before loading.
		params.addQueryStringParameter("memberNo", UserManager.getInstance().getUser()
				.getMemberNo());
		// Offset example: with 10 rows loaded, a pull-up requests start 10 and limit 10.
		params.addQueryStringParameter("start", items.size() + "");
		params.addQueryStringParameter("limit", "10");
		HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/myActivity/queryJoinActivity", params,
				new HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				MessageCommentTab1Activity.this.response = response;
				handler.sendEmptyMessage(1071);
			}
		});
		// The loading indicator shows only when the first page is being fetched.
		if (items.size() <= 0) {
			showLoading();
		}
	}

	@Override
	protected void initViews() {
		setupListView(listView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				items.clear();
				adapter.notifyDataSetChanged();
				loadJoinedActivities();
			}
		});

		adapter = new ActivityListAdapter(items, new ItemViewProvider() {
			@Override
			public View getView(View convertView, Object itemData, int position) {
				final ActivityListModeDetailDTO item = (ActivityListModeDetailDTO) adapter.getItem(position);
				ViewHolder viewHolder;

				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(MessageCommentTab1Activity.this).inflate(
							R.layout.comment_list_item, null);
					viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_image);
					viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
					viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
					viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					viewHolder.goodNumText = (TextView) convertView.findViewById(R.id.tv_good_num);
					viewHolder.badNumText = (TextView) convertView.findViewById(R.id.tv_bad_num);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				ImageLoader.getInstance().display(viewHolder.image, item.getActivityCover(), R.drawable.default_img);
				viewHolder.titleText.setText(item.getActivityTitle());
				// The total comment count goes into the price text view. With numeric counts the
				// parenthesised sum is computed first, so 3 good and 1 bad show as 4 followed by
				// the label.
				viewHolder.priceText.setText((item.getGoodDesc() + item.getBadDesc()) + "评论");
				viewHolder.timeText.setText(item.getCreateTime());
				viewHolder.goodNumText.setText(item.getGoodDesc() + "");
				viewHolder.badNumText.setText(item.getBadDesc() + "");
				return convertView;
			}
		});

		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				items.clear();
				adapter.notifyDataSetChanged();
				loadJoinedActivities();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadJoinedActivities();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is one ahead of the item index, so position 1 maps to the
				// first entry in items.
				ActivityListModeDetailDTO item = (ActivityListModeDetailDTO) adapter.getItem(position - 1);
				Bundle bundle = new Bundle();
				// MessageCommentDetailActivity reads this key to choose which activity's comments
				// to load.
				bundle.putString("activityNo", item.getActivityNo());
				ActivityNavigator.getInstance().startActivity(MessageCommentDetailActivity.class, bundle);
			}
		});
	}

	@Override
	protected void initTitle() {

	}

	@Override
	protected void handleMessage(int what) {
		try {
			dismissLoading();
			// The pull indicator is also stopped in the finally block, so it ends on success, on a
			// failure code or on an exception.
			switch (what) {
			case 1071:
				// 请求成功
				if (response.getCode() == 1) {
					JSONObject jsonObject = new JSONObject(response.getData());
					@SuppressWarnings("serial")
					List<ActivityListModeDetailDTO> list = GsonHelper.getGson().fromJson(
							jsonObject.getJSONArray("rows").toString(),
							new TypeToken<List<ActivityListModeDetailDTO>>() {
							}.getType());
					items.addAll(list);
					adapter.notifyDataSetChanged();
					// The empty state appears only when nothing has been loaded at all after this
					// reply.
					if (items.size() <= 0) {
						items.clear();
						listStatus.showEmpty();
					}
					listView.onRefreshComplete();
				}
				else if (response.getCode() == 2) {
					// Code 2 triggers autoLogin. Any other non-success code shows the server's
					// message as a toast.
					autoLogin(this);
				}
				// 请求失败
				else {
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
			listView.onRefreshComplete();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing resets the offset, so every return to this screen reloads from the first page.
		items.clear();
		adapter.notifyDataSetChanged();
		showLoading();
		loadJoinedActivities();
	}
}
