/*
 * Shows a paged, pull-to-refresh list of the signed-in user's orders whose status is one of three
 * cancel states, fetched from one order-query endpoint. The shared items list is both the
 * adapter's data and the paging cursor: loadOrders sends items.size() as the start offset, and
 * handleMessage appends each returned page to it. The HTTP callback stores the reply in the
 * inherited response field and posts message 1078, so parsing and view updates happen in
 * handleMessage. onResume, pull-down and the setupListView click all clear items first and restart
 * from offset 0, while pull-up keeps items and fetches the next page.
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
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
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

@ContentView(R.layout.activity_listview_tab)
public class ActivityManageOrderTab2Activity extends BaseActivity {
    @ViewInject(R.id.listview)
    private PullToRefreshListView listView;

    /**
     * Holds ActivityDTO rows typed as Object, so every read casts back; its size is also the next
     * page offset sent to the server.
     */
    private List<Object> items = new ArrayList<Object>();
    /**
     * The item provider reads rows back through this field, which is assigned before setAdapter
     * hands the adapter to the list.
     */
    private ActivityListAdapter adapter;

    @Override
    protected void initViews() {
        // 设置listview
        setupListView(listView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing before loadOrders makes the request start at offset 0, so the list is
                // rebuilt from the first page instead of appended to.
                items.clear();
                adapter.notifyDataSetChanged();
                loadOrders();
            }
        });
        adapter = new ActivityListAdapter(items, new ItemViewProvider() {
            @SuppressLint("UseValueOf")
            @Override
            public View getView(View view, Object value, int position) {
                // The row is read through the adapter rather than the value argument, and cast
                // because items holds Object.
                ActivityDTO activity = (ActivityDTO) adapter.getItem(position);
                ViewHolder viewHolder = null;
                // Rows are inflated only once; recycled views carry their ViewHolder in the tag,
                // so findViewById runs only for new rows.
                if (view == null) {
                    viewHolder = new ViewHolder();
                    view = LayoutInflater.from(ActivityManageOrderTab2Activity.this).inflate(R.layout.activity_manage_order_list_item, null);
                    viewHolder.orderNoText = (TextView) view.findViewById(R.id.tv_order_no);
                    viewHolder.titleText = (TextView) view.findViewById(R.id.tv_title);
                    viewHolder.priceText = (TextView) view.findViewById(R.id.tv_price);
                    viewHolder.timeText = (TextView) view.findViewById(R.id.tv_time);
                    viewHolder.numText = (TextView) view.findViewById(R.id.tv_num);
                    viewHolder.totalText = (TextView) view.findViewById(R.id.tv_total);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                viewHolder.orderNoText.setText("订单号  " + activity.getOrderNo());
                viewHolder.titleText.setText("活动名称：" + activity.getActivityTitle());
                // A pre-activity price equal to 0 marks the order free; otherwise the shown figure
                // comes from getActivityPrice, not from the value just tested. The SuppressLint
                // above silences lint about new Long(0).
                if (activity.getPreActivityPrice().equals(new Long(0))) {
                    viewHolder.priceText.setText("免费");
                } else {
                    viewHolder.priceText.setText("￥" + activity.getActivityPrice());
                }
                viewHolder.timeText.setText("下单时间：" + activity.getCreateTime());
                viewHolder.numText.setText("×" + activity.getNum());
                // The paid amount is wrapped in u tags and run through Html.fromHtml so it is
                // drawn underlined.
                viewHolder.totalText.setText(Html.fromHtml("<u>" + activity.getRealAmt() + "</u>"));
                return view;
            }
        });
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                items.clear();
                adapter.notifyDataSetChanged();
                loadOrders();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps existing rows, so with 20 rows loaded the request asks for
                // start=20, limit=10.
                loadOrders();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long viewId) {
                Bundle bundle = new Bundle();
                // List positions run one ahead of items, so tapping position 1 opens items[0];
                // only the order number is passed to the detail screen.
                bundle.putSerializable("orderNo", ((ActivityDTO) items.get(position - 1)).getOrderNo());
                ActivityNavigator.getInstance().startActivity(MyOrderDetailActivity.class, bundle);
            }

        });
    }

    /**
     * 载入数据
     */
    private void loadOrders() {
        // 提交到服务器
        RequestParams params = new RequestParams();
        // Needs a signed-in user; the token travels as a query parameter on the POST.
        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());

        // The status filter is one string of quoted, comma-separated values.
        params.addQueryStringParameter("orderStatus", "'memberCancelOrder','merchantCancelOrder','adminCancelOrder'");
        params.addQueryStringParameter("start", "" + items.size());
        params.addQueryStringParameter("limit", "" + 10);

        String url = "https://www.service.example/api/order/queryMemeberPubActOrder";
        HttpHelper.getInstance().post(url, params, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse resp) {
                // The reply is kept in the inherited response field and handed on by message
                // number 1078, which must match the case in handleMessage.
                response = resp;
                handler.sendEmptyMessage(1078);
            }
        });

        // 显示正在载入界面
        if (items.size() <= 0) {
            // The loading view appears only for a first page; paging with rows already shown
            // relies on the list's own refresh indicator.
            showLoading();
        }
    }

    @Override
    protected void handleMessage(int what) {
        try {
            // 关闭加载中窗口
            dismissLoading();
            // The refresh animation is stopped for every message before the reply is examined, so
            // it ends even if parsing then fails.
            listView.onRefreshComplete();
            switch (what) {
            // 请求返回
                case 1078:
                    // Code 1 is success, 2 triggers autoLogin, and any other code shows the server
                    // message as a toast.
                    if (response.getCode() == 1) {
                        // The data string must be a JSON object with a rows array; a missing key
                        // or bad JSON throws and lands in the catch below.
                        JSONObject resp = new JSONObject(response.getData());
                        List<ActivityDTO> activityList = GsonHelper.getGson().fromJson(resp.getJSONArray("rows").toString(),
                                new TypeToken<List<ActivityDTO>>() {
                                }.getType());
                        // Appending is what makes paging work; callers wanting a fresh list clear
                        // items before calling loadOrders.
                        items.addAll(activityList);
                        adapter.notifyDataSetChanged();
                        // 如果没有数据则显示无数据视图
                        if (items.size() <= 0) {
                            items.clear();
                            // Reached only when this page was empty and nothing was loaded before
                            // it, that is, an empty first page.
                            listStatus.showEmpty();
                        }
                        // 加载完成时关闭动画
                    } else if (response.getCode() == 2) {// 自动登录
                        autoLogin(this);

                    } else {
                        AppContext.getInstance().showToast(response.getMessage());
                    }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or runtime failure is shown as a toast with the exception message.
            AppContext.getInstance().showToast(e.getMessage());
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen discards loaded rows and reloads from offset 0; showLoading
        // runs here and again inside loadOrders, since items is then empty.
        items.clear();
        adapter.notifyDataSetChanged();
        showLoading();
        loadOrders();
    }

}
