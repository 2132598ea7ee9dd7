/*
 * Shows a paged list of comments for the member number passed in the launch intent, fetched ten at
 * a time from the comment endpoint. The request offset is the number of rows already held.
 * loadComments posts the request, and its callback only stores the reply in the inherited response
 * field and posts code 1064. handleMessage then parses the "rows" array into CommentDTO objects
 * and appends them to items, the single list shared by the adapter, the offset and every reload
 * path. onResume, pull-down and the setupListView listener clear items first so loading restarts
 * at offset 0, while pull-up appends. Each row shows the commenter, a score label and a grid of
 * attached images that opens ImagePagerActivity.
 */
package com.belriria.toplay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.dto.CommentDTO;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.toplay.image.ImagePagerActivity;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.pulltorefresh.PullToRefreshBase;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.widgets.gridview.NoScrollGridView;
import com.belriria.utils.widgets.imageview.CircleImageView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.belriria.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_listview_tab)
public class MyCommentTab1Activity extends BaseActivity {

    @ViewInject(R.id.listview)
    private PullToRefreshListView listView;

    /**
     * Backing list for the adapter; it holds CommentDTO objects only, and its size doubles as the
     * paging offset sent as start, so clearing it is what resets paging to the first page.
     */
    private List<Object> items = new ArrayList<Object>();

    private ActivityListAdapter adapter;

    /**
     * Business member whose comments are listed, read from the "memberNo" intent extra in
     * initViews and sent as businessMember on every request.
     */
    private String memberNo;

