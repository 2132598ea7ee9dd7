/*
 * Runs the same paged pull-to-refresh flow as the collected-activities list, but for collected
 * merchants. loadData posts the token, member number, start = items.size() and limit 10. The
 * callback parks the reply in the inherited response field and posts message 1051, and
 * handleMessage appends the parsed CollectShopDTO rows. Each row shows the merchant's avatar,
 * nickname, publish count and last date, and tapping one opens MyActivity for that merchant.
 */
package com.belriria.toplay.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.dto.CollectShopDTO;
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
import com.belriria.utils.widgets.imageview.CircleImageView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我收藏的商家
 *
 */
@ContentView(R.layout.activity_listview_tab)
public class MyCollectionTab2Activity extends BaseActivity{
	@ViewInject(R.id.listview)
	private PullToRefreshListView listView;
	
	/**
	 * Backing list for the adapter; its size is the offset for the next page.
	 */
	private List<Object> items = new ArrayList<Object>();
	private ActivityListAdapter adapter;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume drops the cached rows and reloads from offset 0. It needs the adapter
		// created in initViews.
		items.clear();
		adapter.notifyDataSetChanged();
		showLoading();
		loadData();
	}
	private void loadData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("memberNo", UserManager.getInstance().getUser().getMemberNo());
		// For example, after one full page of 10, a pull-up requests start=10.
		params.addQueryStringParameter("start", "" + items.size());
		params.addQueryStringParameter("limit", "10");

		HttpHelper.getInstance().post("https://server.example/app/api/collect/collectMerchant", params, new HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				MyCollectionTab2Activity.this.response = response;
				// Hands the reply to the UI handler; only message 1051 is acted on in
				// handleMessage.
				MyCollectionTab2Activity.this.handler.sendEmptyMessage(1051);
			}
		});
		
		if (items.size() <= 0) {
			showLoading();
		}
	}
	
	@Override
	protected void handleMessage(int msgID) {
		try {
			// Closes the loading and refresh states before branching, so they end even on errors
			// or unknown message ids.
			dismissLoading();
			listView.onRefreshComplete();
			switch (msgID) {
				case 1051:
					// Code 1 parses data as JSON and turns its "rows" array into CollectShopDTO
					// objects. Code 2 calls autoLogin, and other codes toast the server message.
					if(response.getCode() == 1){
						JSONObject jsonobj=new JSONObject(response.getData());
						List<CollectShopDTO> results = GsonHelper.getGson().fromJson(jsonobj.getJSONArray("rows").toString(),
								new TypeToken<List<CollectShopDTO>>() { }.getType());
						items.addAll(results);
						adapter.notifyDataSetChanged();
						// Only an overall empty list shows the empty state; an empty later page
						// changes nothing.
						if (items.size() <= 0) {
							items.clear();
							listStatus.showEmpty();
						}
						// 结束刷新状态
					}else if(response.getCode() == 2){
						autoLogin(this);
					}else{
						AppContext.getInstance().showToast(response.getMessage());
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			// Parse errors are reported as a toast of the exception message rather than stopping
			// the screen.
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}
	
	@Override
	protected void initData() {
		
	}

	@Override
	protected void initViews() {
		// The retry action from the status view clears the rows and reloads from offset 0.
		setupListView(listView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				items.clear();
				adapter.notifyDataSetChanged();
				loadData();
			}
		});
		
		adapter = new ActivityListAdapter(items, new ItemViewProvider() {
			
			@Override
			public View getView(View convertView, Object item, int position) {
				// Row data comes from the adapter by position; the holder caches the four child
				// views for recycled rows.
				CollectShopDTO dto = (CollectShopDTO) adapter.getItem(position);
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(MyCollectionTab2Activity.this).inflate(R.layout.my_follow_shop_list_item, null);
					
					viewHolder.headImage = (CircleImageView) convertView.findViewById(R.id.my_img);
					viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
					viewHolder.num = (TextView) convertView.findViewById(R.id.tv_num);
					viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
					
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				ImageLoader.getInstance().display(viewHolder.headImage, dto.getCollectHeadPath(), R.drawable.default_member_photo);
				viewHolder.title.setText(dto.getCollectNickName());
				// The count is concatenated into a string so that setText receives text and does
				// not treat an int as a resource id.
				viewHolder.num.setText("" + dto.getPubCount());
				viewHolder.time.setText(dto.getLastDate());
				return convertView;
			}
		});
		listView.setAdapter(adapter);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from offset 0, while pull-up below appends the next page at
				// the current size.
				items.clear();
				adapter.notifyDataSetChanged();
				loadData();
			}
			
			// 上拉加载更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
		
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The adapter index is the list position minus one. The merchant's
								// collectTypeNo is sent under the "memberNo" key.
								CollectShopDTO dto = (CollectShopDTO) adapter.getItem(position-1);
								Bundle bundle = new Bundle();
								bundle.putSerializable("memberNo", dto.getCollectTypeNo());
								ActivityNavigator.getInstance().startActivity(MyActivity.class, bundle);
						}
				});
	}
}
