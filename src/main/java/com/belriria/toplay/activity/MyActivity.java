/*
 * Shows a member's profile page: the header with avatar, background, counts, star rating and
 * follow state, a paged pull-to-refresh list of that member's joined activities, and, on the
 * user's own page, a flow for replacing the background image. Every network call posts its
 * HttpResponse into a field and sends a numeric code to handler; handleMessage3 switches on that
 * code to update the views on the UI thread. onResume loads the member info (code 1006), which
 * clears the list and starts the first activity page (code 1071). The background flow runs in
 * order: picker, camera or gallery, crop, base64 upload (code 1), then updateMember (code 1005).
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity2;
import com.belriria.toplay.bean.app_ret.AppMemberInfoResponse;
import com.belriria.toplay.bean.dto.ActivityDTO;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.com.enums.CollectType;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.toplay.util.Base64Files;
import com.belriria.utils.actionsheet.ActionSheet;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.image.ImageLoader;
import com.belriria.utils.pulltorefresh.PullToRefreshBase;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.widgets.imageview.CircleImageView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The same screen serves both the signed-in user's own page and another member's page. Each click
 * handler compares the signed-in member number with memberInfo's to decide which actions apply.
 */
public @ContentView(R.layout.activity_my)
@SuppressLint("NewApi")
class MyActivity extends BaseActivity2 {

    /**
     * Avatar is filled from memberInfo's head path. Tapping it opens MyInfoActivity only on the
     * user's own page.
     */
    @ViewInject(R.id.my_img)
    private CircleImageView avatar;

    /**
     * Background image comes from memberInfo's psignature value, or the default member_bg drawable
     * when that is empty. Tapping it opens the picker only on the user's own page.
     */
    @ViewInject(R.id.iv_bg_image)
    private ImageView bgImage;
    @ViewInject(R.id.iv_name_auth_flag)
    private ImageView nameAuthFlag;
    @ViewInject(R.id.iv_right)
    private ImageView rightIcon;

    @ViewInject(R.id.tv_name)
    private TextView nicknameText;
    @ViewInject(R.id.tv_collect)
    private TextView collectText;
    /**
     * tv1 to tv3 show the collect, fans and activity counts, in that order, as filled in case
     * 1006.
     */
    @ViewInject(R.id.tv1)
    private TextView collectNumText;
    @ViewInject(R.id.tv2)
    private TextView fansNumText;
    @ViewInject(R.id.tv3)
    private TextView activityNumText;
    @ViewInject(R.id.tv4)
    private TextView allDescText;
    @ViewInject(R.id.tv5)
    private TextView goodDescText;
    @ViewInject(R.id.tv_title)
    private TextView titleText;

    /**
     * Must hold at least five ImageView children, since case 1006 casts children 0 to 4 without
     * checking.
     */
    @ViewInject(R.id.ll_star)
    private LinearLayout starLayout;

    /**
     * Each result field is written by its HTTP callback just before the matching handler code is
     * sent, and read in handleMessage3 under that code.
     */
    private HttpResponse memberResult;
    private HttpResponse activitiesResult;
    /**
     * Stays null until the first successful 1006 response. The click handlers and the follow
     * results dereference it, so they depend on that load having finished.
     */
    private AppMemberInfoResponse memberInfo;
    /**
     * Member whose page is shown, taken from the "memberNo" intent extra. It is sent with both the
     * member info and the activity list requests.
     */
    private String memberNo;

    @ViewInject(R.id.listview)
    private PullToRefreshListView listView;
    private ActivityListAdapter adapter;
    /**
     * Mirrors memberInfo's isCollect flag. It decides whether a tap on tv_collect cancels or adds
     * the follow, and is flipped only by a successful 1015 or 1016 result.
     */
    private Boolean collected = false;
    /**
     * Backing list shared with the adapter. Its size doubles as the paging offset in
     * loadActivities, so clearing it restarts paging from zero.
     */
    private List<Object> activities = new ArrayList<Object>();

    /**
     * 拍照的照片的存储位置
     */
    private File photoFile;

    /**
     * 照片上传结果
     */
    private HttpResponse uploadResult;
    private final int pickMode = 1;

    /**
     * Sets the theme that carries the ActionSheet style used by showImagePicker.
     */
    @Override
    protected void initTheme() {
        setTheme(R.style.ActionSheetStyleiOS7);
    }