    /**
     * Starts ImagePagerActivity with the full URL array and the index to show first; position is
     * the grid cell index, which lines up with the array because both come from splitting the same
     * imgPath.
     */
    private void openImagePager(int position, String[] imageUrls) {
        Intent intent = new Intent(MyCommentTab1Activity.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * 获得评论列表
     */
    private void loadComments() {
        // Paging: start is items.size() and limit is 10, so after two full pages start is 20; a
        // reload that clears items first sends start 0.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
        params.addQueryStringParameter("businessMember", memberNo);
        params.addQueryStringParameter("start", items.size() + "");
        params.addQueryStringParameter("limit", "10");
        // The response is stored in response and handled in handleMessage under what 1064, so
        // the two codes must match.
        HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/comment/comments", params, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                MyCommentTab1Activity.this.response = response;
                handler.sendEmptyMessage(1064);
            }
        });
        // The loading dialog is only shown when nothing is listed yet, so fetching a later page
        // shows no dialog here.
        if (items.size() <= 0) {
            showLoading();
        }
    }

    @Override
    protected void handleMessage(int what) {
        try {
            dismissLoading();
            listView.onRefreshComplete();
            switch (what) {
                case 1064:
                    if(response.getCode() == 1){   //成功
                        final JSONObject json = new JSONObject(response.getData());
                        List<CommentDTO> dtos=GsonHelper.getGson().fromJson(json.getJSONArray("rows").toString(), new TypeToken<List<CommentDTO>>() {
                        }.getType());
                        // Appending rather than replacing keeps earlier pages; callers that want a
                        // fresh list clear items before calling loadComments.
                        items.addAll(dtos);
                        adapter.notifyDataSetChanged();
                        // The empty state appears only when the whole list is empty; an empty
                        // later page leaves the existing rows in place.
                        if (items.size() <= 0) {
                            items.clear();
                            listStatus.showEmpty();
                        }
                        listView.onRefreshComplete();
                    }else if(response.getCode() == 2){        //需要重新登录
                        autoLogin(this);
                    }else{
                        AppContext.getInstance().showToast(response.getMessage());
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppContext.getInstance().showToast(e.getMessage());
        }
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initViews() {
        // Must be read before any load, since loadComments sends it as businessMember.
        memberNo = getIntent().getStringExtra("memberNo");
        // The listener given to setupListView restarts the list from offset 0 by clearing items
        // before loading.
        setupListView(listView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.clear();
                adapter.notifyDataSetChanged();
                loadComments();
            }
        });

        // getView below reads rows back through this same adapter field, so the field is assigned
        // before the list can ask for a row.
        adapter = new ActivityListAdapter(items, new ItemViewProvider() {
            @Override
            public View getView(View convertView, Object data, final int position) {
                // The row's bean is taken from the adapter by position and cast, so items must
                // hold only CommentDTO objects.
                final CommentDTO bean = (CommentDTO)adapter.getItem(position);

                // View-holder reuse: a new row inflates the layout and caches its children in a
                // ViewHolder tag, and a recycled row reads the tag back. Every field is therefore
                // set on every call, so nothing from the row's earlier content remains.
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(MyCommentTab1Activity.this).inflate(R.layout.my_comment_list_item, null);
                    holder.avatarImage=(CircleImageView) convertView.findViewById(R.id.my_img);
                    holder.nameText=(TextView) convertView.findViewById(R.id.tv_name);
                    holder.contentText=(TextView) convertView.findViewById(R.id.tv_content);
                    holder.timeText=(TextView) convertView.findViewById(R.id.tv_time);
                    holder.statusImage=(ImageView) convertView.findViewById(R.id.iv_status);
                    holder.statusText=(TextView) convertView.findViewById(R.id.tv_status);
                    holder.fromText=(TextView) convertView.findViewById(R.id.tv_from);
                    holder.imgGridView=(NoScrollGridView) convertView.findViewById(R.id.img_gridview);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                ImageLoader.getInstance().display(holder.avatarImage, bean.getCommentMemberHeadPath(), R.drawable.default_member_photo);
                holder.nameText.setText(bean.getCommentMemberNickname());
                holder.timeText.setText(bean.getCreateTime());
                holder.contentText.setText(bean.getContent());
                // A discriptScore of 1 selects the good icon and the "好评" label; any other value,
                // such as 0 or 5, selects the bad icon and "一般".
                holder.statusImage.setImageResource(bean.getDiscriptScore() == 1 ? R.drawable.icon_comment_good : R.drawable.icon_comment_bad);
                holder.statusText.setText(bean.getDiscriptScore() == 1 ? "好评" : "一般");
                holder.fromText.setText("来自" + bean.getActivityTitle());
                // Expects a non-null image path. An empty string hides the grid; otherwise each
                // comma-separated name becomes one grid cell, so "a.jpg,b.jpg" gives two cells.
                if(bean.getImgPath().isEmpty()) {
                    holder.imgGridView.setVisibility(View.GONE);
                } else {
                    holder.imgGridView.setVisibility(View.VISIBLE);
                    List<Object> list = new ArrayList<Object>();
                    String[] images=bean.getImgPath().split(",");
                    for(String image:images) {
                        list.add(image);
                    }
                    holder.imgGridView.setAdapter(new ActivityListAdapter(list, new ItemViewProvider() {
                        @Override
                        public View getView(View convertView, Object data, int position) {
                            // Each cell inflates a fresh layout instead of reusing convertView,
                            // then sizes its image as a square.
                            convertView = LayoutInflater.from(MyCommentTab1Activity.this).inflate(R.layout.image_item, null);
                            ImageView imgItem = (ImageView) convertView.findViewById(R.id.image);
                            // Side length is (screen width minus 80 dp in pixels) / 5; on a 1080
                            // px screen where dpToPx(80) gives 240, that is 840 / 5 = 168 px.
                            int width = (AppContext.getInstance().getScreenWidth() - AppContext.getInstance().dpToPx(80.0F)) / 5;
                            LinearLayout.LayoutParams layoutParams =
                                    new LinearLayout.LayoutParams(width, width);
                            imgItem.setLayoutParams(layoutParams);
                            // The stored names are relative, so the upload base URL is prefixed
                            // here and again in the click handler.
                            ImageLoader.getInstance().displayImage("http://www.server.example/upload/"+data, imgItem);
                            return convertView;
                        }
                    }));
                    holder.imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                //打开图片
                                String[] img = bean.getImgPath().split(",");
                                String[] imgUrl = new String[img.length];
                                for (int i = 0; i < img.length; i++) {
                                    imgUrl[i] = "http://www.server.example/upload/" + img[i];
                                }
                                openImagePager(position, imgUrl);
                            } catch (final Exception e) {
                                e.printStackTrace();
                                AppContext.getInstance().showToast("打开失败,请稍后重试！");
                            }
                        }
                    });
                }
                // Tapping the avatar opens MyActivity for the comment's memberNo, passed under the
                // same "memberNo" key this screen itself reads.
                holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("memberNo",bean.getMemberNo());
                        ActivityNavigator.getInstance()
                                .startActivity(MyActivity.class,bundle);
                    }
                });
                return convertView;
            }
        });
        listView.setAdapter(adapter);
        // Pull-down clears and reloads from offset 0; pull-up keeps items and fetches the next
        // page from offset items.size().
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                items.clear();
                adapter.notifyDataSetChanged();
                loadComments();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadComments();
            }
        });
    }

    @Override
    protected void onResume() {
        // Every return to the screen discards the rows and reloads the first page. The adapter
        // must already exist at this point, so initViews has to run before the first onResume.
        super.onResume();
        items.clear();
        adapter.notifyDataSetChanged();
        showLoading();
        loadComments();
    }
}
