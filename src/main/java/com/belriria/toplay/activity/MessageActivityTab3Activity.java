/*
 * Shows the current user's system-notice messages in a list and marks the ones newer than a time
 * passed in by the launching screen. loadMessages posts one request for the first 999 notices,
 * stores the reply in the inherited response field and signals code 1072. handleMessage then
 * decodes the "rows" array into Message objects, appends them to items and refreshes the adapter.
 * getView fills each row and decides its new-marker from lastTime, and tapping a row expands or
 * collapses the message text. Pull gestures are disabled, so the list reloads only through the
 * listener given to setupListView.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.domain.Message;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.pulltorefresh.PullToRefreshBase;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.belriria.utils.toast.AppContext;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_listview_tab)
public class MessageActivityTab3Activity extends BaseActivity {

	@ViewInject(R.id.listview)
	private PullToRefreshListView listView;

	/**
	 * Backing list shared with the adapter. It is only appended to on a successful reply, so every
	 * reload must clear it first or rows would be duplicated.
	 */
	private List<Object> items = new ArrayList<Object>();
	private ActivityListAdapter adapter;

	/**
	 * Time string from the launching intent, in the same yyyy-MM-dd HH:mm:ss form as message
	 * create times. An empty value marks every message as new.
	 */
	private String lastTime;

	private void loadMessages() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("messageType", "system_notice");
		// Always asks from offset 0 with a limit of 999, so one request returns the whole list and
		// no paging is done.
		params.addQueryStringParameter("start", "0");
		params.addQueryStringParameter("limit", "999");
		HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/sysMessage/queryMessagePage", params,
				new HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				// The reply is parked in the inherited field and read by handleMessage's case
				// 1072, so the two codes must stay equal.
				MessageActivityTab3Activity.this.response = response;
				handler.sendEmptyMessage(1072);
			}
		});

		showLoading();
	}

	@Override
	protected void initViews() {
		lastTime = getIntent().getStringExtra("lastTime");
		setupListView(listView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing before loading matters because handleMessage appends to items rather
				// than replacing them.
				items.clear();
				adapter.notifyDataSetChanged();
				loadMessages();
			}
		});

		adapter = new ActivityListAdapter(items, new ItemViewProvider() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public View getView(View convertView, Object itemData, int position) {
				final Message item = (Message) adapter.getItem(position);
				final ViewHolder viewHolder;

				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(MessageActivityTab3Activity.this).inflate(
							R.layout.message_list_item, null);
					viewHolder.image1 = (ImageView) convertView.findViewById(R.id.iv_image1);
					viewHolder.image2 = (ImageView) convertView.findViewById(R.id.iv_image2);
					viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
					viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
					viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				viewHolder.titleText.setText(item.getMessageTitle());
				viewHolder.contentText.setText(item.getMessageContent());
				viewHolder.timeText.setText(item.getCreateTime() + "");

				// Example: a message created one second after lastTime gives a getTime difference
				// of 1000 ms, so the marker shows; an equal or earlier time hides it. Because row
				// views are recycled, every branch sets the visibility explicitly.
				if (lastTime.isEmpty()) {
					viewHolder.image1.setVisibility(View.VISIBLE);
				} else {
					try {
						Date lastDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lastTime);
						Date createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getCreateTime());

						Log.i("==lastDate==", lastDate.getTime() + "");
						Log.i("==createDate==", createDate.getTime() + "");

						if (createDate.getTime() > lastDate.getTime()) {
							viewHolder.image1.setVisibility(View.VISIBLE);
						} else {
							viewHolder.image1.setVisibility(View.INVISIBLE);
						}
					} catch (Exception e) {
						viewHolder.image1.setVisibility(View.INVISIBLE);
						e.printStackTrace();
					}

				}
				return convertView;
			}
		});

		listView.setAdapter(adapter);
		// Pull-down and pull-up are turned off because the whole list arrives in one request.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				// Toggles between a two-line preview and up to 99 lines and swaps the arrow icon.
				// Expanding also hides the new-marker on that row view, but getView recomputes the
				// marker from the times whenever the view is bound again.
				if (viewHolder.contentText.getMaxLines() == 2) {
					viewHolder.contentText.setMaxLines(99);
					viewHolder.image2.setImageResource(R.drawable.icon_text_upper);
					viewHolder.image1.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.contentText.setMaxLines(2);
					viewHolder.image2.setImageResource(R.drawable.icon_text_lower);
				}
			}
		});

		loadMessages();

	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void handleMessage(int what) {
		try {
			dismissLoading();
			listView.onRefreshComplete();
			switch (what) {
			case 1072:
				// 请求成功
				if (response.getCode() == 1) {
					JSONObject jsonObject = new JSONObject(response.getData());
					@SuppressWarnings("serial")
					List<Message> list = GsonHelper.getGson().fromJson(jsonObject.getJSONArray("rows").toString(),
							new TypeToken<List<Message>>() {
							}.getType());
					items.addAll(list);
					adapter.notifyDataSetChanged();
					// The empty state shows only when the list is still empty after appending,
					// which means the load returned no rows.
					if (items.size() <= 0) {
						items.clear();
						listStatus.showEmpty();
					}
				}
				else if (response.getCode() == 2) {
					// Code 2 triggers a fresh login instead of showing rows. Any other non-success
					// code shows the server's message as a toast.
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
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
