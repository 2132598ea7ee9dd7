/*
 * Lists "friend_share" messages fetched in one request, with a marker on those created after the
 * previous visit. loadMessages posts the query, and its callback stores the reply in the inherited
 * response field and sends 1072 to the handler. handleMessage then parses it on the handler's
 * thread. The adapter draws rows from the shared messages list, and clicking a row expands or
 * collapses its content.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @ClassName: MessageActivityTab1Activity
 * @Description: 活动消息标签1
 * 
 */
@ContentView(R.layout.activity_listview_tab)
public class MessageActivityTab1Activity extends BaseActivity {

	/**
	 * 下拉刷新 ListView
	 */
	@ViewInject(R.id.listview)
	private PullToRefreshListView listView;

	/**
	 * 适配器
	 */
	private ActivityListAdapter adapter;

	/** 消息列表 */
	private List<Object> messages = new ArrayList<Object>();

	/**
	 * Previous visit time from the host's "lastTime" extra, either in yyyy-MM-dd HH:mm:ss form or
	 * empty.
	 */
	private String lastTime;

	@Override
	protected void handleMessage(int what) {
		try {
			// Runs for every message, so the spinner and refresh state are cleared even for other
			// codes or when parsing throws.
			dismissLoading();
			listView.onRefreshComplete();
			switch (what) {
			case 1072:
				// 状态 1：成功，2：需要重新登录
				if (response.getCode() == 1) {
					// Code 1: data is a JSON object whose "rows" array Gson maps to Message
					// objects.
					JSONObject jsonResp = new JSONObject(response.getData());
					List<Message> homeListResp = GsonHelper
							.getGson()
							.fromJson(jsonResp.getJSONArray("rows").toString(),
									new TypeToken<List<Message>>() {
									}.getType());
					// Rows are appended rather than replaced, which is why the refresh listener
					// clears the list before reloading.
					messages.addAll(homeListResp);
					adapter.notifyDataSetChanged();
					if (messages.size() <= 0) {
						messages.clear();
						listStatus.showEmpty();
					}
				} else if (response.getCode() == 2) {
					// Code 2 means the session needs a new login; any other code shows the server
					// message.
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
			// A JSON or Gson failure ends here and shows the exception text as a toast.
			AppContext.getInstance().showToast(e.getMessage());
		}
	}

	@Override
	protected void initData() {
		lastTime = getIntent().getStringExtra("lastTime");
		setupListView(listView, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears first because handleMessage appends results to the same list.
				messages.clear();
				adapter.notifyDataSetChanged();
				loadMessages();
			}
		});
		adapter = new ActivityListAdapter(messages, new ItemViewProvider() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public View getView(View view, Object data, int position) {
				// Reads the row from the adapter by position. ViewHolder caches the child views on
				// the row view, so a recycled row skips the findViewById calls.
				final Message message = (Message) adapter.getItem(position);
				ViewHolder holder = null;
				if (view == null) {
					holder = new ViewHolder();
					view = LayoutInflater.from(
							MessageActivityTab1Activity.this).inflate(
							R.layout.message_list_item, null);
					holder.ivImage1 = (ImageView) view
							.findViewById(R.id.iv_image1);
					holder.ivImage2 = (ImageView) view
							.findViewById(R.id.iv_image2);
					holder.tvTitle = (TextView) view
							.findViewById(R.id.tv_title);
					holder.tvContent = (TextView) view
							.findViewById(R.id.tv_content);
					holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				holder.tvTitle.setText(message.getMessageTitle());
				holder.tvContent.setText(message.getMessageContent());
				holder.tvTime.setText(""+message.getCreateTime());
				// The marker ivImage1 shows when no earlier visit is known, or when the creation
				// time is strictly later than lastTime. With lastTime at 10:00:00, a message at
				// 10:00:01 gets it and one at 10:00:00 does not.
				if(lastTime.isEmpty()){
					holder.ivImage1.setVisibility(View.VISIBLE);
				}else{
					try {
						Date lt =(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(lastTime);
						if((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(message.getCreateTime()).getTime()>lt.getTime()){
							holder.ivImage1.setVisibility(View.VISIBLE);
						}else{
							holder.ivImage1.setVisibility(View.INVISIBLE);
						}
					} catch (Exception e) {
						// A createTime that does not fit the pattern hides the marker instead of
						// breaking the row.
						holder.ivImage1.setVisibility(View.INVISIBLE);
						e.printStackTrace();
					}
				}
				return view;
			}
		});
		listView.setAdapter(adapter);
		// Pull gestures are off, so reloading happens only through the listener given to
		// setupListView.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ViewHolder holder = (ViewHolder) view.getTag();
				// Switches the content between two lines and 99 lines and swaps the arrow icon;
				// expanding also hides the marker on this row view.
				if (holder.tvContent.getMaxLines() ==2) {
					holder.tvContent.setMaxLines(99);
					holder.ivImage2
							.setImageResource(R.drawable.icon_text_upper);
					holder.ivImage1.setVisibility(View.INVISIBLE);
				} else {
					holder.tvContent.setMaxLines(2);
					holder.ivImage2
							.setImageResource(R.drawable.icon_text_lower);
				}
			}
		});
		loadMessages();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initViews() {
	}

	/** 加载消息 */
	private void loadMessages() {
		RequestParams params = new RequestParams();
		// Needs a logged-in user, because the result of getUser() is used directly for its token.
		params.addQueryStringParameter("token", UserManager.getInstance()
				.getUser().getToken());
		params.addQueryStringParameter("messageType", "friend_share");
		params.addQueryStringParameter("start", "0");
		// start 0 and limit 999 fetch everything in a single page, so no paging is done.
		params.addQueryStringParameter("limit", "999");
		HttpHelper.getInstance().post(
				"https://www.appserver.example/app/api/sysMessage/queryMessagePage", params,
				new HttpCallback() {
					@Override
					public void onResponse(HttpResponse resp) {
						response = resp;
						handler.sendEmptyMessage(1072);
					}
				});
		// Shown after the request is queued; handleMessage dismisses it when the reply arrives.
		showLoading();
	}

}
