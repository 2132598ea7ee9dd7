/*
 * Shows a search screen where picking a category, submitting typed text or tapping the city label
 * opens another activity through ActivityNavigator. Once the view exists, the grid is filled with
 * built-in categories and a server request is sent; its callback stores the reply in the inherited
 * response field and posts message 1090, and handleMessage4 then replaces the categories.
 * TextEvent posts and onResume both set the city label.
 */
package com.belriria.toplay.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.activity.SearchActivity;
import com.belriria.toplay.activity.SearchCityActivity;
import com.belriria.toplay.base.BaseFragment;
import com.belriria.toplay.bean.domain.Tag;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.event.TextEvent;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.widgets.gridview.NoScrollGridView;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchFragment extends BaseFragment implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    @BindView(R.id.iv_banner)
    ImageView ivBanner;
    @BindView(R.id.tv_search_city)
    TextView tvCity;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.grid_tag)
    NoScrollGridView gridTag;
    @BindView(R.id.text_icon)
    ImageView textIcon;

    /**
     * Holds only Tag objects despite the Object element type; the adapter, the click handler and
     * the server update all share this list, so its order is the grid order.
     */
    private List<Object> tags = new ArrayList<>();
    private ActivityListAdapter tagAdapter;

    /**
     * ButterKnife binds this to the city label, so tapping the label opens the city picker.
     */
    @OnClick(R.id.tv_search_city)
    public void onClick() {
        ActivityNavigator.getInstance().startActivity(SearchCityActivity.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; between the two, TextEvent posts reach
        // onMessageEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.search_banner, ivBanner);
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.search_text_icon, textIcon);

        // Each cell shows a tag's logo and name; a recycled convertView keeps its ViewHolder in
        // the view tag, so findViewById runs only when a cell is first inflated.
        tagAdapter = new ActivityListAdapter(tags, new ItemViewProvider() {
            @Override
            public View getView(View convertView, Object obj, int position) {
                Tag tag = (Tag) obj;
                ViewHolder holder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_search_tag, null);
                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon_tag);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                ImageLoader.getInstance().displayImage(tag.getLogo(), holder.icon);
                holder.name.setText(tag.getName());
                return convertView;
            }
        });
        gridTag.setAdapter(tagAdapter);

        // Built-in tags are added before the request starts, so the grid has content even if the
        // request fails or returns no rows.
        loadDefaultTags();
        gridTag.setOnItemClickListener(this);
        etSearch.setOnEditorActionListener(this);

        loadActivityMarks();
    }

    private void loadDefaultTags() {
        // Logos and names are paired by index and the loop runs over logos.length, so both arrays
        // must keep the same length and order; there are fourteen of each.
        int[] logos = new int[]{R.drawable.default_search_tag_1_3x, R.drawable.default_search_tag_2_3x,
                R.drawable.default_search_tag_3_3x, R.drawable.default_search_tag_4_3x,
                R.drawable.default_search_tag_5_3x, R.drawable.default_search_tag_6_3x,
                R.drawable.default_search_tag_7_3x,R.drawable.default_search_tag_8_3x,
                R.drawable.default_search_tag_9_3x,R.drawable.default_search_tag_10_3x,
                R.drawable.default_search_tag_11_3x,R.drawable.default_search_tag_12_3x,
                R.drawable.default_search_tag_13_3x,R.drawable.default_search_tag_14_3x
        };
        String[] names = new String[]{"公益慈善", "文艺手工", "户外旅游", "综合票务", "运动健身",
                "兴趣聚会", "娱乐派对", "培训讲座", "亲子早教", "文化沙龙", "演出赛事", "会议展览", "优惠促销", "其他"};
        for (int i = 0; i < logos.length; i++) {
            Tag tag = new Tag();
            tag.setName(names[i]);
            tag.setLogo("drawable://" + logos[i]);
            tags.add(tag);
        }
        tagAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes tags directly because the grid adapter is built on the same list.
        Tag tag = (Tag) tags.get(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("tag", tag);
        // Setting the Tag class loader lets the receiving activity unmarshal the parcelable stored
        // under the key tag.
        bundle.setClassLoader(Tag.class.getClassLoader());
        ActivityNavigator.getInstance().startActivity(SearchActivity.class, bundle);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        final String search = v.getText().toString();
        // Only the keyboard search action with non-empty text opens the results screen; returning
        // false otherwise leaves the action to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(search)) {
            Bundle bundle = new Bundle();
            bundle.putString("search", search);
            ActivityNavigator.getInstance().startActivity(SearchActivity.class, bundle);
            return true;
        }
        return false;
    }

    @Override
    protected void handleMessage4(int what) {
        dismissLoading();
        switch (what) {
            case 1090:
                // Code 1 means success, code 2 triggers autoLogin, and any other code shows the
                // server message as a toast.
                if (response.getCode() == 1) {
                    JSONObject jsonObject = JSON.parseObject(response.getData());
                    List<Tag> tagList = (List<Tag>) JSON.parseArray(jsonObject.getString("rows"), Tag.class);
                    // A null or empty rows array keeps the current tags, such as the built-in
                    // ones, on screen.
                    if (tagList != null && tagList.size() > 0) {
                        for (ListIterator<Tag> listIterator = tagList.listIterator(); listIterator.hasNext();) {
                            Tag tag = listIterator.next();
                            // Logos arrive as relative names, so the upload base address is
                            // prepended; a logo of a.png becomes that base followed by a.png.
                            tag.setLogo("http://www.app.example/upload/" + tag.getLogo());
                        }
                        tags.clear();
                        tags.addAll(tagList);
                        tagAdapter.notifyDataSetChanged();
                    }
                } else if (response.getCode() == 2) {
                    autoLogin(getActivity());
                } else {
                    AppContext.getInstance().showToast(response.getMessage());
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextEvent event) {
        tvCity.setText(event.getText());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing or empty saved city falls back to a fixed label, so the city label is never
        // blank.
        String city = ActivityNavigator.getInstance().getPreferences().getString("myCity", "");
        if (city == null || city.equals("")) {
            city = "定位失败";
        } else {
            if (city.isEmpty()) {
            }
        }
        tvCity.setText(city);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadActivityMarks() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
        HttpHelper.getInstance().post("https://www.app.example/woyaowan/api/activity/getActivityMarksAndLogo", params, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse res) {
                // The reply is stored in the shared response field before message 1090 is posted,
                // so handleMessage4 reads this reply when it handles that code.
                response = res;
                handler.sendEmptyMessage(1090);
            }
        });
    }

}
