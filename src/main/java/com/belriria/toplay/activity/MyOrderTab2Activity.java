/*
 * Lists the signed-in user's orders from the queryOrder2End endpoint in a pull-to-refresh list,
 * ten rows per request, and lets each row delete its order, open a comment screen, open the
 * activity or open order details. loadOrders asks for the page after the rows already in orders.
 * Its callback saves the reply in response and posts 1031, and handleMessage parses the rows and
 * appends them. The refresh listeners, the adapter and the delete handler all work on the same
 * orders list, so clearing it resets the paging offset to zero.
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
import com.belriria.toplay.com.enums.OrderStatus;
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
public class MyOrderTab2Activity extends BaseActivity {
	/**
	 * Created in initViews over orders; row binding reads each order back through its getItem.
	 */
	private ActivityListAdapter adapter;
    /**
     * Holds ActivityDTO rows typed as Object; its size is the start offset that loadOrders sends.
     */
    private List<Object> orders = new ArrayList<Object>();
	
    @ViewInject(R.id.listview)
    private PullToRefreshListView listView;
    
    /**
     * Builds the page request: start equals the rows held and limit is 10, so after one page of 10
     * the next call sends start 10. Parsing waits for message 1031 in handleMessage.
     */
    private void loadOrders(){
    	RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("start", orders.size()+"");
		params.addQueryStringParameter("limit", "10");
		HttpHelper.getInstance().post("https://www.app-host.example/api/order/queryOrder2End", params, new HttpCallback() {
			@Override
			public void onResponse(final HttpResponse i) {
				// The reply is parked in the response field, where handleMessage reads it once
				// message 1031 is delivered.
				response = i;
				handler.sendEmptyMessage(1031);
			}
		});
		// Only an empty list shows the loading dialog; appending a page leaves the current rows on
		// screen.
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
			
			case 1031:
				// Code 1 parses the rows array into ActivityDTO; code 2 calls autoLogin; other
				// codes toast the server message.
				if(response.getCode()==1){
					JSONObject json = new JSONObject(response.getData());
					List<ActivityDTO> _result = GsonHelper.getGson().fromJson(
							json.getJSONArray("rows").toString(), new TypeToken<List<ActivityDTO>>(){}.getType());
					// New rows are added after the existing ones, so pull-up paging extends the
					// list.
					orders.addAll(_result);
					adapter.notifyDataSetChanged();
					// An empty list after the append brings up the empty state.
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
			// Parsing failures are caught here and shown as a toast of the exception message.
			ex.printStackTrace();
			AppContext.getInstance().showToast(ex.getMessage());
		}
	}
	
	@Override
	protected void initData() {
	}
	
	@Override
	protected void initViews() {
		// The retry action empties the list so the reload begins at offset zero.
		setupListView(listView, new OnClickListener() {
			@Override
			public void onClick(View v) {
				orders.clear();
				adapter.notifyDataSetChanged();
				loadOrders();
			}
		});
		
		// Binds order_list_item rows; views may be recycled, so all texts, visibility and
		// listeners are set on every call.
		adapter = new ActivityListAdapter(orders, new ItemViewProvider() {
			@Override
			@SuppressLint("UseValueOf")
			public View getView(View convertView, Object conent, final int position) {
				//initialize ViewHolder
				final ActivityDTO activity = (ActivityDTO) adapter.getItem(position);
				ViewHolder viewHolder = null;
				// A new row is inflated once and its children stored in a ViewHolder tag; a reused
				// row gets the holder back from the tag.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(MyOrderTab2Activity.this).inflate(R.layout.order_list_item, null);
					viewHolder.headImage = (CircleImageView)convertView.findViewById(R.id.my_img);
					viewHolder.name = (TextView)convertView.findViewById(R.id.tv_name);
					viewHolder.image = (ImageView)convertView.findViewById(R.id.iv_image);
					viewHolder.title = (TextView)convertView.findViewById(R.id.tv_title);
					viewHolder.address = (TextView)convertView.findViewById(R.id.tv_address);
					viewHolder.time =(TextView)convertView.findViewById(R.id.tv_time);
					viewHolder.price =(TextView)convertView.findViewById(R.id.tv_price);
					viewHolder.bottom =(TextView)convertView.findViewById(R.id.tv_bottom);
					viewHolder.status = (TextView)convertView.findViewById(R.id.tv_status);
					viewHolder.delete = (TextView)convertView.findViewById(R.id.tv_delete);
					viewHolder.cancel = (TextView)convertView.findViewById(R.id.tv_cancel);
					viewHolder.comment = (TextView)convertView.findViewById(R.id.tv_comment);
					
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				
				//set item's value
				ImageLoader.getInstance().display(viewHolder.headImage, UserManager.getInstance().getUser().getHeadPath(), R.drawable.default_member_photo);
				// The avatar and name are the signed-in user's, so they are the same on every row.
				viewHolder.name.setText(UserManager.getInstance().getUser().getNickname());
				ImageLoader.getInstance().display(viewHolder.image , activity.getActivityCover(), R.drawable.default_img);
				viewHolder.title.setText(activity.getActivityTitle());
				viewHolder.address.setText(activity.getActivityAddress());
				viewHolder.time.setText(activity.getActivityTime());
				
				// Shows the free label only when preActivityPrice equals 0; any other value shows
				// activityPrice after a yuan sign.
				if(activity.getPreActivityPrice().equals(new Long(0))){
					viewHolder.price.setText("免费");
				}else{
					viewHolder.price.setText("￥"+activity.getActivityPrice());
				}
				
				viewHolder.status.setText(activity.getOrderStatus().getChName());
				
				// Quantity and paid amount share one line, so num 3 and realAmt 120 read ×3 and
				// ￥120.
				viewHolder.bottom.setText("数量：×"+activity.getNum() +" 实付款: ￥"+activity.getRealAmt()+"");
				
				
				// Delete is shown on every row in this tab.
				viewHolder.delete.setVisibility(View.VISIBLE);
				
				// Visibility compares the status's toString with OrderStatus.nocomment; the
				// comment listener below is attached either way.
				if(activity.getOrderStatus().toString().equals(OrderStatus.nocomment.toString())){
					viewHolder.comment.setVisibility(View.VISIBLE);
				}else{
					viewHolder.comment.setVisibility(View.GONE);
				}
				
				viewHolder.delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is kept in tipDialog so that the OK handler can dismiss it
						// before posting the delete.
						tipDialog = new TipDialog(MyOrderTab2Activity.this, "确定删除订单？", "确定删除订单？");
						tipDialog.setCancelable(false);
						tipDialog.showWithOkListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								tipDialog.dismiss();
								RequestParams params = new RequestParams();
								params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
								params.addQueryStringParameter("orderNo", activity.getOrderNo());
								HttpHelper.getInstance().post("https://www.app-host.example/api/order/delOrder", params, new HttpCallback() {
									@Override
									public void onResponse(final HttpResponse i) {
										try {
											dismissLoading();
											if(i.getCode()==1){
												AppContext.getInstance().showToast("删除订单成功");
												// Removes the order at the position captured when
												// this row was bound, then redraws.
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
								// Loading is shown once the request is posted; the callback
								// dismisses it whatever the result code.
								showLoading();
							}
						});
					}
				});
				
				viewHolder.comment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("activityNo", activity.getActivityNo());
						bundle.putString("orderNo", activity.getOrderNo());
						ActivityNavigator.getInstance().startActivity(ActivityManageCommentActivity.class, bundle);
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
				// Pull-down empties the list so the request starts at 0; pull-up leaves it intact
				// to fetch the following page.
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
				// The reported position is reduced by one before indexing, so position 1 reads
				// orders index 0.
				bundle.putSerializable("orderNo", ((ActivityDTO) orders.get(position-1)).getOrderNo());
				ActivityNavigator.getInstance().startActivity(MyOrderDetailActivity.class, bundle);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume drops the held rows and fetches the first page again from offset zero.
		orders.clear();
		adapter.notifyDataSetChanged();
		showLoading();
		loadOrders();
	}
	
}
