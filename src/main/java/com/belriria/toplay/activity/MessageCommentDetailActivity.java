/*
 * Lists the comments left on one activity, identified by the activityNo extra, and lets the user
 * open a commenter's profile or page through a comment's photos. loadComments requests ten
 * comments starting at the current item count and signals 1064. handleMessage decodes the "rows"
 * array into CommentDTO objects and appends them. Pull-down clears the list and reloads from the
 * start, pull-up appends the next page, and onResume always restarts from the first page. Each
 * row's photo grid gets its own adapter, built from the comment's comma-separated image paths.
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

@ContentView(R.layout.activity_listview)
public class MessageCommentDetailActivity extends BaseActivity {

	@ViewInject(R.id.listview)
	private PullToRefreshListView listView;

	private ActivityListAdapter adapter;
	/**
	 * Shared with the adapter. Its size doubles as the paging offset, so it must hold exactly the
	 * rows already fetched.
	 */
	private List<Object> items = new ArrayList<Object>();

	private String activityNo;

	/**
	 * Passes the full URL array and the tapped index, so the pager opens on the tapped photo and
	 * can swipe through the rest.
	 */
	private void openImagePager(final int position, String[] imgUrls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", imgUrls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	private void loadComments() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("businessNo", activityNo);
		// The offset equals the number of rows already shown. After two full pages items holds 20,
		// so the next pull-up asks for start 20 and limit 10; after a clear it asks for start 0.
		params.addQueryStringParameter("start", items.size() + "");
		params.addQueryStringParameter("limit", "10");
		HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/comment/comments", params,
				new HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				MessageCommentDetailActivity.this.response = response;
				handler.sendEmptyMessage(1064);
			}
		});
		// The full-screen loading indicator appears only for the first page. Later pages rely on
		// the list's own refresh indicator.
		if (items.size() <= 0) {
			showLoading();
		}
	}

	@Override
	protected void handleMessage(int what) {
		try {
			dismissLoading();
			// The loading dialog and the pull indicator are both stopped before the reply is
			// examined, so they end even when decoding fails.
			listView.onRefreshComplete();
			switch (what) {
			case 1064:
				// 请求成功
				if (response.getCode() == 1) {
					JSONObject jsonObject = new JSONObject(response.getData());
					@SuppressWarnings("serial")
					List<CommentDTO> list = GsonHelper.getGson().fromJson(jsonObject.getJSONArray("rows").toString(),
							new TypeToken<List<CommentDTO>>() {
							}.getType());
					// Appending keeps earlier pages, so a pull-up that returns no rows leaves the
					// list unchanged.
					items.addAll(list);
					adapter.notifyDataSetChanged();
					// The empty state appears only when no comment exists at all after this reply.
					if (items.size() <= 0) {
						items.clear();
						listStatus.showEmpty();
					}
				}
				else if (response.getCode() == 2) {
					// Code 2 triggers autoLogin. Any other non-success code shows the server's
					// message as a toast.
					autoLogin(this);
				}
				// 请求失败
				else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}

	@Override
	protected void initTitle() {
		setTitleText("评论详情");
		initBackButton();
	}

	@Override
	protected void initViews() {
		// Sent as the businessNo query parameter. The screen that launches this one supplies it.
		activityNo = getIntent().getStringExtra("activityNo");

		setupListView(listView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				items.clear();
				adapter.notifyDataSetChanged();
				loadComments();
			}
		});

		adapter = new ActivityListAdapter(items, new ItemViewProvider() {
			@Override
			public View getView(View convertView, Object itemData, int position) {
				// The row is read from the adapter by position. The ViewHolder is reused across
				// recycled rows, so every field is set again on each call.
				final CommentDTO comment = (CommentDTO) adapter.getItem(position);
				final ViewHolder viewHolder;

				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(MessageCommentDetailActivity.this).inflate(
							R.layout.comment_detail_list_item, null);

					viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.my_img);
					viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
					viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
					viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
					viewHolder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
					viewHolder.imageGrid = (NoScrollGridView) convertView.findViewById(R.id.img_gridview);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				ImageLoader.getInstance().display(viewHolder.avatar, comment.getCommentMemberHeadPath(),
						R.drawable.default_member_photo);

				viewHolder.nameText.setText(comment.getCommentMemberNickname());
				viewHolder.timeText.setText(comment.getCreateTime());
				viewHolder.contentText.setText(comment.getContent());

				// Only a score of exactly 1 counts as good. Any other value shows the bad icon and
				// the second label.
				viewHolder.statusIcon.setImageResource(comment.getDiscriptScore() == 1 ? R.drawable.icon_comment_good
						: R.drawable.icon_comment_bad);
				viewHolder.statusText.setText(comment.getDiscriptScore() == 1 ? "好评" : "一般");

				// An empty path string hides the grid. Otherwise the string is split on commas, so
				// "a.jpg,b.jpg" yields two cells.
				if (comment.getImgPath().isEmpty()) {
					viewHolder.imageGrid.setVisibility(View.GONE);
				} else {
					viewHolder.imageGrid.setVisibility(View.VISIBLE);
					List<Object> images = new ArrayList<Object>();
					String[] strings = comment.getImgPath().split(",");
					for (String s : strings) {
						images.add(s);
					}
					viewHolder.imageGrid.setAdapter(new ActivityListAdapter(images, new ItemViewProvider() {
						@Override
						public View getView(View convertView, Object itemData, int position) {
							// Each cell is inflated anew without recycling, and the grid adapter
							// is rebuilt every time the row is bound.
							View view = LayoutInflater.from(MessageCommentDetailActivity.this).inflate(
									R.layout.image_item, null);
							ImageView imageView = (ImageView) view.findViewById(R.id.image);
							int screenWidth = AppContext.getInstance().getScreenWidth()
									- AppContext.getInstance().dpToPx(80.0F);

							// Cells are square, each one fifth of the screen width minus 80dp. On
							// a 1080-pixel-wide screen where 80dp is 240 pixels, this gives (1080
							// - 240) / 5 = 168 pixels.
							int width = screenWidth / 5;
							imageView.setLayoutParams(new LinearLayout.LayoutParams(width, width));
							ImageLoader.getInstance().displayImage("http://www.server.example/upload/" + itemData,
									imageView);
							return view;
						}
					}));
					viewHolder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							try {
								// The path is split again at click time to build absolute URLs in
								// the same order as the grid cells, so the clicked position points
								// to the same photo.
								String[] strings = comment.getImgPath().split(",");
								String[] imgUrls = new String[strings.length];
								for (int i = 0; i < strings.length; i++) {
									imgUrls[i] = "http://www.server.example/upload/" + strings[i];
								}
								openImagePager(position, imgUrls);
							} catch (Exception e) {
								// Any failure while building the URLs or starting the pager
								// becomes a toast.
								e.printStackTrace();
								AppContext.getInstance().showToast("打开失败,请稍后重试！");
							}
						}
					});
				}

				// The listener is set on every bind so it captures this row's comment, not the
				// comment a recycled view last showed.
				viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// The commenter's memberNo goes into the bundle that opens MyActivity.
						bundle.putSerializable("memberNo", comment.getMemberNo());
						ActivityNavigator.getInstance().startActivity(MyActivity.class, bundle);
					}
				});

				return convertView;
			}
		});

		listView.setAdapter(adapter);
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
		super.onResume();
		// Clearing before loading resets the offset to 0, so returning to the screen always shows
		// a fresh first page.
		items.clear();
		adapter.notifyDataSetChanged();
		showLoading();
		loadComments();
	}
}
