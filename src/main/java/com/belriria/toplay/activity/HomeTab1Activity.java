/*
 * Shows a pull-to-refresh list of recommended activities for the user's saved city and location,
 * fetched ten at a time and appended to items. Every load goes through loadRecommendActivities.
 * Its HTTP callback stores the reply in response2 and posts message 1019, and handleMessage then
 * parses the rows, appends them and refreshes the adapter. onResume, the status-view retry and
 * pull-down all clear items first, so the next request starts at offset 0. Pull-up keeps them, so
 * the offset continues. Each row's heart icon toggles the collected state on the server and, on
 * success, in that row's DTO.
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
import com.belriria.toplay.bean.dto.ActivityListModeDetailDTO;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.com.enums.CollectType;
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

@ContentView(R.layout.activity_listview_tab)
public class HomeTab1Activity extends BaseActivity {

    @ViewInject(R.id.listview)
    private PullToRefreshListView listView;

    /**
     * Created in initViews. onResume calls notifyDataSetChanged on it, so initViews must have run
     * before the first onResume.
     */
    private ActivityListAdapter adapter;

    /**
     * Backing list shared by the adapter and the loader. Its size is the paging offset sent as
     * start, and handleMessage appends each page to it. It is typed as Object, so each row is cast
     * to ActivityListModeDetailDTO when bound or clicked.
     */
    private List<Object> items = new ArrayList<Object>();

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before loading resets the offset to 0, so returning to the screen reloads the
        // first page instead of appending it again. Notifying right away keeps the ListView in
        // step with the emptied list while the request is pending.
        items.clear();
        adapter.notifyDataSetChanged();
        loadRecommendActivities();
    }

    @Override
    protected void initViews() {
        // Retry action for the status view set up by setupListView. It does the same
        // reset-then-load as onResume.
        setupListView(listView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.clear();
                adapter.notifyDataSetChanged();
                loadRecommendActivities();
            }
        });

        adapter = new ActivityListAdapter(items, new ItemViewProvider() {
            @Override
            @SuppressLint("UseValueOf")
            public View getView(View convertView, Object object, int position) {
                // Rows are recycled. A new row inflates love_list_item and caches its child views
                // in a ViewHolder stored as the tag, and a reused row takes the holder back from
                // its tag. Because a reused row still shows its previous item, every field, the
                // click listener and the heart icon below are rebound for this position.
                ViewHolder holder = null;
                final ActivityListModeDetailDTO activity = (ActivityListModeDetailDTO) adapter.getItem(position);

                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(HomeTab1Activity.this).inflate(R.layout.love_list_item,
                            null);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.ivCollect = (ImageView) convertView.findViewById(R.id.iv_image2);
                    holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
                    holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
                    holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_image);
                    holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
                    holder.tvCollectNum = (TextView) convertView.findViewById(R.id.tv_collect_num);
                    holder.tvCategory = (TextView) convertView.findViewById(R.id.tv_category);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                ImageLoader.getInstance().display(holder.ivCover, activity.getActivityCover(), R.drawable.default_img);
                holder.tvTitle.setText(activity.getActivityTitle());
                holder.tvAddress.setText(activity.getActivityAddress());
                holder.tvTime.setText(activity.getActivityTime() + "");
                holder.tvCollectNum.setVisibility(View.VISIBLE);
                holder.tvCollectNum.setText(activity.getCollectNum() + "");
                // getPreMinPrice is a boxed Long compared by equals with new Long(0), which is why
                // UseValueOf is suppressed. A value of 0 shows the 免费 label. Otherwise minPrice is
                // shown with the 元 suffix, so minPrice 30 gives 30元.
                if (activity.getPreMinPrice().equals(new Long(0))) {
                    holder.tvPrice.setText("免费");
                } else {
                    holder.tvPrice.setText(activity.getMinPrice() + "元");
                }
                // For example, applyedNum 12 shows 12人报名| followed by the distance text.
                holder.tvNum.setText(activity.getApplyedNum() + "人报名| " + activity.getDistance());

                // only the first of the comma separated marks is shown as category
                String[] tags = activity.getActivityMark().split(",");
                holder.tvCategory.setText(tags.length > 0 ? tags[0] : "");
                // The click listener runs later, so it needs effectively final copies of the
                // holder and of this row's DTO.
                final ViewHolder finalHolder = holder;
                holder.ivCollect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The spinner is shown before either request and is dismissed first thing
                        // in its callback, whatever the result code.
                        showLoading();
                        // isCollect 1 means the row is already collected, so the click cancels;
                        // any other value adds. Both requests send the user's token, the activity
                        // number and the user2Activity collect type.
                        if (activity.getIsCollect() == 1) {
                            RequestParams params = new RequestParams();
                            params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
                            params.addQueryStringParameter("collectTypeNo",
                                    activity.getActivityNo());
                            params.addQueryStringParameter("type", CollectType.user2Activity.toString());
                            HttpHelper.getInstance().post("https://www.server.example/app/api/collect/cancelCollect", params, new HttpCallback() {
                                @Override
                                public void onResponse(HttpResponse response) {
                                    dismissLoading();
                                    if (response.getCode() == 1) {
                                        AppContext.getInstance().showToast("取消关注成功");
                                        // Updating the DTO as well as the icon keeps the new state
                                        // when this row is later rebound from items.
                                        activity.setIsCollect(0);
                                        finalHolder.ivCollect.setImageResource(R.drawable.icon_love);
                                    } else {
                                        AppContext.getInstance().showToast("取消关注失败");
                                    }
                                }
                            });
                        } else {
                            RequestParams params = new RequestParams();
                            params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
                            params.addQueryStringParameter("collectTypeNo",
                                    activity.getActivityNo());
                            params.addQueryStringParameter("type", CollectType.user2Activity.toString());
                            HttpHelper.getInstance().post("https://www.server.example/app/api/collect/addCollect", params, new HttpCallback() {
                                @Override
                                public void onResponse(HttpResponse response) {
                                    dismissLoading();
                                    if (response.getCode() == 1) {
                                        AppContext.getInstance().showToast("添加关注成功");
                                        activity.setIsCollect(1);
                                        finalHolder.ivCollect.setImageResource(R.drawable.icon_love_on);
                                    } else {
                                        AppContext.getInstance().showToast("添加关注失败");
                                    }
                                }
                            });
                        }
                    }
                });
                // The icon is set on every bind so a recycled row never keeps the heart state of
                // the item it showed before.
                holder.ivCollect.setImageResource((activity.getIsCollect() == 1 ? R.drawable.icon_love_on
                        : R.drawable.icon_love));
                return convertView;
            }
        });
        listView.setAdapter(adapter);
        // Pull-down resets like onResume. Pull-up keeps items, so start equals the number already
        // shown: after two pages of 10 it requests from 20.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                items.clear();
                adapter.notifyDataSetChanged();
                loadRecommendActivities();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRecommendActivities();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position 0 belongs to the list header
                ActivityListModeDetailDTO item = (ActivityListModeDetailDTO) adapter.getItem(position - 1);
                Bundle bundle = new Bundle();
                bundle.putString("activityNo", item.getActivityNo());
                ActivityNavigator.getInstance().startActivity(ActivityDetailActivity.class, bundle);
            }
        });
    }

    /**
     * Builds the paged request. City and coordinates come from saved preferences, with empty
     * strings when missing. start is the current item count and limit is 10. The reply is not
     * handled in the callback; it is passed to handleMessage through response2 and the handler.
     */
    private void loadRecommendActivities() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
        params.addQueryStringParameter("activityCity",
                ActivityNavigator.getInstance().getPreferences().getString("myCity", ""));
        params.addQueryStringParameter("start", items.size() + "");
        params.addQueryStringParameter("limit", "10");
        params.addQueryStringParameter("clongitude",
                ActivityNavigator.getInstance().getPreferences().getString("longitude", ""));
        params.addQueryStringParameter("clatitude", ActivityNavigator.getInstance().getPreferences().getString("latitude", ""));
        HttpHelper.getInstance().post("https://www.server.example/app/api/activity/recommendActivitys", params, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                response2 = response;
                handler.sendEmptyMessage(1019);
            }
        });
        // The spinner appears only when the list is empty. Later pages rely on the pull-to-refresh
        // indicator, which handleMessage also completes.
        if (items.size() <= 0) {
            showLoading();
        }
    }

    /**
     * Holds the latest recommend reply between the HTTP callback and handleMessage. Each load
     * overwrites it.
     */
    protected HttpResponse response2;

    @Override
    protected void handleMessage(int msg) {
        try {
            // The spinner and the refresh indicator are stopped before any branch, so both end
            // even on an error code or an exception.
            dismissLoading();
            listView.onRefreshComplete();
            switch (msg) {
                case 1019: {
                    // On code 1, data is a JSON object whose rows array Gson turns into DTOs,
                    // which are appended. If the list is still empty afterwards, the empty status
                    // view is shown. Code 2 triggers autoLogin, and any other code shows the
                    // server message.
                    if (response2.getCode() == 1) {
                        JSONObject object = new JSONObject(response2.getData());
                        List<ActivityListModeDetailDTO> materials = GsonHelper.getGson().fromJson(object.getJSONArray("rows").toString(),new TypeToken<List<ActivityListModeDetailDTO>>() {
                                    }.getType());
                        items.addAll(materials);
                        adapter.notifyDataSetChanged();
                        if (items.size() <= 0) {
                            items.clear();
                            listStatus.showEmpty();
                        }
                    } else if (response2.getCode() == 2) {
                        autoLogin(this);
                    } else {
                        AppContext.getInstance().showToast(response2.getMessage());
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Parse failures, such as data without a rows array, end up here and show the
            // exception message as a toast.
            e.printStackTrace();
            AppContext.getInstance().showToast(e.getMessage());

        }
    }

    @Override
    protected void initData() {
    }

}
