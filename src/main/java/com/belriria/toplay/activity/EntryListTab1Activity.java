/*
 * Shows a paged list of all sign-up orders for the activity number passed in the intent, with
 * buyer, order, price, quantity and check-in state on each row. loadOrders posts with status
 * "all", stores the reply in the inherited response field and sends message 1054. handleMessage
 * parses that reply and appends the rows. The list size is the next start offset, so every refresh
 * clears orderList before loading.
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
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.GsonHelper;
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

@ContentView(R.layout.activity_listview_tab)
public class EntryListTab1Activity extends BaseActivity {

	@ViewInject(R.id.listview)
	private PullToRefreshListView listView;

	private ActivityListAdapter adapter;

	/**
	 * Shared by the adapter and the paging logic: appended rows appear after notifyDataSetChanged,
	 * and the list size is sent as start.
	 */
	private List<Object> orderList = new ArrayList<Object>();
	private String activityNo;

	private void loadOrders() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser()
				.getToken());
		params.addQueryStringParameter("activityNo", activityNo);
		params.addQueryStringParameter("status", "all");
		// With 10 rows loaded this sends start 10 and limit 10, so the next request asks for the
		// following ten rows.
		params.addQueryStringParameter("start", "" + orderList.size());
		params.addQueryStringParameter("limit", "10");
		HttpHelper.getInstance().post("https://www.app.example/woyaowan/api/scancheck/checkRecord", params,
				new HttpCallback() {
					@Override
					public void onResponse(HttpResponse response) {
						EntryListTab1Activity.this.response = response;
						EntryListTab1Activity.this.handler.sendEmptyMessage(1054);
					}
				});
		// Only the first page shows the blocking loading view; later pages rely on the pull-up
		// indicator.
		if (orderList.size() <= 0)
			showLoading();
	}

	@Override
	protected void handleMessage(int what) {
		try {
			// Both indicators end first, so they stop for every outcome, including a thrown
			// exception.
			dismissLoading();
			listView.onRefreshComplete();
			switch (what) {
			case 1054:
				// Code 1 appends the parsed "rows" array, code 2 calls autoLogin, and any other
				// code shows the server's message as a toast.
				if (response.getCode() == 1) {
					JSONObject res = new JSONObject(response.getData());
					List<OrderInfoDTO> _orderList = GsonHelper
							.getGson()
							.fromJson(res.getJSONArray("rows").toString(),
									new TypeToken<List<OrderInfoDTO>>() {
									}.getType());
					orderList.addAll(_orderList);
					adapter.notifyDataSetChanged();

					// The list is still empty only when nothing has ever loaded, which shows the
					// empty state.
					if (orderList.size() <= 0) {
						orderList.clear();
						listStatus.showEmpty();
					}
					listView.onRefreshComplete();
				} else if(response.getCode() == 2){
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
			AppContext.getInstance().showToast(e.getMessage());
		}
	}

	/**
	 * Left empty; EntryListActivity, which builds the intent for this tab, sets its own title.
	 */
	@Override
	protected void initTitle() {
		
	}

	@Override
	protected void initViews() {
		// activityNo must be read before the first loadOrders, which runs from onResume and from
		// the retry and refresh listeners.
		activityNo = getIntent().getStringExtra("activityNo");
		
		setupListView(listView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderList.clear();
				adapter.notifyDataSetChanged();
				loadOrders();
			}
		});
		adapter = new ActivityListAdapter(orderList, new ItemViewProvider() {
			@Override
			@SuppressLint("UseValueOf")
			public View getView(View convertView, Object dataObject,
					int position) {
				final OrderInfoDTO orderInfo = ((OrderInfoDTO) adapter
						.getItem(position));
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(EntryListTab1Activity.this).inflate(
							R.layout.activity_entry_list_list_item, null);
					holder.nameText = (TextView) convertView
							.findViewById(R.id.tv_name);
					holder.phoneText = (TextView) convertView
							.findViewById(R.id.tv_phone);
					holder.orderNoText = (TextView) convertView
							.findViewById(R.id.tv_order_no);
					holder.timeText = (TextView) convertView
							.findViewById(R.id.tv_time);
					holder.priceText = (TextView) convertView
							.findViewById(R.id.tv_price);
					holder.numText = (TextView) convertView
							.findViewById(R.id.tv_num);
					holder.statusText = (TextView) convertView
							.findViewById(R.id.tv_status);
					holder.button = (FButton) convertView
							.findViewById(R.id.btn);
					holder.rowLayout = (RelativeLayout) convertView
							.findViewById(R.id.rl_item);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Only the first row shows the rl_item block, so it works as a header above the
				// list.
				holder.rowLayout.setVisibility(position == 0 ? View.VISIBLE
						: View.GONE);
				holder.nameText.setText("姓名：" + orderInfo.getMemberName());
				holder.phoneText.setText("手机号码：" + orderInfo.getReceiverMobile());
				holder.orderNoText.setText("订单号  " + orderInfo.getOrderNo());
				holder.timeText.setText("下单时间："+orderInfo.getCreateTime());
				
				// Long.equals compares both type and value, so only a preMinPrice of Long 0 shows
				// the free label. Any other value shows minPrice after a yuan sign; a minPrice of
				// 50 gives "￥50".
				if (orderInfo.getPreMinPrice().equals(new Long(0))) {
					holder.priceText.setText("免费");
				} else {
					holder.priceText.setText("￥" + orderInfo.getMinPrice());
				}
				holder.numText.setText("×" + orderInfo.getApplyedNum());
				
				// An empty checkTime means the order is not yet verified. Such rows show a button
				// that dials the receiver's mobile through callPhone.
				if (orderInfo.getCheckTime().isEmpty()) {
					holder.statusText.setText("未验证，暂无");
					// The listener is set on every bind because rows are recycled, and each row
					// must call its own order's number.
					holder.button
							.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									callPhone(orderInfo.getReceiverMobile(), EntryListTab1Activity.this);
								}
							});
					holder.button.setVisibility(View.VISIBLE);
				} else {
					holder.statusText.setText(orderInfo.getCheckTime());
					// Verified rows hide the call button and show the check time instead.
					holder.button.setVisibility(View.GONE);
				}
				return convertView;
			}
		});
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				orderList.clear();
				adapter.notifyDataSetChanged();
				loadOrders();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadOrders();
			}
		});
	}

	@Override
	protected void onResume() {
		// Each resume clears and reloads the list, so returning to this tab shows fresh data. The
		// adapter from initViews must already exist here.
		super.onResume();
		orderList.clear();
		adapter.notifyDataSetChanged();
		showLoading();
		loadOrders();
	}
}
