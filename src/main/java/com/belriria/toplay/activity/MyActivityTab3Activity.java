/*
 * Lists the activities published by the incoming memberNo, fetched page by page from the publish
 * activities endpoint as activityMemberNo. loadData sends start equal to the number of rows
 * already shown. The callback saves the reply and posts message 1021, and handleMessage appends
 * parsed ActivityListModeDetailDTO rows to dataList. Rows are drawn into play_list_item views with
 * cover, title, address, time, price, sign-up count and the good and bad counts, and a tap opens
 * ActivityDetailActivity for that activity number. Resume, pull-down and the retry click all
 * reload from offset 0.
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
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.toplay.callback.ItemViewProvider;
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

@ContentView(R.layout.activity_listview_tab)
public class MyActivityTab3Activity extends BaseActivity {
	@ViewInject(R.id.listview)
	private PullToRefreshListView	  listView;
	private ActivityListAdapter	      adapter;
	private List<Object>	          dataList	= new ArrayList<Object>();
	
	private String	              	  memberNo;
	
	private void loadData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		// The member filter is sent as activityMemberNo. With limit 10, a list already holding 10
		// rows asks for start 10.
		params.addQueryStringParameter("activityMemberNo", memberNo);
		params.addQueryStringParameter("start", dataList.size() + "");
		params.addQueryStringParameter("limit", "10");
		
		HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/activity/publishActivitys", params, new HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				MyActivityTab3Activity.this.response = response;
				// This tab uses message code 1021, and handleMessage acts only on that value, so
				// both must change together.
				handler.sendEmptyMessage(1021);
			}
		});
		
		if (dataList.size() <= 0)
			showLoading();
	}
	
	@Override
	protected void handleMessage(int what) {
		try {
			dismissLoading();
			// Refresh is ended before the switch so the pull animation stops even when the reply
			// cannot be parsed.
			listView.onRefreshComplete();
			switch (what) {
			case 1021: {
				// Code 1 parses the rows array of the data object. Code 2 calls autoLogin, and
				// other codes toast the server message.
				if (response.getCode() == 1) {
					JSONObject jo = new JSONObject(response.getData());
					
					@SuppressWarnings("serial")
					List<ActivityListModeDetailDTO> data = GsonHelper.getGson().fromJson(jo.getJSONArray("rows").toString(),
							new TypeToken<List<ActivityListModeDetailDTO>>() {
							}.getType());
					dataList.addAll(data);
					
					adapter.notifyDataSetChanged();
					// The empty view appears only when no page has yielded any row.
					if (dataList.size() <= 0) {
						dataList.clear();
						listStatus.showEmpty(); // 表示数据为空
					}
					
				} else if (response.getCode() == 2) {
					autoLogin(this);
				} else {
					// 其他情况！
					AppContext.getInstance().showToast(response.getMessage());
				}
				
				break;
			}
			
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}
	
	@Override
	protected void initTitle() {
		
	}
	
	@Override
	protected void initViews() {
		memberNo = getIntent().getStringExtra("memberNo");
		
		setupListView(listView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataList.clear();
				adapter.notifyDataSetChanged();
				loadData();
			}
		});
		
		adapter = new ActivityListAdapter(dataList, new ItemViewProvider() {
			@Override
			public View getView(View convertView, Object value, int position) {
				ViewHolder holder = null;
				// The cast requires every element of dataList to be ActivityListModeDetailDTO,
				// which holds because handleMessage is the only code adding rows.
				final ActivityListModeDetailDTO bean = (ActivityListModeDetailDTO) adapter.getItem(position);
				
				// A new row view is inflated only when none is recycled. Its eight child views are
				// looked up once and cached in the holder tag, and recycled views reuse them.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(MyActivityTab3Activity.this).inflate(R.layout.play_list_item, null);
					holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
					holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
					holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
					holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
					
					holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
					
					holder.tvSignNum = (TextView) convertView.findViewById(R.id.tv_sign_num);
					holder.tvGoodNum = (TextView) convertView.findViewById(R.id.tv_good_num);
					holder.tvBadNum = (TextView) convertView.findViewById(R.id.tv_bad_num);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				ImageLoader.getInstance().display(holder.ivImage, bean.getActivityCover(), R.drawable.default_img);
				holder.tvTitle.setText(bean.getActivityTitle());
				holder.tvAddress.setText(bean.getActivityAddress());
				// Appending an empty string turns the time value into text whatever its type, so
				// setText receives a String.
				holder.tvTime.setText(bean.getActivityTime() + "");
				
				// The check compares getPreMinPrice with a boxed Long zero. When it matches, the
				// fixed free label is shown; otherwise getMinPrice is shown with the currency
				// suffix.
				if (bean.getPreMinPrice().equals(0L))
					holder.tvPrice.setText("免费");
				else
					holder.tvPrice.setText(bean.getMinPrice() + "元");
				
				// Counts are concatenated with strings so setText gets text, because an int passed
				// alone would be read as a resource id.
				holder.tvSignNum.setText(bean.getApplyedNum() + "人报名");
				holder.tvGoodNum.setText(bean.getGoodDesc() + "");
				holder.tvBadNum.setText(bean.getBadDesc() + "");
				
				return convertView;
			}
		});
		listView.setAdapter(adapter);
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
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position counts one row ahead of the adapter, so position 1 opens
				// dataList item 0.
				ActivityListModeDetailDTO bean = (ActivityListModeDetailDTO) adapter.getItem(position - 1);
				
				Bundle values = new Bundle();
				values.putString("activityNo", bean.getActivityNo());
				ActivityNavigator.getInstance().startActivity(ActivityDetailActivity.class, values);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		dataList.clear();
		adapter.notifyDataSetChanged();
		showLoading();
		loadData();
	}
	
}
