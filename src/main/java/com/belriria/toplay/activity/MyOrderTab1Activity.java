/*
 * Shows the signed-in user's orders from the queryOrder2NoPay endpoint in a pull-to-refresh list,
 * ten rows per request, and lets each row cancel its order, open a comment screen, open the
 * activity or open order details. loadOrders posts the request with an offset equal to the rows
 * already held. Its callback stores the reply in response and posts message 1030, and
 * handleMessage then parses the rows into orders and refreshes the adapter. The orders list is
 * shared by the adapter, the refresh listeners and the row handlers, so each of them clears,
 * appends to or removes from the same list the adapter draws.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.dto.ActivityDTO;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.dialog.TipDialog;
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
import com.belriria.utils.widgets.imageview.CircleImageView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_listview_tab)
public class MyOrderTab1Activity extends BaseActivity {
	/**
	 * Built in initViews over orders; each row reads its order back through this adapter's getItem
	 * by position.
	 */
	private ActivityListAdapter adapter;
    /**
     * Holds ActivityDTO rows typed as Object; its size also serves as the paging offset that
     * loadOrders sends.
     */
    private List<Object> orders = new ArrayList<Object>();
	
    @ViewInject(R.id.listview)
    private PullToRefreshListView listView;
    
	/**
	 * Requests the next page: start is the current row count and limit is 10, so with 20 rows held
	 * the server is asked for the rows from offset 20. The reply is not parsed here; the callback
	 * stores it and posts 1030, and handleMessage does the work.
	 */
	private void loadOrders(){
    	RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("start", orders.size()+"");
		params.addQueryStringParameter("limit", "10");
		HttpHelper.getInstance().post("https://www.app-host.example/api/order/queryOrder2NoPay", params, new HttpCallback() {
			@Override
			public void onResponse(final HttpResponse i) {
				// The reply is kept in the response field so that handleMessage can read it when
				// message 1030 arrives.
				response = i;
				handler.sendEmptyMessage(1030);
			}
		});
		// The spinner shows only for a first page; pull-up paging keeps the existing rows visible
		// instead.
		if(orders.size()<=0){
			showLoading();
		}
    }
	
	
	
	@Override
	protected void handleMessage(int msg) {
		try{
			dismissLoading();
			listView.onRefreshComplete();
			switch(msg){
			
			case 1030:
				// Code 1 means the data string is a JSON object whose rows array maps to
				// ActivityDTO; code 2 triggers autoLogin; any other code shows the server message
				// as a toast.
				if(response.getCode()==1){
					JSONObject json = new JSONObject(response.getData());
					List<ActivityDTO> _result = GsonHelper.getGson().fromJson(
							json.getJSONArray("rows").toString(), new TypeToken<List<ActivityDTO>>(){}.getType());
					// Appends rather than replaces, which is what lets pull-up paging grow the
					// list; paths that want a fresh list clear orders before loading.
					orders.addAll(_result);
					adapter.notifyDataSetChanged();
					// When nothing is held even after the append, the empty state is shown.
					if(orders.size()<=0){
						orders.clear();
						listStatus.showEmpty();
					}
				}else if(response.getCode()==2){
					autoLogin(this);
				} else{
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			}	

		}catch(Exception ex){
			// Any JSON or parsing failure lands here and is shown to the user as a toast of the
			// exception message.
			ex.printStackTrace();
			AppContext.getInstance().showToast(ex.getMessage());
		}
	}
	
	
	@Override
	protected void initData() {
	}
	
	@Override
	protected void initViews() {
		// The retry action from setupListView clears the list first, so the reload starts at
		// offset zero.
		setupListView(listView, new OnClickListener() {
			@Override
			public void onClick(View v) {
				orders.clear();
				adapter.notifyDataSetChanged();
				loadOrders();
			}
		});
		
		// Binds order_list_item rows; convertView may be a recycled row, so every field and
		// listener is set again on each call.
		adapter = new ActivityListAdapter(orders, new ItemViewProvider() {
			@Override
			@SuppressLint("UseValueOf")
			public View getView(View convertView, Object conent, final int position) {
				//initialize ViewHolder
				final ActivityDTO activity = (ActivityDTO) adapter.getItem(position);
				ViewHolder viewHolder = null;
				// On first use the layout is inflated and its child views are cached in a
				// ViewHolder tag; on reuse the tag is read back and the lookups are skipped.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(MyOrderTab1Activity.this).inflate(R.layout.order_list_item, null);
					viewHolder.headImage = (CircleImageView)convertView.findViewById(R.id.my_img);
					viewHolder.name = (TextView)convertView.findViewById(R.id.tv_name);
					viewHolder.image = (ImageView)convertView.findViewById(R.id.iv_image);
					viewHolder.title = (TextView)convertView.findViewById(R.id.tv_title);
					viewHolder.address = (TextView)convertView.findViewById(R.id.tv_address);
					viewHolder.time =(TextView)convertView.findViewById(R.id.tv_time);
					viewHolder.price =(TextView)convertView.findViewById(R.id.tv_price);
					viewHolder.bottom =(TextView)convertView.findViewById(R.id.tv_bottom);
					viewHolder.status = (TextView)convertView.findViewById(R.id.tv_status);
					viewHolder.cancel = (TextView)convertView.findViewById(R.id.tv_cancel);
					viewHolder.comment = (TextView)convertView.findViewById(R.id.tv_comment);
					
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				
				//set item's value
				ImageLoader.getInstance().display(viewHolder.headImage, UserManager.getInstance().getUser().getHeadPath(), R.drawable.default_member_photo);
				// The header image and name come from the signed-in user, not from the order, so
				// every row shows the same person.
				viewHolder.name.setText(UserManager.getInstance().getUser().getNickname());
				ImageLoader.getInstance().display(viewHolder.image , activity.getActivityCover(), R.drawable.default_img);
				viewHolder.title.setText(activity.getActivityTitle());
				viewHolder.address.setText(activity.getActivityAddress());
				viewHolder.time.setText(activity.getActivityTime());
				
				// The free label depends on preActivityPrice being exactly 0; otherwise
				// activityPrice is shown after a yuan sign, so 88 becomes ￥88.
				if(activity.getPreActivityPrice().equals(new Long(0))){
					viewHolder.price.setText("免费");
				}else {
					viewHolder.price.setText("￥"+activity.getActivityPrice());
				}
				
				viewHolder.status.setText(activity.getOrderStatus().getChName());
				
				// The comment button shows only when the status name equals that literal; the
				// other branch also clears the listener, so a recycled row does not keep a
				// previous order's handler.
				if("未评价".equals(activity.getOrderStatus().getChName())){
					viewHolder.comment.setVisibility(View.VISIBLE);
					viewHolder.comment.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("activityNo", activity.getActivityNo());
							bundle.putString("orderNo", activity.getOrderNo());
							ActivityNavigator.getInstance().startActivity(ActivityManageCommentActivity.class, bundle);
						}
					});
				}else {
					viewHolder.comment.setVisibility(View.GONE);
					viewHolder.comment.setOnClickListener(null);
				}
				
				// Quantity and paid amount go on one line, so num 2 and realAmt 50 give ×2 and
				// ￥50.
				viewHolder.bottom.setText("数量：×"+activity.getNum() +" 实付款: ￥"+activity.getRealAmt()+"");
			
				
				// Cancel is offered on every row in this tab.
				viewHolder.cancel.setVisibility(View.VISIBLE);
				viewHolder.cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is kept in the tipDialog field so that the OK handler below
						// can dismiss it.
						tipDialog = new TipDialog(MyOrderTab1Activity.this, "确定取消订单？", "确定取消订单？");
						tipDialog.setCancelable(false);
						tipDialog.showWithOkListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								tipDialog.dismiss();
								RequestParams params = new RequestParams();
								params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
								params.addQueryStringParameter("orderNo", activity.getOrderNo());
								params.addQueryStringParameter("activityNo", activity.getActivityNo());
								HttpHelper.getInstance().post("https://www.app-host.example/api/myActivity/cancelMyJoinActivity", params, new HttpCallback() {
									@Override
									public void onResponse(final HttpResponse i) {
										try {
											dismissLoading();
											if(i.getCode()==1){
												AppContext.getInstance().showToast("取消订单成功");
												// Removes by the position captured when this row was
												// bound, then redraws the list.
												orders.remove(position);
												adapter.notifyDataSetChanged();
											}else{
												AppContext.getInstance().showToast(i.getMessage());
											}
										} catch (Exception ex) {
											ex.printStackTrace();
											AppContext.getInstance().showToast(ex.getMessage());
										}
									}
								});
								// Loading is shown after the request is posted; the callback
								// dismisses it whatever the result code.
								showLoading();
							}
						});
					}
				});
				
				viewHolder.image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("activityNo", activity.getActivityNo());
						ActivityNavigator.getInstance().startActivity(ActivityDetailActivity.class, bundle);
					}
				});
				return convertView;
			}
		});
		
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			//下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down clears first, so loadOrders sends start 0; pull-up skips the clear and
				// so asks for the rows after the ones already held.
				orders.clear();
				adapter.notifyDataSetChanged();
				loadOrders();
			}
			
			//上拉刷新
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadOrders();
			}
		});
		
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//传递数据  进入订单详情界面
				Bundle bundle = new Bundle();
				// Subtracts one from the reported list position before indexing orders, so
				// position 1 maps to orders index 0.
				bundle.putSerializable("orderNo", ((ActivityDTO) orders.get(position-1)).getOrderNo());
				ActivityNavigator.getInstance().startActivity(MyOrderDetailActivity.class, bundle);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen resumes, the held rows are dropped and the first page is loaded
		// again from offset zero.
		orders.clear();
		adapter.notifyDataSetChanged();
		showLoading();
		loadOrders();
	}
	
}
