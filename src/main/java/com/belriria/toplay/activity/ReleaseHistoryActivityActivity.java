/*
 * Lists activities the user has already released, either public ones or sale ones, depending on
 * the type passed in the intent. Every resume fetches the list, replaces the contents of
 * activityList in place and refreshes the adapter. Each row's copy action opens the matching
 * publish screen with that row's activityNo and closes this list. The close button does the same
 * with an empty activityNo. type is the single switch that chooses both the endpoint and the
 * publish screen.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.dto.ActivityListModeDetailDTO;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.dialog.TipDialog;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.image.ImageLoader;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.pulltorefresh.PullToRefreshBase;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.belriria.utils.toast.AppContext;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_release_history_activity)
public class ReleaseHistoryActivityActivity extends BaseActivity {

    @ViewInject(R.id.listview)
    private PullToRefreshListView listView;
    /**
     * Built in initViews over the same activityList instance. Every change to the list must be
     * followed by notifyDataSetChanged.
     */
    private ActivityListAdapter adapter;
    // 0: public activities, otherwise sale activities
    private int type = 0;

    /**
     * Typed as Object because the adapter takes a generic list, but it only ever holds
     * ActivityListModeDetailDTO items, and getView casts them back. The field is never reassigned,
     * which keeps the adapter bound to it.
     */
    private List<Object> activityList = new ArrayList<>();

    /**
     * Picks the public or the sale endpoint from type. The reply comes back through the shared
     * response field as message 1029.
     */
    private void loadHistory() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());

        String url;
        if (type == 0) {
            url = "https://app.example/api/myActivity/queryMyPublicActivity";
        } else {
            url = "https://app.example/api/myActivity/queryMySaleActivity";
        }


        HttpHelper.getInstance().post(url, params, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                ReleaseHistoryActivityActivity.this.response = response;
                ReleaseHistoryActivityActivity.this.handler.sendEmptyMessage(1029);
            }
        });
        // Paired with the dismissLoading at the top of handleMessage.
        showLoading();
    }


    @Override
    protected void handleMessage(int code) {
        try {
            dismissLoading();
            switch (code) {
                case 1029:

                    // response code 1: success, 2: log in again, otherwise show the message
                    if (response.getCode() == 1) {
                        // The data is a JSON object whose "rows" array holds the items. The array
                        // is serialized again and parsed by Gson, using a TypeToken so the generic
                        // list type is kept. A missing "rows" key throws and ends up in the catch
                        // below.
                        JSONObject object = new JSONObject(response.getData());
                        String json = object.getJSONArray("rows").toString();
                        List<ActivityListModeDetailDTO> list = GsonHelper.getGson().fromJson(json, new TypeToken<List<ActivityListModeDetailDTO>>() {
                        }.getType());
                        // Clearing before adding replaces the contents rather than appending, so
                        // reloading on every resume does not duplicate rows.
                        activityList.clear();
                        activityList.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else if (response.getCode() == 2) {
                        autoLogin(this);
                    } else {
                        AppContext.getInstance().showToast(response.getMessage());
                    }
                    break;
            }
        } catch (Exception e) {
            // Any parse or view error is logged and its message shown as a toast.
            e.printStackTrace();
            AppContext.getInstance().showToast(e.getMessage());
        }
    }


    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Defaults to 0, the public list, when the key is missing; with no extras at all, type
            // keeps its initial 0.
            this.type = bundle.getInt("type",0);
        }

    }


    @Override

    protected void initViews() {
        adapter = new ActivityListAdapter(activityList, new ItemViewProvider() {
            @SuppressLint("UseValueOf")
            @Override
            public View getView(View convertView, final Object obj, final int position) {
                // Reads the row item from the adapter by position, so it always matches what
                // activityList holds at that index.
                final ActivityListModeDetailDTO activity = (ActivityListModeDetailDTO) adapter.getItem(position);
                ViewHolder holder = null;
                // Inflates and caches the child views only when no recycled row is supplied; a
                // recycled row gets its holder back from the tag.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(ReleaseHistoryActivityActivity.this).inflate(R.layout.history_avticity_list_item, null);
                    holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.tvCopy = (TextView) convertView.findViewById(R.id.tv_copy);
                    holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
                    holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
                    holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
                    holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                /**图片*/
                ImageLoader.getInstance().display(holder.ivImage, activity.getActivityCover(), R.drawable.default_img);
                holder.tvTitle.setText(activity.getActivityTitle());
                holder.tvAddress.setText(activity.getActivityAddress());
                holder.tvTime.setText(activity.getActivityTime() + "");
                // A zero getPreMinPrice is shown as the free label; any other value shows
                // getMinPrice followed by the currency unit, for example 50 becomes "50元".
                if (activity.getPreMinPrice().equals(new Long(0))) {
                    holder.tvPrice.setText("免费");
                } else {
                    holder.tvPrice.setText(activity.getMinPrice() + "元");
                }
                // The listener is set again on every bind, so a recycled row always captures its
                // current item rather than the one it showed before.
                holder.tvCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activityNo", activity.getActivityNo());
                        if (type == 0) {
                            ActivityNavigator.getInstance().startActivity(ReleasePublicActivityActivity.class, bundle);
                        } else {
                            ActivityNavigator.getInstance().startActivity(SalePublishActivity.class, bundle);
                        }
                        // Closes this list after starting the publish screen, so going back from
                        // there skips it.
                        ActivityStack.getInstance().finishActivity(ReleaseHistoryActivityActivity.class);
                    }
                });
                // Hides llItem on the last row only; with three rows, position 2 hides it and
                // positions 0 and 1 show it.
                holder.llItem.setVisibility(position == activityList.size() - 1 ? View.GONE : View.VISIBLE);
                long ts = System.currentTimeMillis();
                holder.tvDelete.setVisibility(View.GONE);
                holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog = new TipDialog(ReleaseHistoryActivityActivity.this, "确定删除活动？", "确定删除活动？");
                        tipDialog.setCancelable(false);
                        tipDialog.showWithOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipDialog.dismiss();
                                RequestParams params = new RequestParams();
                                params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
                                params.addQueryStringParameter("activityNo", activity.getActivityNo());
                                String url = "https://app.example/api/myActivity/delActivity";
                                HttpHelper.getInstance().post(url, params, new HttpCallback() {
                                    @Override
                                    public void onResponse(HttpResponse response) {
                                        try {
                                            dismissLoading();
                                            if (response.getCode() == 1) {
                                                AppContext.getInstance().showToast("删除活动成功");
                                                activityList.remove(position);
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
                                showLoading();
                            }
                        });
                    }
                });
                return convertView;
            }
        });
        listView.setAdapter(adapter);
        // Pull-to-refresh is turned off, so the list reloads only through onResume.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up changes made on the publish screens when the user returns.
        loadHistory();
    }

    @OnClick({R.id.iv_close})
    public void selectOnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                Bundle bundle = new Bundle();
                // An empty activityNo sets the close action apart from the copy action, which
                // passes the row's activityNo.
                bundle.putString("activityNo", "");
                if (type == 0) {
                    ActivityNavigator.getInstance().startActivity(ReleasePublicActivityActivity.class, bundle);
                } else {
                    ActivityNavigator.getInstance().startActivity(SalePublishActivity.class, bundle);
                }
                // As with copy, this list is removed from the stack once the publish screen has
                // been started.
                ActivityStack.getInstance().finishActivity(ReleaseHistoryActivityActivity.class);
                break;
            default:
                break;
        }
    }
}
