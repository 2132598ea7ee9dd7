/*
 * Lists the user's orders whose status is pay in a pull-to-refresh list, ten at a time. loadOrders
 * posts a request whose start offset is the number of orders already held. The callback stores the
 * reply and posts message 1078, and handleMessage appends the parsed rows and redraws the list.
 * Pulling down, the listener given to setupListView and onResume all clear the list and reload
 * from offset 0, while pulling up only appends the next page. Tapping a row opens
 * MyOrderDetailActivity with that order's number.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.dto.ActivityDTO;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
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
 * 我的订单标签页1：状态为pay的订单
 */
@ContentView(R.layout.activity_listview_tab)
public class ActivityManageOrderTab1Activity extends BaseActivity
{
    @ViewInject(R.id.listview)
    private PullToRefreshListView listView;
    /**
     * Created in initViews from orders and an item view provider; every change to orders is
     * followed by notifyDataSetChanged.
     */
    private ActivityListAdapter adapter;
    /**
     * Holds ActivityDTO items. Its size is the paging offset, so it must be cleared before
     * reloading from the start.
     */
    private List<Object> orders = new ArrayList<Object>();

    /**
     * 加载我的订单
     */
    private void loadOrders()
    {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
        // The status value is sent with its single quotes included.
        params.addQueryStringParameter("orderStatus", "'pay'");
        // Offset paging: with 20 orders already loaded the next request asks for start 20 and
        // limit 10, and after a clear it asks for start 0.
        params.addQueryStringParameter("start", "" + this.orders.size());
        params.addQueryStringParameter("limit", "10");
        HttpHelper.getInstance().post("https://www.server.example/app/api/order/queryMemeberPubActOrder", params, new HttpCallback()
        {
            @Override
            public void onResponse(HttpResponse response)
            {
                ActivityManageOrderTab1Activity.this.response = response;
                ActivityManageOrderTab1Activity.this.handler.sendEmptyMessage(1078);
            }
        });
        // The loading indicator appears only when the list is empty; later pages show none from
        // here.
        if (this.orders.size() <= 0)
        {
            this.showLoading();
        }
    }

    /**
     * UI线程发送的消息
     * @param what
     */
    @Override
    protected void handleMessage(int what)
    {
        try
        {
            // Both indicators are dismissed for every message, so a refresh gesture always
            // finishes, even when the request fails.
            this.dismissLoading(); //隐藏进度条
            this.listView.onRefreshComplete();
            switch (what)
            {
                case 1078: //加载我的订单
                    if (this.response.getCode() == 1)
                    {
                        // The reply data is a JSON object whose "rows" array Gson parses into
                        // ActivityDTO items.
                        JSONObject data = new JSONObject(this.response.getData());
                        List<ActivityDTO> tempOrders = GsonHelper.getGson().fromJson(data.getJSONArray("rows").toString(),
                                new TypeToken<List<ActivityDTO>>() {}.getType()); //订单列表
                        // Rows are added to the end rather than replacing the list, which lets
                        // pull-up extend it.
                        this.orders.addAll(tempOrders);
                        this.adapter.notifyDataSetChanged();
                        // An empty list after appending means there are no orders at all, so the
                        // empty state is shown. An empty later page leaves the existing rows in
                        // place.
                        if (this.orders.size() <= 0)
                        {
                            this.orders.clear();
                            this.listStatus.showEmpty();
                        }
                    }
                    else if (this.response.getCode() == 2) //未登录
                    {
                        this.autoLogin(this);
                    }
                    else
                    {
                        AppContext.getInstance().showToast(this.response.getMessage());
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            // Parse and other exceptions are printed and their message is shown as a toast.
            e.printStackTrace();
            AppContext.getInstance().showToast(e.getMessage());
        }
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {}

    @Override
    protected void initViews()
    {
        // The listener passed to setupListView clears the list and reloads from the start, the
        // same as pulling down.
        super.setupListView(this.listView, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                orders.clear();
                adapter.notifyDataSetChanged();
                loadOrders();
            }
        });
        // The provider ignores its data argument and reads the item by position. Reused rows take
        // their holder from the tag, so only new rows look up their views.
        this.adapter = new ActivityListAdapter(this.orders, new ItemViewProvider()
        {
            @SuppressLint("UseValueOf")
            @Override
            public View getView(View v, Object data, int position)
            {
                ActivityDTO item = (ActivityDTO) adapter.getItem(position);
                ViewHolder holder;
                if (v == null)
                {
                    holder = new ViewHolder();
                    v = LayoutInflater.from(ActivityManageOrderTab1Activity.this).inflate(R.layout.activity_manage_order_list_item, null);

                    holder.orderNoText = (TextView) v.findViewById(R.id.tv_order_no);
                    holder.titleText = (TextView) v.findViewById(R.id.tv_title);
                    holder.priceText = (TextView) v.findViewById(R.id.tv_price);
                    holder.timeText = (TextView) v.findViewById(R.id.tv_time);
                    holder.numText = (TextView) v.findViewById(R.id.tv_num);
                    holder.totalText = (TextView) v.findViewById(R.id.tv_total);
                    v.setTag(holder);
                } else
                {
                    holder = (ViewHolder) v.getTag();
                }
                holder.orderNoText.setText("订单号  " + item.getOrderNo());
                holder.titleText.setText("活动名称：" + item.getActivityTitle());
                // A preActivityPrice equal to a Long of 0 shows the free label 免费; otherwise
                // activityPrice is shown with a ￥ prefix.
                if(item.getPreActivityPrice().equals(new Long(0)))
                {
                    holder.priceText.setText("免费");
                }
                else
                {
                    holder.priceText.setText("￥" + item.getActivityPrice());
                }
                holder.timeText.setText("下单时间：" + item.getCreateTime());
                holder.numText.setText("×" + item.getNum());
                // The total is wrapped in <u> tags so that Html.fromHtml renders it underlined.
                holder.totalText.setText(Html.fromHtml("<u>" + item.getRealAmt() + "</u>"));
                return v;
            }
        });
        this.listView.setAdapter(this.adapter);
        // Pulling down clears the list and loads from offset 0; pulling up loads the next page
        // using the current size as the offset.
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            //刷新：清空后重新加载
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                orders.clear();
                adapter.notifyDataSetChanged();
                loadOrders();
            }

            //加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                loadOrders();
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Bundle bundle = new Bundle();
                // Indexing with position - 1 assumes one header row sits before the items, so the
                // first order is at position 1.
                bundle.putSerializable("orderNo", ((ActivityDTO) orders.get(position - 1)).getOrderNo());
                ActivityNavigator.getInstance().startActivity(MyOrderDetailActivity.class, bundle);
            }
        });
    }

    /**
     * 刷新列表
     */
    @Override
    protected void onResume()
    {
        // Reloads from the start each time the screen comes back, for example after returning from
        // an order's detail page, so the list shows the server's current orders.
        super.onResume();
        this.orders.clear(); //清空订单列表
        this.adapter.notifyDataSetChanged();
        this.showLoading();
        this.loadOrders();
    }
}