    /**
     * Handles every result code the HTTP callbacks post. Each branch treats code 1 as success,
     * calls autoLogin on code 2, and toasts the server message otherwise. The loading overlay is
     * hidden first so no outcome leaves it on screen.
     */
    @Override
    protected void handleMessage3(int what) {
        try {
            hideLoading();
            switch (what) {
                case 1:
                    // Result of the base64 background upload. On success the returned data is
                    // passed to updateMember as psignature, so the profile stores the uploaded
                    // image reference. An empty value is treated as a failure.
                    if (uploadResult.getCode() == 2) {
                        autoLogin(this);
                    } else if (uploadResult.getCode() == 1) {
                        if (uploadResult.getData().isEmpty()) {
                            AppContext.getInstance().showToast("背景图更新失败");
                        } else {
                            updateMember(null, null, null, uploadResult.getData());
                        }
                    } else {
                        AppContext.getInstance().showToast(uploadResult.getMessage());
                    }
                    break;
                // Result of updateMember. On success the local crop file is shown directly as the
                // background, without refetching the profile.
                case 1005:
                    if (httpResponse.getCode() == 1) {
                        com.belriria.utils.image.ImageLoader.getInstance()
                                .displayImage("file://" + cropPath, bgImage);
                    } else if (httpResponse.getCode() == 2) {
                        autoLogin(this);
                    } else {
                        AppContext.getInstance().showToast(httpResponse.getMessage());
                    }
                    break;
                // Member info result. It decides own-page versus other-page controls, fills the
                // header, then clears the list and reloads the first activity page. Because
                // onResume triggers it, returning from another screen refreshes both the header
                // and the list.
                case 1006:
                    if (memberResult.getCode() == 1) {
                        memberInfo = GsonHelper.getGson().fromJson(memberResult.getData().toString(), AppMemberInfoResponse.class);
                        // On the own page, the settings icon is shown and the follow label hidden.
                        // For another member, the label shows the current follow state.
                        if (UserManager.getInstance().getUser().getMemberNo()
                                .equals(memberInfo.getMemberNo())) {
                            rightIcon.setVisibility(View.VISIBLE);
                            collectText.setVisibility(View.GONE);
                        } else {
                            rightIcon.setVisibility(View.GONE);
                            collected = memberInfo.getIsCollect().intValue() == 1;
                            collectText.setText(collected ? "已关注" : "+关注");
                            collectText.setVisibility(View.VISIBLE);
                        }
                        com.belriria.utils.image.ImageLoader.getInstance()
                                .displayImage(memberInfo.getHeadPath(), avatar);
                        if (!TextUtils.isEmpty(memberInfo.getPsignature())) {
                            ImageLoader.getInstance().display(bgImage, memberInfo.getPsignature(),
                                    R.drawable.member_bg);
                        } else {
                            com.belriria.utils.image.ImageLoader.getInstance().displayImage(
                                    "drawable://" + R.drawable.member_bg,
                                    bgImage);
                        }
                        nicknameText.setText(memberInfo.getNickname());
                        collectNumText.setText("" + memberInfo.getCollectNum());
                        fansNumText.setText("" + memberInfo.getFansNum());
                        activityNumText.setText("" + memberInfo.getActivityNum());
                        allDescText.setText("总评   " + memberInfo.getAllDescNum() + "条");
                        goodDescText.setText("好评   " + memberInfo.getGoodDescNum() + "条");

                        // Verified flag is shown when nameAuthFlag equals 1. Otherwise it is
                        // INVISIBLE rather than GONE, so the layout keeps its space.
                        nameAuthFlag
                                .setVisibility(memberInfo.getNameAuthFlag().intValue() == 1 ? View.VISIBLE
                                        : View.INVISIBLE);

                        ((ImageView) starLayout.getChildAt(0))
                                .setImageResource(memberInfo.getStarNum().intValue() > 0 ? R.drawable.icon_star_on
                                        : R.drawable.icon_star);
                        ((ImageView) starLayout.getChildAt(1))
                                .setImageResource(memberInfo.getStarNum().intValue() > 1 ? R.drawable.icon_star_on
                                        : R.drawable.icon_star);
                        ((ImageView) starLayout.getChildAt(2))
                                .setImageResource(memberInfo.getStarNum().intValue() > 2 ? R.drawable.icon_star_on
                                        : R.drawable.icon_star);
                        ((ImageView) starLayout.getChildAt(3))
                                .setImageResource(memberInfo.getStarNum().intValue() > 3 ? R.drawable.icon_star_on
                                        : R.drawable.icon_star);
                        ((ImageView) starLayout.getChildAt(4))
                                .setImageResource(memberInfo.getStarNum().intValue() > 4 ? R.drawable.icon_star_on
                                        : R.drawable.icon_star);
                        // Clearing before loadActivities makes the request start at offset 0, so
                        // the list is rebuilt rather than appended to.
                        activities.clear();
                        adapter.notifyDataSetChanged();
                        loadActivities();
                    } else if (memberResult.getCode() == 2) {
                        autoLogin(this);
                    } else {
                        AppContext.getInstance().showToast(memberResult.getMessage());
                    }
                    break;
                // Follow succeeded. Both collected and memberInfo are updated so the next tap
                // sends a cancel.
                case 1015:// 添加关注
                    if (httpResponse.getCode() == 1) {
                        AppContext.getInstance().showToast("添加关注成功");
                        collected = true;
                        memberInfo.setIsCollect(1);
                        collectText.setText("已关注");
                    } else if (httpResponse.getCode() == 2) {
                        autoLogin(this);
                    } else {
                        AppContext.getInstance().showToast(httpResponse.getMessage());
                    }
                    break;
                // Unfollow succeeded. The state is reset so the next tap sends an add.
                case 1016: {
                    if (httpResponse.getCode() == 1) {
                        AppContext.getInstance().showToast("取消关注成功");
                        collected = false;
                        memberInfo.setIsCollect(0);
                        collectText.setText("+关注");
                    } else if (httpResponse.getCode() == 2) {
                        autoLogin(this);
                    } else {
                        AppContext.getInstance().showToast(httpResponse.getMessage());
                    }
                    break;
                }
                // Activity page result. The pull indicator is stopped first, so it ends even when
                // the request failed.
                case 1071: {
                    listView.onRefreshComplete();
                    if (activitiesResult.getCode() == 1) {
                        // Data is a JSON object whose "rows" array holds the ActivityDTO entries.
                        // These are appended, so pull-up pages accumulate after earlier ones.
                        JSONObject result = new JSONObject(activitiesResult.getData());
                        List<ActivityDTO> list = GsonHelper.getGson()
                                .fromJson(result.getJSONArray("rows").toString(),
                                        new TypeToken<List<ActivityDTO>>() {
                                        }.getType()
                                );
                        activities.addAll(list);
                        adapter.notifyDataSetChanged();
                        // The empty view appears only when the whole list is still empty after the
                        // append, i.e. the first page came back with no rows.
                        if (activities.size() <= 0) {
                            activities.clear();
                            listHelper.showEmpty();
                        }
                    } else if (activitiesResult.getCode() == 2) {
                        autoLogin(this);
                    } else {
                        AppContext.getInstance().showToast(activitiesResult.getMessage());
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppContext.getInstance().showToast(e.getMessage());
        }
    }

    @Override
    protected void initView() {
        // Before anything else is set up, three things are checked: the stored login flag, the
        // memberNo extra and the current user.
        memberNo = this.getIntent().getStringExtra("memberNo");

        // When any check fails, the user is sent to LoginActivity and every other activity is
        // finished. The early return skips the list and adapter setup below.
        if (!ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false) ||
                TextUtils.isEmpty(memberNo) ||
                UserManager.getInstance().getUser() == null) {// 未登录
            AppContext.getInstance().showToast("请先登录");
            ActivityNavigator.getInstance().startActivity(LoginActivity.class);
            ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
            return;
        }

        // Title depends on whether memberNo is the signed-in user's own number.
        titleText.setText(memberNo.equals(UserManager.getInstance().getUser().getMemberNo()) ? "我的主页" : "他的主页");

        // The click listener passed here restarts the list from offset 0, the same as a pull-down.
        setupListView(listView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activities.clear();
                adapter.notifyDataSetChanged();
                loadActivities();
            }
        });

        // Item views are recycled through a ViewHolder stored in the view's tag, so findViewById
        // runs only when a row is first inflated.
        adapter = new ActivityListAdapter(activities, new ItemViewProvider() {
            @Override
            @SuppressLint("UseValueOf")
            public View getView(View view, Object data, int position) {
                final ActivityDTO item = (ActivityDTO) adapter.getItem(position);
                ViewHolder holder;
                if (view == null) {
                    holder = new ViewHolder();
                    view = LayoutInflater.from(MyActivity.this).inflate(R.layout.play_list_item, null);
                    holder.titleText = (TextView) view.findViewById(R.id.tv_title);
                    holder.addressText = (TextView) view.findViewById(R.id.tv_address);
                    holder.timeText = (TextView) view.findViewById(R.id.tv_time);
                    holder.priceText = (TextView) view.findViewById(R.id.tv_price);
                    holder.imageView = (ImageView) view.findViewById(R.id.iv_image);
                    holder.signNumText = (TextView) view.findViewById(R.id.tv_sign_num);
                    holder.goodNumText = (TextView) view.findViewById(R.id.tv_good_num);
                    holder.badNumText = (TextView) view.findViewById(R.id.tv_bad_num);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                ImageLoader.getInstance()
                        .display(holder.imageView, item.getActivityCover(), R.drawable.default_img);
                holder.titleText.setText(item.getActivityTitle());
                holder.addressText.setText(item.getActivityAddress());
                holder.timeText.setText("" + item.getActivityTime());
                // Price text tests preActivityPrice against 0L, and shows activityPrice with a
                // currency suffix otherwise.
                if (item.getPreActivityPrice().equals(new Long(0))) {
                    holder.priceText.setText("免费");
                } else {
                    holder.priceText.setText(item.getActivityPrice() + "元");
                }
                holder.signNumText.setText(item.getRushu() + "人报名");
                holder.goodNumText.setText("" + item.getGoodDesc());
                holder.badNumText.setText("" + item.getBadDesc());

                return view;
            }

        });
        listView.setAdapter(adapter);
        // 设置下拉刷新以及上拉加载更多的事件监听器
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                activities.clear();
                adapter.notifyDataSetChanged();
                loadActivities();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadActivities();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index used here is the click position minus one, so a click at
                // position 1 opens the first item. The activityNo is passed on to the detail
                // screen.
                ActivityDTO item = (ActivityDTO) adapter.getItem(position - 1);
                Bundle bundle = new Bundle();
                bundle.putString("activityNo", item.getActivityNo());
                ActivityNavigator.getInstance().startActivity(ActivityDetailActivity.class,
                        bundle);
            }
        });

    }

    /**
     * Handles every tappable header element. Most actions check whether the page belongs to the
     * signed-in user before doing anything.
     */
    @OnClick({R.id.ll_2, R.id.my_img, R.id.iv_left, R.id.iv_right, R.id.tv_collect, R.id.iv_bg_image, R.id.ll_comment})
    public void selectOnClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.iv_left:
                ActivityStack.getInstance().finishActivity(MyActivity.class);
                break;
            // Activity list screen for this member. The title is "mine" on the own page, or the
            // member's nickname otherwise.
            case R.id.ll_2:// 我/他的活动
                if (UserManager.getInstance().getUser().getMemberNo()
                        .equals(memberInfo.getMemberNo())) {
                    bundle.putString("title", "我的");
                } else {
                    bundle.putString("title", memberInfo.getNickname() + "的");
                }
                bundle.putString("memberNo", memberNo);
                ActivityNavigator.getInstance().startActivity(MyActivityActivity.class, bundle);
                break;
            case R.id.my_img:// 个人详细信息
                if (UserManager.getInstance().getUser().getMemberNo()
                        .equals(memberInfo.getMemberNo())) {
                    ActivityNavigator.getInstance().startActivity(MyInfoActivity.class);
                }
                break;
            case R.id.iv_right:
                if (UserManager.getInstance().getUser().getMemberNo()
                        .equals(memberInfo.getMemberNo())) {
                    ActivityNavigator.getInstance().startActivity(MySetActivity.class);
                }
                break;
            // Following is only offered on another member's page. The current collected value
            // picks the cancel or add request, and both send the target memberNo with the
            // user2user type.
            case R.id.tv_collect:
                if (!UserManager.getInstance().getUser().getMemberNo()
                        .equals(memberInfo.getMemberNo())) {
                    if (collected) {// 取消关注
                        RequestParams params = new RequestParams();
                        params.addQueryStringParameter("token",
                                UserManager.getInstance().getUser().getToken());
                        params.addQueryStringParameter("collectTypeNo", memberInfo.getMemberNo());
                        params.addQueryStringParameter("type", CollectType.user2user.toString());
                        HttpHelper.getInstance().post(
                                "https://www.server.example/woyaowan/api/collect/cancelCollect",
                                params, new HttpCallback() {
                                    @Override
                                    public void onResponse(HttpResponse httpResponse) {
                                        MyActivity.this.httpResponse = httpResponse;
                                        handler.sendEmptyMessage(1016);
                                    }
                                });
                    } else {// 添加关注
                        RequestParams params = new RequestParams();
                        params.addQueryStringParameter("token",
                                UserManager.getInstance().getUser().getToken());
                        params.addQueryStringParameter("collectTypeNo", memberInfo.getMemberNo());
                        params.addQueryStringParameter("type", CollectType.user2user.toString());
                        HttpHelper.getInstance().post(
                                "https://www.server.example/woyaowan/api/collect/addCollect",
                                params, new HttpCallback() {
                                    @Override
                                    public void onResponse(HttpResponse httpResponse) {
                                        MyActivity.this.httpResponse = httpResponse;
                                        handler.sendEmptyMessage(1015);
                                    }
                                });
                    }
                    // Loading overlay covers the screen until handleMessage3 receives 1015 or 1016
                    // and hides it.
                    showEmptyLoading();
                }
                break;
            case R.id.iv_bg_image:
                if (UserManager.getInstance().getUser().getMemberNo()
                        .equals(memberInfo.getMemberNo())) {
                    // 显示图片选择器
                    showImagePicker();
                }
                break;
            // Comment screen for this member, titled like the activity list above.
            case R.id.ll_comment:
                if (UserManager.getInstance().getUser().getMemberNo()
                        .equals(memberInfo.getMemberNo())) {
                    bundle.putString("title", "我的");
                } else {
                    bundle.putString("title", memberInfo.getNickname() + "的");
                }
                bundle.putString("memberNo", memberNo);
                ActivityNavigator.getInstance().startActivity(MyCommentActivity.class, bundle);
                break;
        }
    }

    /**
     * 显示图片选择器
     */
    public void showImagePicker() {
        // Index 0 of the other buttons opens the gallery and index 1 opens the camera. Cancelling
        // or dismissing does nothing.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("照片库", "拍照")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {// 从图库中选取
                            pickFromGallery();
                        } else if (index == 1) {// 拍照
                            takePhoto();
                        }
                    }
                }).show();
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        // Request code 1 is matched in onActivityResult, which reads the same fixed file name back
        // from external storage. The two names must stay identical.
        try {
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With no mounted storage, no output extra is set. onActivityResult then shows a toast
            // instead of cropping.
            if (isSdCardMounted()) {
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                        .getExternalStorageDirectory(), "my_info_photo.jpg")));
            }
            startActivityForResult(takePhotoIntent, 1);
        } catch (ActivityNotFoundException anf) {
            LogUtils.e("" + anf.getMessage());
            AppContext.getInstance().showToast("您的手机没有拍照功能！");
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
            AppContext.getInstance().showToast("拍照失败,无法更新头像！");
        }
    }

    /**
     * 从图库中选取
     */
    public void pickFromGallery() {
        // Request code 2. onActivityResult passes the returned content URI straight to startCrop.
        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
        pickPhotoIntent.setType("image/*");
        startActivityForResult(pickPhotoIntent, 2);
    }

    /**
     * 当前组件选择的图片地址
     */
    private String cropPath;

    /**
     * Launches the system crop intent with a 4:3 aspect and an 800x600 output. The result goes to
     * a new timestamped JPEG under external storage, so each crop gets a fresh file.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");// 打开裁剪图片的app
        intent.setDataAndType(uri, "image/*");// 设置数据和类型
        // 下面这个crop=true是设置在开启的Intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY是宽高的比例，根据自己情况修改
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);
        // outputX,outputY 是剪裁图片的宽高，根据自己情况修改
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 600);
        intent.putExtra("outputFormat", "JPEG");
        File sdcard = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                "/puti/crop");
        if (!sdcard.exists()) {
            sdcard.mkdirs();
        }
        // cropPath is kept in a field because the crop result (request 3) and case 1005 both read
        // it after this method returns.
        cropPath = new File(sdcard, System.currentTimeMillis() + ".jpg").getAbsolutePath();
        intent.putExtra("output", Uri.fromFile(new File(cropPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 返回数据类型
        try {
            // Request code 3. If no app handles the crop action, the flow stops here with a toast.
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException ex) {
            LogUtils.e(ex.getMessage() + "");
            AppContext.getInstance().showToast("图片添加失败");
        }
    }

    /**
     * Dispatches the three request codes. Gallery (2) and camera (1) both lead into startCrop, and
     * a finished crop (3) leads into the upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从图库中选取成功
        if (requestCode == 2) {
            // The gallery branch does not check resultCode. A cancelled pick is detected by the
            // null data or null URI instead.
            if (data != null) {
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                startCrop(uri);// 开始剪裁图片
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {// 拍照成功
            if (isSdCardMounted()) {
                photoFile = new File(Environment.getExternalStorageDirectory(), "my_info_photo.jpg");
                if (photoFile == null) {
                    return;
                }
                Uri uri = Uri.fromFile(photoFile);
                if (uri == null) {
                    return;
                }
                startCrop(uri);// 开始剪裁图片
            } else {
                AppContext.getInstance().showToast("未找到存储卡，无法存储照片！");
            }

        } else if (requestCode == 3) {
            // Crop completion is judged by non-null data. The upload then reads the file at
            // cropPath.
            if (data != null) {// 图片剪裁完成
                try {
                    uploadAvatar(cropPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("" + e.getMessage());
                    AppContext.getInstance().showToast("图片上传失败，请稍后重试！");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传背景图片
     */
    private void uploadAvatar(String path) {
        try {
            String base64 = Base64Files.fileToBase64(path);
            RequestParams params = new RequestParams();
            params.addBodyParameter("token", UserManager.getInstance().getUser().getToken());
            params.addBodyParameter("my_info_photo", base64);
            HttpHelper.getInstance().post("https://www.server.example/upload/member/uploadImg.do",
                    params, new HttpCallback() {
                        @Override
                        public void onResponse(HttpResponse httpResponse) {
                            MyActivity.this.uploadResult = httpResponse;
                            handler.sendEmptyMessage(1);
                        }
                    });
            showEmptyLoading();
        } catch (Exception e) {
            hideLoading();
            AppContext.getInstance().showToast("图片添加失败");
        }
    }

    /**
     * Reloading on every resume keeps the header current after edits made on MyInfoActivity or
     * MySetActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadMemberInfo();
    }

    /**
     * The request is skipped entirely when the user's token is null or empty. In that case no 1006
     * message arrives and the list is never loaded.
     */
    private void loadMemberInfo() {
        if (UserManager.getInstance().getUser().getToken() != null
                && !UserManager.getInstance().getUser().getToken().isEmpty()) {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("token",
                    UserManager.getInstance().getUser().getToken());
            params.addQueryStringParameter("memberNo", memberNo);
            HttpHelper.getInstance().post(
                    "https://www.server.example/woyaowan/api/member/memberInfo",
                    params, new HttpCallback() {
                        @Override
                        public void onResponse(HttpResponse httpResponse) {
                            MyActivity.this.memberResult = httpResponse;
                            handler.sendEmptyMessage(1006);
                        }
                    });
        }
    }

    /**
     * Sends the profile update with all four fields as query parameters. The upload path passes
     * only psignature, with the others null. The result arrives at handler code 1005.
     */
    private void updateMember(String headPath, String nickname, String sex, String psignature) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token",
                UserManager.getInstance().getUser().getToken());
        params.addQueryStringParameter("headPath", headPath);
        params.addQueryStringParameter("nickname", nickname);
        params.addQueryStringParameter("sex", sex);
        params.addQueryStringParameter("psignature", psignature);
        HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/member/updateMember",
                params, new HttpCallback() {
                    @Override
                    public void onResponse(HttpResponse httpResponse) {
                        MyActivity.this.httpResponse = httpResponse;
                        handler.sendEmptyMessage(1005);
                    }
                });
        showEmptyLoading();
    }

    /**
     * 判断sd卡是否可用，是否已加载
     */
    private boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Requests one page of 10 joined activities, starting at the current list size. For example,
     * with 20 rows loaded, start is "20"; after a clear it is "0".
     */
    private void loadActivities() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token",
                UserManager.getInstance().getUser().getToken());
        params.addQueryStringParameter("memberNo", memberNo);
        params.addQueryStringParameter("start", activities.size() + "");
        params.addQueryStringParameter("limit", "10");
        HttpHelper.getInstance().post(
                "https://www.server.example/woyaowan/api/myActivity/queryJoinActivity", params,
                new HttpCallback() {
                    @Override
                    public void onResponse(HttpResponse httpResponse) {
                        MyActivity.this.activitiesResult = httpResponse;
                        handler.sendEmptyMessage(1071);
                    }
                });
        // The full-screen loader appears only for the first page. Later pages rely on the pull-up
        // indicator instead.
        if (activities.size() <= 0)
            showEmptyLoading();
    }


}
