/*
 * Shows the signed-in user's collected activities in a pull-to-refresh list loaded in pages of 10.
 * loadData posts the user's token, member number and an offset equal to the current item count.
 * Its callback stores the reply in the inherited response field and posts message 1037, so
 * handleMessage parses it on the handler's thread. Results are appended to items, which the
 * adapter renders through the inline ItemViewProvider. Resuming, pulling down or retrying from the
 * status view clears items first, so paging restarts at offset 0, while pulling up appends the
 * next page.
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
import com.belriria.toplay.bean.dto.CollectActivityDTO;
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

/**
 * 我收藏的活动
 */
@ContentView(R.layout.activity_listview_tab)
public class MyCollectionTab1Activity extends BaseActivity {
	
	@ViewInject(R.id.listview)
	private PullToRefreshListView listView;
	
	/**
	 * Shared backing list for the adapter; its size doubles as the paging offset sent by loadData.
	 */
	private List<Object> items = new ArrayList<Object>();
	private ActivityListAdapter adapter;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen. The adapter is created in initViews, so initViews
		// must have run before onResume or this line throws.
		items.clear();
		adapter.notifyDataSetChanged();
		showLoading();
		loadData();
	}
	
	private void loadData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("memberNo", UserManager.getInstance().getUser().getMemberNo());
		// The offset equals the rows already held: with 20 items loaded, a pull-up asks for
		// start=20 and limit=10; after a clear it asks for start=0.
		params.addQueryStringParameter("start", "" + items.size());
		params.addQueryStringParameter("limit", "10");

		HttpHelper.getInstance().post("https://server.example/app/api/collect/collectActivitys", params, new HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				// The network callback only hands the reply over; parsing and list changes happen
				// later in handleMessage via the handler.
				MyCollectionTab1Activity.this.response = response;
				MyCollectionTab1Activity.this.handler.sendEmptyMessage(1037);
			}
		});
		
		if (items.size() <= 0) {
			showLoading();
		}
	}

	@Override
	protected void handleMessage(int msgID) {
		try {
			// The loading dialog and the refresh header are closed for every message, whatever the
			// outcome.
			dismissLoading();
			listView.onRefreshComplete();
			switch (msgID) {
				case 1037:
					// Code 1 means success, with data holding a JSON object whose "rows" array is
					// turned into CollectActivityDTO objects. Code 2 calls autoLogin, and any
					// other code shows the server message as a toast.
					if(response.getCode() == 1){
						JSONObject jsonobj=new JSONObject(response.getData());
						List<CollectActivityDTO> results = GsonHelper.getGson().fromJson(jsonobj.getJSONArray("rows").toString(),
								new TypeToken<List<CollectActivityDTO>>() { }.getType());
						items.addAll(results);
						adapter.notifyDataSetChanged();
						// The empty state appears only when the whole list is still empty; a later
						// page that adds nothing leaves the existing rows as they are.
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
			// JSON and Gson parsing errors end up here and are shown to the user as a toast of the
			// exception message.
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}
	
	@Override
	protected void initViews() {
		// This listener is the retry action of the list status view; it clears the rows and
		// reloads from offset 0.
		setupListView(listView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				items.clear();
				adapter.notifyDataSetChanged();
				loadData();
			}
		});
		
		adapter = new ActivityListAdapter(items, new ItemViewProvider() {
			
			@SuppressLint({ "ResourceAsColor", "UseValueOf" })
			@Override
			public View getView(View convertView, Object item, int position) {
				// Row data is read back from the adapter by position; the view holder caches the
				// child views so recycled rows skip findViewById.
				CollectActivityDTO dto = (CollectActivityDTO) adapter.getItem(position);
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(MyCollectionTab1Activity.this).inflate(R.layout.my_collection_activity_list_item, null);
					
					viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
					viewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
					viewHolder.address = (TextView) convertView.findViewById(R.id.tv_address);
					viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
					viewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
					viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_image);
					viewHolder.overImage = (ImageView) convertView.findViewById(R.id.iv_image2);
					
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				ImageLoader.getInstance().display(viewHolder.image, dto.getActivityCover(), R.drawable.default_img);
				viewHolder.title.setText(dto.getActivityTitle());
				// A preMinPrice equal to 0 is shown as free; otherwise the text is minPrice
				// followed by the yuan unit.
				if(dto.getPreMinPrice().equals(new Long(0))){
					viewHolder.price.setText("免费");
				}else
				{
					viewHolder.price.setText(dto.getMinPrice()+"元");
				}
				viewHolder.address.setText(dto.getActivityAddress());
				viewHolder.time.setText(dto.getActivityTime()+"");
				
				if(dto.getPreMinPrice().equals(new Long(0))){
					viewHolder.price.setText("免费");
				}else{
					viewHolder.price.setText(dto.getMinPrice()+"元");
				}
				
				// isOver is compared with the string "true". Ended activities get the overlay
				// image and grey title and price, others get black and the button colour. Both
				// branches set every value because rows are recycled.
				if(dto.getIsOver().equals("true")){
					viewHolder.overImage.setVisibility(View.VISIBLE);
					viewHolder.title.setTextColor(getResources().getColor(R.color.text_color_hui));
					viewHolder.price.setTextColor(getResources().getColor(R.color.text_color_hui));
				}else{
					viewHolder.overImage.setVisibility(View.GONE);
					viewHolder.title.setTextColor(getResources().getColor(R.color.black));
					viewHolder.price.setTextColor(getResources().getColor(R.color.app_btn_color));
				}
				return convertView;
			}
		});
		listView.setAdapter(adapter);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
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
				// Click positions run one ahead of adapter indices, so list position 1 opens item
				// 0; its activity number is passed to ActivityDetailActivity.
				CollectActivityDTO dto = (CollectActivityDTO) adapter.getItem(position-1);
				Bundle bundle = new Bundle();
				bundle.putString("activityNo", dto.getActivityNo());
				ActivityNavigator.getInstance().startActivity(ActivityDetailActivity.class, bundle);
			}
		});
	}

	@Override
	protected void initData() {
	
	}
}
