/*
 * Shows the user's verification records as a paged pull-to-refresh list. loadRecords requests ten
 * rows at a time, starting at the current size of records. Its callback posts message 1055 so that
 * handleMessage parses the rows, appends them and refreshes the adapter. Pulling down, tapping the
 * view passed to setupListView, and every onResume clear records first so loading restarts at
 * offset 0, while pulling up appends the next page. Tapping a row opens EntryListActivity and
 * tapping a cover opens ActivityDetailActivity, both keyed by the record's activityNo.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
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
 * 验证记录页面
 * 
 */
@ContentView(R.layout.activity_listview)
public class VerificationRecordActivity extends BaseActivity {
	
	@ViewInject(R.id.listview)
	private PullToRefreshListView listView;
	
	/**
	 * Wraps records; each change to records in this class is followed by notifyDataSetChanged on
	 * it.
	 */
	private ActivityListAdapter adapter;
	
	/**
	 * Holds ActivityListModeDetailDTO items; its size doubles as the paging offset sent by
	 * loadRecords.
	 */
	private List<Object> records = new ArrayList<Object>();

	@Override
	protected void initTitle() {
		setTitleText("验证记录");
		initBackButton();
	}
	
	@Override
	protected void handleMessage(int what) {
		try {
			// Both the loading spinner and the pull-to-refresh indicator are stopped before the
			// reply is examined, so they clear even on error codes or exceptions.
			dismissLoading();
			listView.onRefreshComplete();
			String msg;
			switch (what) {
			case 1055:
				if (response.getCode() == 1) {
					JSONObject json = new JSONObject(response.getData());
					// The reply data is a JSON object whose rows array Gson turns into the DTO
					// list.
					List<ActivityListModeDetailDTO> details = GsonHelper.getGson().fromJson(json.getJSONArray("rows").toString(), new TypeToken<List<ActivityListModeDetailDTO>>(){}.getType());
					// Appends rather than replaces, which is how pull-up paging accumulates pages;
					// callers that restart clear records beforehand.
					records.addAll(details);
					adapter.notifyDataSetChanged();
					// When nothing has been loaded at all, the list status switches to its empty
					// view.
					if (records.size() <= 0) {
						records.clear();
						listStatus.showEmpty();
					}
				} else if (response.getCode() == 2) {
					// session expired, log in again
					autoLogin(this);
				} else {
					msg = response.getMessage();
					AppContext.getInstance().showToast(msg);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			AppContext.getInstance().showToast(e.getMessage());
		}
		
	}
	
	/**
	 * 加载验证记录
	 */
	private void loadRecords() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		// The offset is the number of records already held, so after two full pages it is 20 and
		// the server is asked for rows from 20 onward; limit fixes the page size at 10.
		params.addQueryStringParameter("start", records.size() + "");	
		params.addQueryStringParameter("limit", "10");
		
		HttpHelper.getInstance().post("https://www.server.example/app/api/myActivity/checkRecord", params, new HttpCallback() {
			
			@Override
			public void onResponse(HttpResponse response) {
				VerificationRecordActivity.this.response = response;
				handler.sendEmptyMessage(1055);
			}
		});
		
		// The spinner only appears for a first-page load; paging relies on the pull-to-refresh
		// indicator instead.
		if (records.size() <= 0) {
			showLoading();
		}
	}

	
	@Override
	protected void initViews() {
		// The listener given to setupListView clears the list and reloads from offset 0.
		setupListView(listView, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				records.clear();
				adapter.notifyDataSetChanged();
				loadRecords();
			}
		});
		
		adapter = new ActivityListAdapter(records, new ItemViewProvider() {
			
			@Override
			@SuppressLint("UseValueOf")
			public View getView(View v, Object data, int position) {
				// The row's DTO is read from the adapter by position rather than from the data
				// argument.
				final ActivityListModeDetailDTO dto = (ActivityListModeDetailDTO) adapter.getItem(position);
				ViewHolder holder;
				if (v == null) {
					holder = new ViewHolder();
					v = LayoutInflater.from(VerificationRecordActivity.this).inflate(R.layout.activity_verification_record, null);
					holder.titleText = (TextView) v.findViewById(R.id.tv_title);
					holder.addressText = (TextView) v.findViewById(R.id.tv_address);
					holder.timeText = (TextView) v.findViewById(R.id.tv_time);
					holder.priceText = (TextView) v.findViewById(R.id.tv_price);
					holder.coverImage = (ImageView) v.findViewById(R.id.iv_image);
					holder.joinNumText = (TextView) v.findViewById(R.id.tv_join_num);
					holder.checkNumText = (TextView) v.findViewById(R.id.tv_num);
					holder.noCheckNumText = (TextView) v.findViewById(R.id.tv_num2);
					v.setTag(holder);
				} else {
					holder = (ViewHolder) v.getTag();
				}
				
				ImageLoader.getInstance().display(holder.coverImage, dto.getActivityCover(), R.drawable.default_img);
				
				holder.titleText.setText(dto.getActivityTitle());
				holder.addressText.setText(dto.getActivityAddress());
				holder.timeText.setText(dto.getActivityTime() + "");
				// A zero preMinPrice shows the free label; otherwise minPrice is shown with a yuan
				// suffix.
				if (dto.getPreMinPrice().equals(new Long(0))) {
					holder.priceText.setText("免费");
				} else {
					holder.priceText.setText(dto.getMinPrice() + "元");
				}
				holder.joinNumText.setText(dto.getApplyedNum() + "人报名");
				holder.checkNumText.setText(dto.getCheckNum() + "人");
				holder.noCheckNumText.setText(dto.getNoCheckNum() + "人");
				
				// A fresh listener is set on every bind, so a reused row's cover opens the detail
				// of the record it currently shows.
				holder.coverImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("activityNo", dto.getActivityNo());
						ActivityNavigator.getInstance().startActivity(ActivityDetailActivity.class, bundle);
					}
				});
				
				return v;
			}
		});
		
		listView.setAdapter(adapter);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// reload from the start
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				records.clear();
				adapter.notifyDataSetChanged();
				loadRecords();
			}

			// load the next page
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadRecords();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is lowered by one before lookup, so click position 1 reads record
				// 0.
				ActivityListModeDetailDTO dto = (ActivityListModeDetailDTO) adapter.getItem(position-1);
				Bundle bundle = new Bundle();
				bundle.putString("activityNo", dto.getActivityNo());
				ActivityNavigator.getInstance().startActivity(EntryListActivity.class, bundle);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen discards the loaded rows and reloads from offset 0.
		records.clear();
		adapter.notifyDataSetChanged();
		showLoading();
		loadRecords();
	}

}
