/*
 * Shows a paged, pull-to-refresh list of recommended activities for the stored city and location,
 * with the same row layout and heart-button handling as the hot list. onViewCreated builds the
 * adapter over dataList and wires refresh, reload, item click and save toggles. loadData sends the
 * list size as the offset. The callback stores the reply in response5 and posts message 1019, and
 * handleMessage4 appends the parsed rows. Every resume clears the list and reloads the first page,
 * without checking for a pending request.
 */
package com.belriria.toplay.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.ActivityDetailActivity;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseFragment;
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
import com.belriria.utils.pulltorefresh.PullToRefreshBase;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.belriria.utils.toast.AppContext;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeRecommendFragment extends BaseFragment {

    /**
     * Sets no arguments; the list is driven by preferences and the current user.
     */
    public static HomeRecommendFragment newInstance() {
        HomeRecommendFragment fragment = new HomeRecommendFragment();
        return fragment;
    }

    @BindView(R.id.listview)
    PullToRefreshListView listview;

    private ActivityListAdapter adapter;

    /**
     * Shared with the adapter. Its size is the paging offset, so clearing it sends the next load
     * back to the first page.
     */
    private List<Object> dataList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_recommend, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onViewCreated has created the
        // adapter, and this is what loads the list at first. The adapter must already exist here.
        dataList.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handler given to setupListView empties the list and reloads from the first page.
        setupListView(listview, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });
        adapter = new ActivityListAdapter(dataList, new ItemViewProvider() {
            @SuppressLint("UseValueOf")
            @Override
            public View getView(View cotentView, Object object, final int index) {
                // The row's item comes from the adapter by index. A recycled cotentView keeps its
                // ViewHolder in its tag, so the lookups below run only when a row is inflated.
                final ActivityListModeDetailDTO activity = (ActivityListModeDetailDTO) adapter.getItem(index);
                final ViewHolder holder;
                if (cotentView == null) {
                    holder = new ViewHolder();
                    cotentView = LayoutInflater.from(getActivity()).inflate(R.layout.love_list_item, null);
                    holder.titleText = (TextView) cotentView.findViewById(R.id.tv_title);
                    holder.collectImage = (ImageView) cotentView.findViewById(R.id.iv_image2);
                    holder.addressText = (TextView) cotentView.findViewById(R.id.tv_address);
                    holder.timeText = (TextView) cotentView.findViewById(R.id.tv_time);
                    holder.priceText = (TextView) cotentView.findViewById(R.id.tv_price);
                    holder.coverImage = (ImageView) cotentView.findViewById(R.id.iv_image);
                    holder.numText = (TextView) cotentView.findViewById(R.id.tv_num);
                    holder.collectNumText = (TextView) cotentView.findViewById(R.id.tv_collect_num);
                    holder.categoryText = (TextView) cotentView.findViewById(R.id.tv_category);
                    cotentView.setTag(holder);
                } else {
                    holder = (ViewHolder) cotentView.getTag();
                }
                com.belriria.utils.image.ImageLoader.getInstance().display(holder.coverImage, activity.getActivityCover(), R.drawable.default_img);
                holder.titleText.setText(activity.getActivityTitle());
                holder.addressText.setText(activity.getActivityAddress());
                holder.timeText.setText(activity.getActivityTime() + "");
                holder.collectNumText.setVisibility(View.VISIBLE);
                holder.collectNumText.setText(activity.getCollectNum() + "");
                // Only a pre-minimum price of 0 counts as free. Otherwise the minimum price is
                // shown with a yuan suffix, such as "45元".
                if (activity.getPreMinPrice().equals(new Long(0))) {
                    holder.priceText.setText("免费");
                } else {
                    holder.priceText.setText(activity.getMinPrice() + "元");
                }
                // A sign-up count of 8 gives "8人报名| " followed by the distance text.
                holder.numText.setText(activity.getApplyedNum() + "人报名| " + activity.getDistance());
                // Shows the first comma-separated mark. A mark of "a,b" shows "a"; a mark made
                // only of commas splits to an empty array and shows nothing.
                String[] marks = activity.getActivityMark().split(",");
                holder.categoryText.setText(marks.length > 0 ? marks[0] : "");
                final ViewHolder ownHolder = holder;
                // Items with isCollect 1 send cancelCollect and all others send addCollect. The
                // loading dialog stays up until the reply arrives.
                holder.collectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        if (activity.getIsCollect().intValue() == 1) {

                            RequestParams params = new RequestParams();
                            params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
                            // 收藏号
                            params.addQueryStringParameter("collectTypeNo", activity.getActivityNo());
                            // 收藏类型
                            params.addQueryStringParameter("type", CollectType.user2Activity.toString());
                            HttpHelper.getInstance().post("https://www.events.example/app/api/collect/cancelCollect", params, new HttpCallback() {
                                @Override
                                public void onResponse(HttpResponse response) {
                                    dismissLoading();
                                    // Only code 1 changes the item. The count, isCollect and icon
                                    // change together, so the next tap sends the opposite request.
                                    if (response.getCode() == 1) {
                                        activity.setCollectNum(activity.getCollectNum() - 1);
                                        ownHolder.collectNumText.setText(activity.getCollectNum() + "");
                                        AppContext.getInstance().showToast("取消关注成功");
                                        activity.setIsCollect(0);
                                        ownHolder.collectImage.setImageResource(R.drawable.icon_love);
                                    } else {
                                        AppContext.getInstance().showToast("取消关注失败");
                                    }
                                }
                            });
                        } else {
                            RequestParams params = new RequestParams();
                            params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
                            // 收藏号
                            params.addQueryStringParameter("collectTypeNo", activity.getActivityNo());
                            // 收藏类型
                            params.addQueryStringParameter("type", CollectType.user2Activity.toString());
                            HttpHelper.getInstance().post("https://www.events.example/app/api/collect/addCollect", params, new HttpCallback() {
                                @Override
                                public void onResponse(HttpResponse response) {
                                    dismissLoading();
                                    if (response.getCode() == 1) {
                                        AppContext.getInstance().showToast("添加关注成功");
                                        activity.setCollectNum(activity.getCollectNum() + 1);

                                        ownHolder.collectNumText.setText(activity.getCollectNum() + "");
                                        activity.setIsCollect(1);
                                        ownHolder.collectImage.setImageResource(R.drawable.icon_love_on);
                                    } else {
                                        AppContext.getInstance().showToast("添加关注失败");
                                    }
                                }
                            });
                        }
                    }
                });
                // Set on every bind, after the listener, so a recycled row shows the heart state
                // of its current item and not of the previous one.
                holder.collectImage.setImageResource(activity.getIsCollect().intValue() == 1 ? R.drawable.icon_love_on : R.drawable.icon_love);
                return cotentView;
            }
        });
        listview.setAdapter(adapter);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing first makes loadData ask for start=0.
                dataList.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps existing rows and asks for the next ten, starting at the current
                // size.
                loadData();
            }

        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is treated as one past the data index, so position 3 opens
                // item 2.
                ActivityListModeDetailDTO activity = (ActivityListModeDetailDTO) adapter.getItem(position - 1);
                Bundle bundle = new Bundle();
                bundle.putString("activityNo", activity.getActivityNo());
                ActivityNavigator.getInstance().startActivity(ActivityDetailActivity.class, bundle);
            }
        });
    }

    /**
     * 加载下拉数据
     */
    private void loadData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
        // Missing preference keys are sent as empty strings.
        params.addQueryStringParameter("activityCity", ActivityNavigator.getInstance().getPreferences().getString("myCity", ""));
        // With 10 rows held, start=10 and limit=10 ask for the second page.
        params.addQueryStringParameter("start", dataList.size() + "");
        params.addQueryStringParameter("limit", "10");
        params.addQueryStringParameter("clongitude", ActivityNavigator.getInstance().getPreferences().getString("longitude", ""));
        params.addQueryStringParameter("clatitude", ActivityNavigator.getInstance().getPreferences().getString("latitude", ""));
        HttpHelper.getInstance().post("https://www.events.example/app/api/activity/recommendActivitys", params, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                // Stores the reply and hands it on as message 1019; list and view updates are left
                // to handleMessage4.
                response5 = response;
                handler.sendEmptyMessage(1019);
            }
        });
        // The loading dialog appears only for a first page, when nothing is shown yet.
        if (dataList.size() <= 0) {
            showLoading();
        }
    }

    /**
     * Latest recommended-activities reply, written by the HTTP callback and read by the 1019 case.
     */
    protected HttpResponse response5;

    @Override
    protected void handleMessage4(int msg_what) {
        try {
            // Both indicators are closed for every message, before any parsing, so they stop even
            // when the reply is an error.
            dismissLoading();
            listview.onRefreshComplete();
            switch (msg_what) {
                case 1019:
                    // Code 1 appends the parsed rows, code 2 triggers automatic login, and any
                    // other code shows the server's message.
                    if (response5.getCode() == 1) {
                        JSONObject jsonObject = new JSONObject(response5.getData());
                        List<ActivityListModeDetailDTO> form = GsonHelper.getGson().fromJson(jsonObject.getJSONArray("rows").toString(),
                                new TypeToken<List<ActivityListModeDetailDTO>>() {
                                }.getType());
                        dataList.addAll(form);
                        adapter.notifyDataSetChanged();
                        // Only true when no earlier page and this reply had rows; the empty-state
                        // view is shown.
                        if (dataList.size() <= 0) {
                            dataList.clear();
                            listStatus.showEmpty();
                        }
                    } else if (response5.getCode() == 2) {
                        autoLogin(getActivity());
                    } else {
                        AppContext.getInstance().showToast(response5.getMessage());
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // A malformed reply, such as one missing the rows array, is reported through a toast
            // with the exception message.
            e.printStackTrace();
            AppContext.getInstance().showToast(e.getMessage());
        }
    }
}
