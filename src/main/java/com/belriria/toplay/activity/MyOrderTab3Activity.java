/*
 * Shows the signed-in user's orders in a pull-to-refresh list, loaded ten at a time, and lets the
 * user delete an order, open its activity or open the order detail. loadOrders posts the token and
 * an offset equal to the current list size. Its callback stores the reply in the inherited
 * response field and sends message 1032 to handler, and handleMessage parses the "rows" array and
 * appends it to orders. Pull-down, the listener passed to setupListView and onResume all clear
 * orders first, so the next request starts at offset 0. Pull-up keeps the list, so the request
 * continues from the end.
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
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.pulltorefresh.PullToRefreshBase;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.belriria.utils.widgets.imageview.CircleImageView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 带刷新，带下啦刷新的PullToRefreshListView
 *
 */
@ContentView(R.layout.activity_listview_tab)
public class MyOrderTab3Activity extends BaseActivity {

    @ViewInject(R.id.listview)
    private PullToRefreshListView listView;

    private ActivityListAdapter adapter;

    /**
     * Shared by the adapter, loadOrders and the click handlers; its size is the paging offset, and
     * every element is cast to ActivityDTO when read.
     */
    private List<Object> orders = new ArrayList<Object>();

    /**
     * Runs on the handler after loadOrders' callback and reads the response field that callback
     * stored.
     */
    @Override
    protected void handleMessage(int what) {
        try {
            // Both indicators are stopped before the switch, so they stop on every message,
            // including failed replies and exceptions.
            dismissLoading();
            listView.onRefreshComplete();

            switch (what) {
                case 1032:
                    // Code 1 is handled as success, code 2 triggers autoLogin, and any other code
                    // shows the server message as a toast.
                    if (response.getCode() == 1) {
                        JSONObject object = new JSONObject(response.getData());
                        // The generic element type is lost at runtime, so a TypeToken subclass
                        // carries List<ActivityDTO> to Gson.
                        List<ActivityDTO> os = GsonHelper.getGson().fromJson(object.getJSONArray("rows").toString(),
                                new TypeToken<List<ActivityDTO>>() {
                                }.getType());
                        // Rows are appended rather than replaced. For example, a first page of 10
                        // rows makes the size 10, so the next pull-up sends start=10.
                        orders.addAll(os);
                        adapter.notifyDataSetChanged();
                        // The size can only be 0 here when the page was empty and nothing had been
                        // loaded yet, and in that case the empty state is shown.
                        if (orders.size() <= 0) {
                            orders.clear();
                            listStatus.showEmpty();
                        }
                    } else if (response.getCode() == 2) {

                        autoLogin(this);
                    } else {
                        AppContext.getInstance().showToast(response.getMessage());
                    }
                    break;

            }
        } catch (Exception e) {
            // Covers JSON errors, such as a missing "rows" key, as well as a null response; the
            // message is printed and shown as a toast.
            e.printStackTrace();

            AppContext.getInstance().showToast(e.getMessage());
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

        // The listener given here clears the list and reloads from offset 0, the same steps as a
        // pull-down.
        setupListView(listView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orders.clear();
                adapter.notifyDataSetChanged();
                loadOrders();
            }
        });

