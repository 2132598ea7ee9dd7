/*
 * Shows a paged list of members for the memberNo in the launching intent, loaded from the collect
 * users endpoint with a memberNo query parameter. loadData posts a request whose offset is the
 * current list size. The callback stores the reply in the inherited response field and posts
 * message 1024, and handleMessage parses it into CollectUserDTO rows appended to dataList.
 * Pull-down, the retry click set up by setupListView and every onResume clear the list first so
 * the next request starts at offset 0, while pull-up keeps the list and fetches the following
 * page. Tapping a row opens MyActivity for that row's collect type number.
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
import com.belriria.toplay.bean.dto.CollectUserDTO;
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
public class MyActivityTab1Activity extends BaseActivity {
	@ViewInject(R.id.listview)
	private PullToRefreshListView	  listView;
	private ActivityListAdapter	      adapter;
	private List<Object>	          dataList	= new ArrayList<Object>();
	private String	              	  memberNo;
	
	private void loadData() {
		RequestParams params = new RequestParams();
		// The token comes from the logged-in user held by UserManager. start is the number of rows
		// already shown and limit fixes the page size, so after two full pages start is 20.
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("memberNo", memberNo);
		params.addQueryStringParameter("start", dataList.size() + "");
		params.addQueryStringParameter("limit", "10");
		
		HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/collect/collectUsers", params, new HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				MyActivityTab1Activity.this.response = response;
				handler.sendEmptyMessage(1024);
			}
		});
		
		// The loading indicator is shown only when the list is empty, that is for a first page.
		if (dataList.size() <= 0)
			showLoading();
	}
	
	@Override
	protected void handleMessage(int what) {
		try {
			dismissLoading();
			switch (what) {
			case 1024: {
				// Code 1 means the data field holds a JSON object whose rows array is read as
				// CollectUserDTO items. Code 2 calls autoLogin, and any other code shows the
				// server message as a toast.
				if (response.getCode() == 1) {
					JSONObject jo = new JSONObject(response.getData());
					
					@SuppressWarnings("serial")
					List<CollectUserDTO> data = GsonHelper.getGson().fromJson(jo.getJSONArray("rows").toString(),
							new TypeToken<List<CollectUserDTO>>() {
							}.getType());
					// Appending rather than replacing is what makes pull-up paging work, so
					// callers that want a fresh list clear dataList before loadData.
					dataList.addAll(data);
					
					adapter.notifyDataSetChanged();
					if (dataList.size() <= 0) {
						dataList.clear();
						listStatus.showEmpty(); // 表示数据为空
					}
					
					listView.onRefreshComplete();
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
			// Any JSON or Gson failure is shown as a toast with the exception message. The finally
			// block ends the refresh animation on every path, including failures and unexpected
			// message codes.
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		} finally {
			listView.onRefreshComplete();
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
				// The cast assumes dataList holds only CollectUserDTO, which holds as long as
				// handleMessage is the only place adding to it.
				final CollectUserDTO bean = (CollectUserDTO) adapter.getItem(position);
				
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(MyActivityTab1Activity.this).inflate(R.layout.member_list_item, null);
					holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
					holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				holder.tvName.setText(bean.getCollectNickName());
				ImageLoader.getInstance().display(holder.ivImage, bean.getCollectHeadPath(), R.drawable.default_member_photo);
				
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
				// The click position is one higher than the adapter index, so position 1 maps to
				// dataList item 0.
				CollectUserDTO bean = (CollectUserDTO) adapter.getItem(position - 1);
				
				Bundle values = new Bundle();
				values.putSerializable("memberNo", bean.getCollectTypeNo());
				ActivityNavigator.getInstance().startActivity(MyActivity.class, values);
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Reloads from offset 0 each time the screen resumes, so returning from another screen
		// shows fresh data.
		super.onResume();
		dataList.clear();
		adapter.notifyDataSetChanged();
		showLoading();
		loadData();
	}
	
}
