/*
 * Shows a paged list of the members who rewarded one activity, chosen by the activityNo extra, and
 * opens a member's page when a row is tapped. loadRecords posts a request for the next page. Its
 * callback stores the reply in the inherited response field and sends message 1081. handleMessage
 * then parses the rows into RewardDTO objects and appends them to rewards. The adapter draws from
 * that same list, so every change to rewards is followed by notifyDataSetChanged. Pull down, the
 * retry listener and onResume all clear the list first, which resets paging to the start.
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
import com.belriria.toplay.bean.dto.RewardDTO;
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

/**
 * 打赏人员列表页面
 */
@ContentView(R.layout.activity_listview)
public class ActivityRewardMemberActivity extends BaseActivity {
	@ViewInject(R.id.listview)
	private PullToRefreshListView	listView;
	/**
	 * Backing list shared with the adapter. Its size doubles as the paging offset sent to the
	 * server, so it must hold exactly the rows already loaded, in order.
	 */
	private List<Object>			rewards	= new ArrayList<Object>();
	private ActivityListAdapter		adapter;
	private String					activityNo;

	@Override
	protected void initTitle() {
		this.setTitleText("打赏("+getIntent().getStringExtra("rewardNum")+"人)");
		this.initBackButton();
	}

	@Override
	protected void initViews() {
		activityNo=getIntent().getStringExtra("activityNo");
		// The listener given to setupListView clears the list before reloading, so the request
		// goes out with start 0.
		this.setupListView(this.listView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rewards.clear();
				adapter.notifyDataSetChanged();
				loadRecords();
			}
		});
		adapter = new ActivityListAdapter(rewards, new ItemViewProvider() {
			@Override
			public View getView(View view, Object parent, int position) {
				ViewHolder holder;
				// Fetched before the recycling branch because both new and reused rows are filled
				// from it below.
				final RewardDTO dto = (RewardDTO) adapter.getItem(position);
				if (view == null) {
					holder = new ViewHolder();
					view = LayoutInflater.from(ActivityRewardMemberActivity.this).inflate(R.layout.reward_member_list_item, null);
					holder.image = (ImageView) view.findViewById(R.id.iv_image);
					holder.name = (TextView) view.findViewById(R.id.tv_name);
					holder.time = (TextView) view.findViewById(R.id.tv_time);
					holder.price = (TextView) view.findViewById(R.id.tv_price);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				holder.name.setText(dto.getNickName());
				holder.time.setText(dto.getCreateTime());
				holder.price.setText(dto.getRewardAmt()+"元");
				// Falls back to the default member photo while loading or when the head path
				// yields no image.
				ImageLoader.getInstance().display(holder.image, dto.getHeadPath(), R.drawable.default_member_photo);
				return view;
			}

		});

		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				rewards.clear();
				adapter.notifyDataSetChanged();
				loadRecords();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Leaves the list intact, so start equals the number of rows already held and the
				// next 10 follow them.
				loadRecords();
			}

		});
		// 点击条目
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// The click position is one ahead of the adapter index here, so one is subtracted
				// to reach the tapped RewardDTO.
				final	RewardDTO dto = (RewardDTO) adapter.getItem(position-1);
				final Bundle bundle = new Bundle();
				bundle.putSerializable("memberNo", dto.getMemberNo());
				ActivityNavigator.getInstance().startActivity(MyActivity.class, bundle);

			}
		});

	}

	private void loadRecords() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("rewardTypeNo", activityNo);
		// Offset paging: with 20 rows held, start is 20 and limit 10 asks for rows 20 to 29. After
		// a clear, start is 0.
		params.addQueryStringParameter("start", rewards.size() + "");
		params.addQueryStringParameter("limit", "10");
		HttpHelper.getInstance().post("https://www.service.example/app/api/reward/record", params, new HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				// The reply is handed to the UI thread through the shared response field and
				// message 1081 instead of being handled inside the callback.
				ActivityRewardMemberActivity.this.response = response;
				handler.sendEmptyMessage(1081);
			}
		});
		// The loading overlay only covers the first page; later pages are added without it.
		if (rewards.size() <= 0) {
			showLoading();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the list is rebuilt from the first page. It is
		// the only place in this class that starts the initial load.
		rewards.clear();
		adapter.notifyDataSetChanged();
		showLoading();
		loadRecords();
	}
	@Override
	protected void handleMessage(int what) {
		try {
			// Both indicators are stopped before any branch, so they end on success, on error and
			// on exceptions alike.
			dismissLoading();
			listView.onRefreshComplete();
			switch (what) {
			case 1081: {
				// Code 1 is success, code 2 triggers autoLogin, and any other code shows the
				// server message.
				if (response.getCode() == 1) {
					JSONObject jsonObject = new JSONObject(response.getData());
					List<RewardDTO> list = GsonHelper.getGson().fromJson(jsonObject.getJSONArray("rows").toString(), new TypeToken<List<RewardDTO>>() {
					}.getType());
					rewards.addAll(list);
					adapter.notifyDataSetChanged();

					// The list can only be empty here after an empty first page, so the empty
					// state appears only when nothing was ever loaded.
					if (rewards.size() <= 0) {
						rewards.clear();
						this.listStatus.showEmpty();
					}

				} else if (response.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
			}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			// JSON and Gson parsing failures end here and are shown as a toast.
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}
}