        // The adapter wraps the same orders list, so any change to orders shows only after
        // notifyDataSetChanged.
        adapter = new ActivityListAdapter(orders, new ItemViewProvider() {

            @SuppressLint("UseValueOf")
            @Override
            public View getView(View convertView, Object data, final int position) {

                // 缓存view以优化UI性能
                ViewHolder vh;

                // The row's item is read through adapter.getItem by position rather than from the
                // data argument, and it is cast to ActivityDTO.
                final ActivityDTO activity = (ActivityDTO) adapter.getItem(position);

                // A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a
                // new row is inflated.
                if (convertView == null) {
                    vh = new ViewHolder();
                    convertView = LayoutInflater.from(MyOrderTab3Activity.this).inflate(R.layout.order_list_item, null);
                    vh.headImage = (CircleImageView) convertView.findViewById(R.id.my_img);
                    vh.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                    vh.coverImage = (ImageView) convertView.findViewById(R.id.iv_image);
                    vh.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                    vh.addressText = (TextView) convertView.findViewById(R.id.tv_address);
                    vh.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                    vh.priceText = (TextView) convertView.findViewById(R.id.tv_price);
                    vh.bottomText = (TextView) convertView.findViewById(R.id.tv_bottom);
                    vh.statusText = (TextView) convertView.findViewById(R.id.tv_status);
                    vh.deleteText = (TextView) convertView.findViewById(R.id.tv_delete);
                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }

                // Avatar and nickname come from the current user, so they are the same on every
                // row.
                ImageLoader.getInstance().display(vh.headImage, UserManager.getInstance().getUser().getHeadPath(), R.drawable.default_member_photo);
                vh.nameText.setText(UserManager.getInstance().getUser().getNickname());
                ImageLoader.getInstance().display(vh.coverImage, activity.getActivityCover(), R.drawable.default_img);

                vh.titleText.setText(activity.getActivityTitle());
                vh.addressText.setText(activity.getActivityAddress());
                vh.timeText.setText(activity.getActivityTime());

                // The free label depends on preActivityPrice, while the paid label shows
                // activityPrice. For example, a preActivityPrice of 0 shows 免费 whatever
                // activityPrice holds.
                if (activity.getPreActivityPrice().equals(new Long(0))) {
                    vh.priceText.setText("免费");
                } else {
                    vh.priceText.setText("￥" + activity.getActivityPrice());
                }
                vh.statusText.setText(activity.getOrderStatus().getChName());

                // For example, a num of 2 and a realAmt of 30 give "数量：×2 实付款: ￥30".
                vh.bottomText.setText("数量：×" + activity.getNum() + " 实付款: ￥" + activity.getRealAmt());

                vh.deleteText.setVisibility(View.VISIBLE);


                // 删除订单
                vh.deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The dialog is kept in the inherited tipDialog field so the OK listener
                        // below can dismiss it.
                        MyOrderTab3Activity.this.tipDialog = new TipDialog(MyOrderTab3Activity.this, "确定删除订单？", "确定删除订单？");
                        (MyOrderTab3Activity.this.tipDialog).setCancelable(false);
                        (MyOrderTab3Activity.this.tipDialog).showWithOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                (MyOrderTab3Activity.this.tipDialog).dismiss();

                                RequestParams params = new RequestParams();
                                params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
                                params.addQueryStringParameter("orderNo", activity.getOrderNo());

                                HttpHelper.getInstance().post("https://www.service.example/app/api/order/delOrder", params, new HttpCallback() {

                                    @Override
                                    public void onResponse(HttpResponse response) {

                                        try {
                                            // Matches the showLoading called right after post.
                                            dismissLoading();

                                            if (response.getCode() == 1) {
                                                AppContext.getInstance().showToast("删除订单成功");
                                                // The order is removed locally by the position
                                                // captured at bind time, without reloading from the
                                                // server.
                                                orders.remove(position);

                                                adapter.notifyDataSetChanged();


                                            } else {
                                                AppContext.getInstance().showToast(response.getMessage());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            AppContext.getInstance().showToast(e.getMessage());
                                        }
                                    }
                                });

                                // Called after the request is queued, and the delete callback
                                // dismisses it.
                                showLoading();

                            }
                        });

                    }
                });

                // 打开活动
                vh.coverImage.setOnClickListener(new View.OnClickListener() {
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

        // The two-sided listener tells pull-down apart from pull-up, and each one pages
        // differently.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing first makes loadOrders send start=0, so the whole list is rebuilt.
                orders.clear();
                adapter.notifyDataSetChanged();
                loadOrders();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is kept, so start equals the number of orders already shown.
                loadOrders();
            }

        });

        // ListView点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bundle bundle = new Bundle();
                // One is subtracted to map the list view position to an index in orders. For
                // example, the first order row arrives as position 1.
                bundle.putSerializable("orderNo", ((ActivityDTO) orders.get(position - 1)).getOrderNo());
                ActivityNavigator.getInstance().startActivity(MyOrderDetailActivity.class, bundle);

            }
        });
    }


    /**
     * 分页加载订单列表
     */
    private void loadOrders() {

        // The offset is taken from orders.size() when the request is built, so callers reset the
        // offset by clearing orders first.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
        params.addQueryStringParameter("start", orders.size() + "");
        // The page size is fixed at 10.
        params.addQueryStringParameter("limit", "10");

        HttpHelper.getInstance().post("https://www.service.example/app/api/order/queryOrder2Cancel", params, new HttpCallback() {

            @Override
            public void onResponse(HttpResponse response) {
                // The callback does no UI work; it hands the reply to handleMessage through the
                // shared field and message 1032.
                MyOrderTab3Activity.this.response = response;
                MyOrderTab3Activity.this.handler.sendEmptyMessage(1032);
            }
        });

        // The loading indicator is shown only when loading into an empty list; handleMessage
        // dismisses it.
        if (orders.size() <= 0)
            showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen reloads from offset 0. adapter must already exist here, so
        // initViews has to run before the first onResume.
        orders.clear();
        adapter.notifyDataSetChanged();
        showLoading();
        loadOrders();
    }
}
