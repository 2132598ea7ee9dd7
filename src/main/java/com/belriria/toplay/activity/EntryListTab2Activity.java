/*
 * Shows the paged list of order records with status "uncheck" for the activity number passed in
 * the intent. loadRecords asks for ten rows, using the current list size as the start offset. Its
 * callback stores the reply in the inherited response field and sends message 1054. handleMessage
 * then parses that reply into OrderInfoDTO rows appended to entries. Pull-down, the list's click
 * hook and onResume clear entries before loading, so they restart at offset zero; pull-up keeps
 * the rows and fetches the next page.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.dto.OrderInfoDTO;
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
import com.belriria.utils.widgets.button.FButton;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 待验证列表
 * 
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
@ContentView(R.layout.activity_listview_tab)
public class EntryListTab2Activity extends BaseActivity
{
	
	@ViewInject(R.id.listview)
	private PullToRefreshListView listView;
	
	private ActivityListAdapter adapter = null;
	
	// Backing list shared with the adapter; its size is also the start offset of the next request,
	// so it must be cleared before reloading from the top.
	private List entries = new ArrayList();
	
	// Read from the intent extra and sent with every page request; getStringExtra gives null when
	// the extra is absent.
	private String activityNo;
	
	@Override
	protected void handleMessage(int msg)
	{
		try
		{
			
			// Both indicators are stopped before any branch, so they end even on error codes or a
			// parse exception.
			dismissLoading();
			listView.onRefreshComplete();
			switch (msg)
			{
				case 1054:
					if (response.getCode() == 1)
					{
						// A successful reply holds a JSON object whose rows array Gson turns into
						// OrderInfoDTO items.
						JSONObject rsp = new JSONObject(response.getData());
						List list = GsonHelper.getGson().fromJson(rsp.getJSONArray("rows").toString(), new TypeToken<List<OrderInfoDTO>>() {}.getType());
                        // Appending lets pulled-up pages accumulate; a fresh list needs entries
                        // cleared first.
                        entries.addAll(list);
                        adapter.notifyDataSetChanged();
                        
                        // The empty view appears only when nothing has been loaded at all, not
                        // when a later page is empty.
                        if(entries.size() <= 0) {
                        	entries.clear();
                        	listStatus.showEmpty();
                        }
                        
						
					} else if (response.getCode() == 2)
					{
						
						// Code 2 hands off to the base class re-login instead of showing a
						// message.
						autoLogin(this);
					} else
					{
						AppContext.getInstance().showToast(response.getMessage());
					}
					break;
				default:
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			
			AppContext.getInstance().showToast(e.getMessage());
		}
	}
	
	@Override
	protected void initViews()
	{
		
	}
	
	@Override
	protected void initData()
	{

		activityNo = getIntent().getStringExtra("activityNo");
		
		// The listener given here clears the rows and reloads from offset zero.
		setupListView(listView, new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				entries.clear();
				adapter.notifyDataSetChanged();
				
				loadRecords();
			}
		});
		
        adapter = new ActivityListAdapter(entries, new ItemViewProvider(){
			@SuppressLint("UseValueOf")
			@Override
			public View getView(View convertView, Object item, int position)
			{
				
				ViewHolder holder = null;
			    // The order is read back from the adapter by position; the item argument is not
			    // used.
			    final OrderInfoDTO order = (OrderInfoDTO) adapter.getItem(position);

				// A new row inflates the item layout once and caches its child views in a
				// ViewHolder tag, which recycled rows reuse.
				if (convertView == null)
				{
					holder = new ViewHolder();
					convertView =
							LayoutInflater.from(EntryListTab2Activity.this).inflate(
									R.layout.activity_entry_list_list_item, null);
					holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
					holder.phoneText = (TextView) convertView.findViewById(R.id.tv_phone);
					holder.orderNoText = (TextView) convertView.findViewById(R.id.tv_order_no);
					holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
					holder.numText = (TextView) convertView.findViewById(R.id.tv_num);
					holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);

					holder.actionButton = (FButton) convertView.findViewById(R.id.btn);
					
					holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.rl_item);
					
					convertView.setTag(holder);
				} else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				
				// The rl_item section is shown only on the first row.
				holder.itemLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
				
				holder.nameText.setText("姓名：" + order.getMemberName());
				holder.phoneText.setText("手机号码："+order.getReceiverMobile());
				holder.orderNoText.setText("订单号  "+order.getOrderNo());
				holder.timeText.setText("下单时间："+order.getCreateTime());
				
				// The free label depends on getPreMinPrice equalling zero, while the non-zero case
				// shows getMinPrice with the yuan suffix.
				if(order.getPreMinPrice().equals(new Long(0))) {
					holder.priceText.setText("免费");
				} else {
					holder.priceText.setText(order.getMinPrice() + "元");
				}	
				
				holder.numText.setText("×" + order.getApplyedNum());
				
				// An empty check time marks an unverified order, whose button dials the receiver's
				// mobile. Both branches set the button's visibility because recycled rows would
				// otherwise keep another row's state.
				if(order.getCheckTime().isEmpty()) {
					holder.statusText.setText("未验证，暂无");
					holder.actionButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							
							callPhone(order.getReceiverMobile(), EntryListTab2Activity.this);
						}
					});
					holder.actionButton.setVisibility(View.VISIBLE);
				} else {
					holder.statusText.setText(order.getCheckTime());
					holder.actionButton.setVisibility(View.GONE);
				}
				
				
				return convertView;
			}
		});
        
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				
				entries.clear();
				adapter.notifyDataSetChanged();
				loadRecords();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				
				// Keeps loaded rows; with 20 entries the next request asks for start 20, limit 10.
				loadRecords();
			}
		});
	}
	
	// Requests one page of unchecked records for activityNo with the logged-in user's token.
	private void loadRecords()
	{
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("activityNo", activityNo);
		params.addQueryStringParameter("status", "uncheck");
		params.addQueryStringParameter("start", entries.size() + "");
		params.addQueryStringParameter("limit", "10");
		HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/scancheck/checkRecord", params, new HttpCallback()
		{
			@Override
			public void onResponse(HttpResponse response)
			{
				
				EntryListTab2Activity.this.response = response;
				handler.sendEmptyMessage(1054);
			}
		});
		// The dialog shows only for the first page; later pages rely on the pull-up indicator.
		if (entries.size() <= 0)
		{
			showLoading();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Every return to the screen drops current rows and reloads from the first page.
		entries.clear();
		adapter.notifyDataSetChanged();
		showLoading();
		loadRecords();
	}
}
