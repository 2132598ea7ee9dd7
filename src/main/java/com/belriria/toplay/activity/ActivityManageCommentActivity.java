/*
 * Lets the user rate an activity they took part in, write a comment, attach up to five photos and
 * submit all of it. initView reads the activity and order numbers from the launching intent and
 * requests the activity's details. Each network callback stores its reply in a field and posts a
 * message code; handleMessage3 switches on that code to update the screen. A photo goes from the
 * picker to the camera or album, then to the crop activity, then to the upload. imageIndex is set
 * before the picker opens and chooses which of the five slots receives the uploaded path.
 * Submitting sends the score, the trimmed text and the comma-joined paths of the filled slots.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity2;
import com.belriria.toplay.bean.dto.ActivityDetailsDTO;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.actionsheet.ActionSheet;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.image.ImageLoader;
import com.belriria.utils.toast.AppContext;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 发表评论
 */
@ContentView(R.layout.activity_activity_manage_comment)
public class ActivityManageCommentActivity extends BaseActivity2
{
    /**
     * Read from the "activityNo" intent extra in initView and sent with both the details request
     * and the comment.
     */
    private String activityNo; //活动ID
    /**
     * Read from the "orderNo" intent extra and sent only with the comment.
     */
    private String orderNo; //订单ID
    @ViewInject(R.id.iv_image)
    private ImageView ivImage;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.tv_price)
    private TextView tvPrice;
    @ViewInject(R.id.tv_address)
    private TextView tvAddress;
    @ViewInject(R.id.tv_time)
    private TextView tvTime;
    @ViewInject(R.id.et_content)
    private EditText etContent;

    /**
     * Filled from the 1012 reply and used only to fill the header views.
     */
    private ActivityDetailsDTO activityDetails;

    @ViewInject(R.id.iv_good)
    private ImageView ivGood;
    @ViewInject(R.id.iv_bad)
    private ImageView ivBad;

    @ViewInject(R.id.activityImg1)
    private ImageView activityImg1;
    @ViewInject(R.id.activityImg2)
    private ImageView activityImg2;
    @ViewInject(R.id.activityImg3)
    private ImageView activityImg3;
    @ViewInject(R.id.activityImg4)
    private ImageView activityImg4;
    @ViewInject(R.id.activityImg5)
    private ImageView activityImg5;

    /**
     * Set from the trimmed input, and only when the user submits.
     */
    private String content; //评论内容
    /**
     * Server path returned for slot 1. An empty string marks the slot as unused for nextEmptySlot
     * and joinImagePaths, and the "" start value means isEmpty is never called on null.
     */
    private String imgPath1 = ""; //图片地址
    private String imgPath2 = ""; //图片地址
    private String imgPath3 = ""; //图片地址
    private String imgPath4 = ""; //图片地址
    private String imgPath5 = ""; //图片地址
    /**
     * "1" means good and "0" means bad; it is sent as discriptScore and stays good until iv_bad is
     * tapped.
     */
    private String score = "1"; //评分标识
    /**
     * Assigned in the camera branch of onActivityResult, using the same file name that takePhoto
     * asked the camera to write to.
     */
    private File photoFile; //拍照图片文件
    /**
     * Held from the crop result until the upload reply arrives, then shown in the slot given by
     * imageIndex.
     */
    private Bitmap photoBitmap; //裁切后图片
    /**
     * Slot 1 to 5 that the next uploaded photo fills, or 0 before any slot is chosen. It is read
     * when the upload reply arrives, not when the upload is sent.
     */
    private int imageIndex = 0; //图片控件ID
    /**
     * Set only when slot 5 receives an upload and never cleared here; the iv_add tap checks it
     * together with nextEmptySlot.
     */
    private boolean maxImagesReached = false; //最大可上传图片
    /**
     * Written by the upload callback and read under message 1. It is separate from httpResponse,
     * so details or comment replies never overwrite it.
     */
    private HttpResponse uploadResponse; //图片上传返回信息
    private final int UPLOAD_PHOTO = 1;

    @Override
    protected void initTheme()
    {
        this.setTheme(R.style.ActionSheetStyleiOS7); // 设置ActionSheet主题
        this.setupBackButton();
        this.setTitleText("发表评论");
    }

    /**
     * 初始化方法
     */
    @Override
    protected void initView()
    {
        // Both extras must be supplied by whatever started this screen.
        this.activityNo = this.getIntent().getStringExtra("activityNo");
        this.orderNo = this.getIntent().getStringExtra("orderNo");

        // The details load at once so that the header (cover, title, time, address, price) is
        // filled while the user writes.
        this.loadActivityDetails(); //获取活动详情
    }

    /**
     * UI线程发送的消息
     * @param what
     */
    @Override
    @SuppressLint({ "UseValueOf", "UseValueOf" })
    protected void handleMessage3(int what)
    {
        try
        {
            // The loading indicator is hidden for every message before its case runs, including
            // codes that match no case.
            this.hideLoading(); //隐藏进度条
            switch (what)
            {
                // Upload reply from uploadPhoto: code 2 triggers autoLogin, code 1 with a path
                // fills the slot, and any other code shows the server's message.
                case 1:
                    if (this.uploadResponse.getCode() == 2) //未登录
                    {
                        this.autoLogin(this);
                    }
                    else if (this.uploadResponse.getCode() == 1) //拍照图片上传成功
                    {
                        // A success code with empty data still counts as a failed upload and
                        // leaves the slot unchanged.
                        if (this.uploadResponse.getData().isEmpty())
                        {
                            AppContext.getInstance().showToast("图片上传失败");
                        }
                        else
                        {
                            String imagePath = this.uploadResponse.getData();

                            // The slot chosen before the picker opened gets both the cropped
                            // bitmap for display and the server path for submission. For example,
                            // imageIndex 3 makes activityImg3 visible and sets imgPath3. Picking a
                            // filled slot again replaces its path.
                            if (this.imageIndex == 1)
                            {
                                this.activityImg1.setImageBitmap(this.photoBitmap);
                                this.activityImg1.setVisibility(View.VISIBLE);
                                this.imgPath1 = imagePath;
                            }
                            else if (this.imageIndex == 2)
                            {
                                this.activityImg2.setImageBitmap(this.photoBitmap);
                                this.activityImg2.setVisibility(View.VISIBLE);
                                this.imgPath2 = imagePath;
                            }
                            else if (this.imageIndex == 3)
                            {
                                this.activityImg3.setImageBitmap(this.photoBitmap);
                                this.activityImg3.setVisibility(View.VISIBLE);
                                this.imgPath3 = imagePath;
                            }
                            else if (this.imageIndex == 4)
                            {
                                this.activityImg4.setImageBitmap(this.photoBitmap);
                                this.activityImg4.setVisibility(View.VISIBLE);
                                this.imgPath4 = imagePath;
                            }
                            else if (this.imageIndex == 5)
                            {
                                this.activityImg5.setImageBitmap(this.photoBitmap);
                                this.activityImg5.setVisibility(View.VISIBLE);
                                this.imgPath5 = imagePath;
                                // Only slot 5 sets the flag, so filling the slots in order 1 to 5
                                // ends with it true.
                                this.maxImagesReached = true; //已达上传图片上限
                            }
                        }
                    }
                    else
                    {
                        AppContext.getInstance().showToast(this.uploadResponse.getMessage());
                    }
                    break;
                // Details reply: the data is turned back into text with toString and parsed by
                // Gson into ActivityDetailsDTO.
                case 1012: //加载活动详情
                    if (this.httpResponse.getCode() == 1) //成功
                    {
                        this.activityDetails = GsonHelper.getGson().fromJson(this.httpResponse.getData().toString(), ActivityDetailsDTO.class);
                        ImageLoader.getInstance().display(this.ivImage, this.activityDetails.getActivityCover(), R.drawable.default_img);
                        tvTitle.setText(this.activityDetails.getActivityTitle());
                        tvTime.setText(this.activityDetails.getActivityTime());
                        tvAddress.setText(this.activityDetails.getActivityAddress());
                        // Compares the boxed price with a Long of 0: a value of 0 shows the free
                        // label 免费, and any other value shows getMinPrice.
                        if (this.activityDetails.getPreMinPrice().equals(new Long(0)))
                        {
                            tvPrice.setText("免费");
                        }
                        else
                        {
                            tvPrice.setText(this.activityDetails.getMinPrice());
                        }
                    }
                    else if (this.httpResponse.getCode() == 2) //未登录
                    {
                        this.autoLogin(this);
                    }
                    else
                    {
                        AppContext.getInstance().showToast(this.httpResponse.getMessage());
                    }
                    break;
                // Comment reply: on success the page closes itself through ActivityStack by class;
                // on failure the input stays so it can be sent again.
                case 1049: //发表评论
                    if (this.httpResponse.getCode() == 1) //成功
                    {
                        AppContext.getInstance().showToast("评价活动成功");
                        ActivityStack.getInstance().finishActivity(ActivityManageCommentActivity.class); //关闭评论页面
                    }
                    else if (this.httpResponse.getCode() == 2) //未登录
                    {
                        this.autoLogin(this);
                    }
                    else
                    {
                        AppContext.getInstance().showToast(this.httpResponse.getMessage());
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            // Any exception while handling a reply, such as a parse failure, is printed and its
            // message shown as a toast instead of ending the screen.
            e.printStackTrace();
            AppContext.getInstance().showToast(e.getMessage());
        }
    }

    /**
     * 显示拍照or相册 选择窗口
     */
    public void showPhotoPicker()
    {
        // The sheet lists the camera at index 0 and the album at index 1. Cancelling or tapping
        // outside closes it without starting either, and imageIndex keeps the value set before it
        // opened.
        ActionSheet.createBuilder(this, this.getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("拍照", "相册")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener()
                {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {}

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index)
                    {
                        if (index == 0) //拍照
                        {
                            takePhoto();
                        }
                        else if (index == 1) //相册
                        {
                            pickFromAlbum();
                        }
                    }
                }).show();
    }

    /**
     * 进入照相界面
     */
    public void takePhoto()
    {
        try
        {
            //通过Intent调用照相程序
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // An output file is only requested when external storage is mounted. The camera branch
            // of onActivityResult reads the same file name, so the two names must stay equal.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "my_info_photo.jpg")));
            }
            // Request code 1 marks the camera result in onActivityResult.
            this.startActivityForResult(intent, 1);
        }
        catch (ActivityNotFoundException e)
        {
            // Reached when no installed app handles image capture.
            LogUtils.e("" + e.getMessage());
            AppContext.getInstance().showToast("您的手机没有拍照功能！");
        }
        catch (Exception e)
        {
            LogUtils.e("" + e.getMessage());
            AppContext.getInstance().showToast("拍照失败,无法更新图片！");
        }
    }

    /**
     * 从相册选取图片
     */
    public void pickFromAlbum()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        // Request code 2 marks the album result, whose Intent data URI is the chosen image.
        this.startActivityForResult(intent, 2);
    }

    /**
     * 调用图片剪辑程序
     */
    private void cropPhoto(Uri uri)
    {
        // Asks a crop activity for a square 250 by 250 JPEG. Because return-data is true, the
        // result arrives as a Bitmap in the "data" extra rather than as a file; request code 3
        // marks it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        try {
            this.startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException ex) {
            // If no app can crop, the photo is dropped and only a toast is shown.
            LogUtils.e(ex.getMessage() + "");
            AppContext.getInstance().showToast("图片添加失败");
        }
    }

    /**
     * 拍照、相册选取及裁剪后调用的方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Dispatch depends only on requestCode. The album and camera branches both feed cropPhoto,
        // and the crop result leads to the upload, so one photo passes through two results in
        // turn.
        if (requestCode == 2) //读取相册缩放图片
        {
            // A null Intent or URI, for example when the album is closed without a choice, ends
            // the flow with no message.
            if (data != null)
            {
                Uri uri = data.getData();
                if (uri == null)
                {
                    //对不起！没有找到您选择的图片！
                    return;
                }
                this.cropPhoto(uri);
            }
        }
        else if (requestCode == 1) //照相缩放图片
        {
            // The camera branch reads the image from the external storage file rather than from
            // the Intent, because EXTRA_OUTPUT told the camera to write it there.
            if (isSdCardMounted())
            {
                photoFile = new File(Environment.getExternalStorageDirectory(), "my_info_photo.jpg");
                if (photoFile == null)
                {
                    //对不起，照片无法保存！
                    return;
                }
                Uri uri = Uri.fromFile(photoFile);
                if (uri == null)
                {
                    //对不起，照片无法保存！
                    return;
                }
                this.cropPhoto(uri);
            } else
            {
                AppContext.getInstance().showToast("未找到存储卡，无法存储照片！");
            }
        }
        else if (requestCode == 3) //处理裁剪后的图片
        {
            if (null != data)
            {
                try
                {
                    // The cropped Bitmap is kept in photoBitmap because handleMessage3 displays it
                    // only after the upload reply.
                    photoBitmap = data.getParcelableExtra("data");
                    if (photoBitmap == null)
                    {
                        return;
                    }
                    uploadPhoto(photoBitmap);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    LogUtils.e("" + e.getMessage());
                    AppContext.getInstance().showToast("图片上传失败，请稍后重试！");
                }
            }
        }
        // super runs for every request code, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The same mounted check that takePhoto uses before it asks for an output file.
     */
    private boolean isSdCardMounted()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 上传图片并保存记录
     */
    private void uploadPhoto(Bitmap uploadBitmap)
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the output.
            uploadBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos); //图片质量
            baos.close();
            byte[] uploadBuffer = baos.toByteArray();

            // Base64.DEFAULT breaks the text into lines of 76 characters. The server receives the
            // image as this text in the "my_info_photo" field.
            String uploadImgString = Base64.encodeToString(uploadBuffer, 0, uploadBuffer.length, Base64.DEFAULT);

            RequestParams params = new RequestParams();
            params.addBodyParameter("token", UserManager.getInstance().getUser().getToken());
            params.addBodyParameter("my_info_photo", uploadImgString);

            // The callback only stores the reply and posts message 1, leaving every view update to
            // handleMessage3.
            HttpHelper.getInstance().post("https://www.server.example/upload/member/uploadImg.do", params, new HttpCallback()
            {
                @Override
                public void onResponse(HttpResponse response)
                {
                    uploadResponse = response;
                    handler.sendEmptyMessage(1);
                }
            });
            // Loading is shown after the request is queued, and handleMessage3 hides it when
            // message 1 arrives.
            this.showEmptyLoading();
        }
        catch (Exception e)
        {
            // If encoding or queuing throws, no message will follow, so the indicator is hidden
            // here.
            this.hideLoading();
            AppContext.getInstance().showToast("图片添加失败");
        }
    }

    /**
     * 拼接图片地址
     * @return
     */
    private String joinImagePaths()
    {
        // Builds a comma-separated list of the non-empty slot paths in slot order and skips gaps.
        // For example, slots 1 and 3 holding "a" and "c" give "a,c", and no photos give "".
        String imgPaths = "";

        if (!imgPath1.isEmpty())
        {
            if (imgPaths.isEmpty())
            {
                imgPaths = imgPath1;
            }
            else
            {
                imgPaths = "," + imgPath1;
            }
        }

        // Each later slot adds a leading comma only when the result already holds a path, so no
        // leading or doubled commas appear.
        if (!imgPath2.isEmpty())
        {
            if (imgPaths.isEmpty())
            {
                imgPaths = imgPath2;
            }
            else
            {
                imgPaths += "," + imgPath2;
            }
        }

        if (!imgPath3.isEmpty())
        {
            if (imgPaths.isEmpty())
            {
                imgPaths = imgPath3;
            }
            else
            {
                imgPaths += "," + imgPath3;
            }
        }

        if (!imgPath4.isEmpty())
        {
            if (imgPaths.isEmpty())
            {
                imgPaths = imgPath4;
            }
            else
            {
                imgPaths += "," + imgPath4;
            }
        }

        if (!imgPath5.isEmpty())
        {
            if (imgPaths.isEmpty())
            {
                imgPaths = imgPath5;
            }
            else
            {
                imgPaths += "," + imgPath5;
            }
        }

        return imgPaths;
    }

    /**
     * 评分、图片选择及提交点击
     * @param v
     */
    @OnClick({R.id.iv_good, R.id.iv_bad, R.id.iv_add, R.id.activityImg1, R.id.activityImg2, R.id.activityImg3, R.id.activityImg4, R.id.activityImg5, R.id.btn_submit})
    public void selectOnClick(View v)
    {
        // Taps on the rating icons, the photo slots and submit all come through this handler.
        switch (v.getId())
        {
            case R.id.iv_good:
                // The two icons are switched together so that only one shows its "on" image.
                this.score = "1";
                this.ivGood.setImageResource(R.drawable.comment_good_on);
                this.ivBad.setImageResource(R.drawable.comment_bad);
                break;
            case R.id.iv_bad:
                this.score = "0";
                this.ivGood.setImageResource(R.drawable.comment_good);
                this.ivBad.setImageResource(R.drawable.comment_bad_on);
                break;
            case R.id.iv_add:
                // Finds the lowest empty slot; for example, with imgPath1 filled and imgPath2
                // empty it returns 2. A result of 0, or the flag being set, means no more photos
                // can be added.
                int nextSlot = this.nextEmptySlot();
                if (!this.maxImagesReached && nextSlot > 0) //最多5张图片
                {
                    this.imageIndex = nextSlot; //第一个空的图片控件编号
                    this.showPhotoPicker();
                }
                else
                {
                    AppContext.getInstance().showToast("最多只能传5张图片！");
                }
                break;
            case R.id.activityImg1:
                // Tapping an existing image opens the picker again for that slot, so the next
                // upload replaces its picture and path.
                this.imageIndex = 1; //图片控件编号
                this.showPhotoPicker();
                break;
            case R.id.activityImg2:
                this.imageIndex = 2; //图片控件编号
                this.showPhotoPicker();
                break;
            case R.id.activityImg3:
                this.imageIndex = 3; //图片控件编号
                this.showPhotoPicker();
                break;
            case R.id.activityImg4:
                this.imageIndex = 4; //图片控件编号
                this.showPhotoPicker();
                break;
            case R.id.activityImg5:
                this.imageIndex = 5; //图片控件编号
                this.showPhotoPicker();
                break;
            case R.id.btn_submit: //提交评论
                this.submitComment();
                break;
        }
    }

    /**
     * 获取第一个空的图片控件编号，没有则返回0
     */
    private int nextEmptySlot()
    {
        // Returns the first slot whose path is empty, checking in order 1 to 5, or 0 when all five
        // hold paths.
        if (this.imgPath1.isEmpty()) return 1;
        if (this.imgPath2.isEmpty()) return 2;
        if (this.imgPath3.isEmpty()) return 3;
        if (this.imgPath4.isEmpty()) return 4;
        if (this.imgPath5.isEmpty()) return 5;
        return 0;
    }

    /**
     * 提交评论
     */
    private void submitComment()
    {
        this.hideKeyboard();
        this.content = this.etContent.getText().toString().trim(); //评论内容

        // Input of only whitespace trims to empty and is rejected here with no request, so a score
        // and photos alone cannot be sent.
        if (this.content.isEmpty())
        {
            AppContext.getInstance().showToast("请输入评价内容");
        }
        else
        {
            // All fields are sent as query-string parameters on a POST. imgPath is an empty string
            // when no photo has been uploaded.
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
            params.addQueryStringParameter("activityNo", this.activityNo);
            params.addQueryStringParameter("orderNo", this.orderNo);
            params.addQueryStringParameter("discriptScore", this.score);
            params.addQueryStringParameter("content", this.content);
            params.addQueryStringParameter("imgPath", this.joinImagePaths());

            HttpHelper.getInstance().post("https://www.server.example/app/api/comment/commentActivity", params, new HttpCallback()
            {
                @Override
                public void onResponse(HttpResponse response)
                {
                    httpResponse = response;
                    // Message 1049 sends the reply to the submit case of handleMessage3.
                    handler.sendEmptyMessage(1049);
                }
            });
            this.showEmptyLoading();
        }
    }

    /**
     * 加载活动详情
     */
    private void loadActivityDetails()
    {
        // Only the token and activityNo are sent, and the reply is handled under message 1012.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
        params.addQueryStringParameter("activityNo", this.activityNo);

        HttpHelper.getInstance().post("https://www.server.example/app/api/activityDetails/getActivityDetails", params, new HttpCallback()
        {
            @Override
            public void onResponse(HttpResponse response)
            {
                httpResponse = response;
                handler.sendEmptyMessage(1012);
            }
        });
        this.showEmptyLoading();
    }
}
