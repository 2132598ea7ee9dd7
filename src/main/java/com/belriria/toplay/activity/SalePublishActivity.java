/*
 * Collects a sale activity's cover, title, times, address, contact details and extra images,
 * uploads any local images one at a time, and then either posts a preview or publishes the
 * activity. Both submit paths validate the form, upload the first local image they find and
 * return; each upload reply arrives in handleMessage3 as message 2, which uploads the next entry
 * or calls the same submit path again once every entry is remote. Server replies are stored in
 * httpResponse and routed through the handler by message code, so all result handling happens in
 * handleMessage3. Opening the page with an activityNo loads that activity and fills the form for
 * editing.
 */
package com.belriria.toplay.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.ActivityDetailActivity2;
import com.belriria.toplay.bean.dto.ActivityDetailsDTO;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.toplay.util.DateTimePickerDialog;
import com.belriria.toplay.util.UriPathResolver;
import com.belriria.toplay.widget.ItemGLayout;
import com.belriria.toplay.widget.SearchAddressDialog;
import com.belriria.utils.actionsheet.ActionSheet;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.image.ImageLoader;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.utils.widgets.listview.NoScrollListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 发布促销活动页面
 */
@ContentView(R.layout.activity_sale_publish)
public class SalePublishActivity extends ActivityDetailActivity2 {

    @ViewInject(R.id.activity_name)
    private ItemGLayout activityNameLayout;
    @ViewInject(R.id.et_address)
    private EditText addressEdit;
    @ViewInject(R.id.tv_start_time)
    private TextView startTimeView;
    @ViewInject(R.id.tv_end_time)
    private TextView endTimeView;
    @ViewInject(R.id.layout_add)
    private LinearLayout coverAddLayout;
    @ViewInject(R.id.iv_cover)
    private ImageView coverImage;
    @ViewInject(R.id.tv_paper_title)
    private TextView paperTitleView;
    @ViewInject(R.id.lv_paper_images)
    private NoScrollListView paperImagesList;
    @ViewInject(R.id.et_contact)
    private EditText contactEdit;
    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;
    @ViewInject(R.id.et_qq)
    private EditText qqEdit;

    /**
     * Holds both local file paths of picked images and full remote URLs (upload prefix plus server
     * name). An entry starting with "http" counts as already uploaded; the submit paths and the
     * list adapter both rely on that test.
     */
    private List<Object> imagePaths = new ArrayList<>();
    private ActivityListAdapter imageAdapter;
    /**
     * Position in imagePaths of the image being uploaded; the submit paths set it and the upload
     * handler (message 2) advances it.
     */
    private int uploadIndex;
    /**
     * Comma-separated server names of uploaded images, without the upload prefix, sent as
     * activityImgPath.
     */
    private String imgPathsJoined = "";
    private boolean previewFlag = false;//判断是否需要预览

    /**
     * Deleting an image shifts every later position, so the list is redrawn and the tags rebuilt
     * from the new positions in getView.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            imagePaths.remove(position);
            imageAdapter.notifyDataSetChanged();

            // Rebuilds imgPathsJoined from the remaining remote entries only, since local paths
            // have no server name yet. For example, [prefix+"a.jpg", "/sdcard/b.jpg",
            // prefix+"c.jpg"] gives "a.jpg,c.jpg".
            String uploadPrefix = "http://www.server.example/upload/";
            StringBuilder joined = new StringBuilder();
            for (Object item : imagePaths) {
                String p = item.toString();
                if (p.startsWith(uploadPrefix)) {
                    if (joined.length() > 0) {
                        joined.append(",");
                    }
                    joined.append(p.substring(uploadPrefix.length()));
                }
            }
            imgPathsJoined = joined.toString();

            // Hides the image section title once the last image has been removed.
            if (imageAdapter.getCount() <= 0) {
                paperTitleView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Creates the address search dialog on first use and reuses it afterwards.
     */
    private void showSuggestionDialog() {
        if (null == pickerDialog) {
            pickerDialog = new SearchAddressDialog(this);
            pickerDialog.setOnSuggestionSelectedListener(suggestionListener);
        }

        pickerDialog.show();
        // Clearing focus lets a later tap on the still-empty field trigger the focus listener
        // again.
        addressEdit.clearFocus();
    }

    /**
     * Opens address search when the field gains focus while empty or holding only spaces.
     */
    private View.OnFocusChangeListener addressFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b && TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
                showSuggestionDialog();
            }
        }
    };

    private TextWatcher addressWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        // Reopens address search whenever the user clears the field.
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String address = charSequence.toString().trim();
            if (TextUtils.isEmpty(address)) {
                showSuggestionDialog();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Fills the address field and the shared address, coordinate and city fields that
     * validateInput and the submit requests read. Typed text alone never reaches address; only a
     * chosen suggestion, the map result, saved preferences or loaded details set it.
     */
    private SearchAddressDialog.OnSuggestionSelectedListener suggestionListener = new SearchAddressDialog.OnSuggestionSelectedListener() {
        @Override
        public void onSuggestionSelected(SuggestionResultObject.SuggestionData data) {
            // Shows "title(address)" when the suggestion has a street address, otherwise only the
            // title.
            if (!data.address.isEmpty()) {
                addressEdit.setText(data.title + "(" + data.address + ")");
            } else {
                addressEdit.setText(data.title);
            }

            longitude = String.valueOf(data.location.lat);
            latitude = String.valueOf(data.location.lng);
            city = data.city;
            // Drops the city name's last character, so "深圳市" becomes "深圳"; an empty or null city
            // is left unchanged.
            if (!TextUtils.isEmpty(city)) {
                city = city.substring(0, city.length() - 1);
            }

            if (!data.address.isEmpty()) {
                address = data.title + "(" + data.address + ")";
            } else {
                address = data.title;
            }
        }
    };

    /**
     * Preview and submit both set previewFlag first, because the upload chain reads it to decide
     * which path to resume once all images are uploaded.
     */
    @OnClick({R.id.ll_preview, R.id.ll_submit, R.id.iv_left, R.id.iv_right, R.id.address_arrow, R.id.ll_add_label, R.id.iv_cover, R.id.tv_agreement,
            R.id.tv_start_time, R.id.tv_end_time, R.id.ll_add_papers})
    public void selectOnClick(View v) {
        switch (v.getId()) {
            case R.id.ll_preview://预览按钮
                previewFlag = true;
                submitPreview();
                break;
            case R.id.ll_submit://发布提交
                previewFlag = false;
                submitActivity();
                break;
            case R.id.iv_left://返回
                ActivityStack.getInstance().finishActivity(SalePublishActivity.class);
                break;
            case R.id.iv_right://转用高级版
                ActivityNavigator.getInstance().startActivity(ReleaseSeniorActivityActivity.class);
                break;
            case R.id.address_arrow://打开地图
                Intent intent = new Intent(SalePublishActivity.this, SelectAdressByMapActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.ll_add_papers://添加图片
                showImageSourceDialog();
                break;
            case R.id.iv_cover://选择封面
                // Passes the non-empty cover paths, at most six, to the image chooser; the result
                // comes back under request code 4.
                Intent intent2 = new Intent(SalePublishActivity.this, ImageChooseActivity.class);
                List<String> imgPaths = new ArrayList<>();
                if (!TextUtils.isEmpty(firstImagePath)) {
                    imgPaths.add(firstImagePath);
                }
                if (!TextUtils.isEmpty(secondImagePath)) {
                    imgPaths.add(secondImagePath);
                }
                if (!TextUtils.isEmpty(thirdImagePath)) {
                    imgPaths.add(thirdImagePath);
                }
                if (!TextUtils.isEmpty(fourthImagePath)) {
                    imgPaths.add(fourthImagePath);
                }
                if (!TextUtils.isEmpty(fifthImagePath)) {
                    imgPaths.add(fifthImagePath);
                }
                if (!TextUtils.isEmpty(sixthImagePath)) {
                    imgPaths.add(sixthImagePath);
                }
                intent2.putStringArrayListExtra("imgList", (ArrayList<String>) imgPaths);
                startActivityForResult(intent2, 4);
                break;
            case R.id.tv_start_time://选择开始时间
                hideKeyboard();
                // Treats the placeholder "开始时间" as no value, so the picker opens without a preset
                // time.
                activityStartTime = startTimeView.getText().toString();
                activityStartTime = activityStartTime.equals("开始时间") ? "" : activityStartTime;
                DateTimePickerDialog pickerDialog = new DateTimePickerDialog(
                        SalePublishActivity.this, activityStartTime);
                pickerDialog.show2(startTimeView);
                break;
            case R.id.tv_end_time://选择结束时间
                hideKeyboard();
                // Treats the placeholder "结束时间" as no value, the same way as the start time.
                activityEndTime = endTimeView.getText().toString();
                activityEndTime = activityEndTime.equals("结束时间") ? "" : activityEndTime;
                DateTimePickerDialog pickerDialog1 = new DateTimePickerDialog(
                        SalePublishActivity.this, activityEndTime);
                pickerDialog1.show2(endTimeView);
                break;
            case R.id.tv_agreement://服务条款
                showServiceTerms();
                break;
            default:
                break;
        }
    }

    /**
     * 预览
     */
    private void submitPreview() {
        // validateInput returns true when a required field is missing and has already shown a
        // toast, so nothing is sent in that case.
        hideKeyboard();
        if (!validateInput()) {
            uploadIndex = 0;
            // Counts the entries that are already remote; the first local path found is uploaded
            // and the method returns. For example, with [remote a, local b] uploadIndex reaches 1
            // and b is uploaded. The upload handler then calls this method again, and the post is
            // sent only when the loop finds no local paths.
            if (null != imagePaths && imagePaths.size() > 0 && uploadIndex < imagePaths.size()) {
                for (Object path : imagePaths) {
                    if (!path.toString().startsWith("http")) {
                        Uri uri = Uri.fromFile(new File(imagePaths.get(uploadIndex).toString()));
                        uploadImageFile(uri.toString());
                        return;
                    }
                    uploadIndex++;
                }
            }

            RequestParams params = new RequestParams();
            params.addQueryStringParameter("activityType", "sale_activity");
            params.addQueryStringParameter("memberMobileNo", UserManager.getInstance().getUser().getMobileNo());
            params.addQueryStringParameter("activityTitle", activityTitle);
            params.addQueryStringParameter("activityAddress", address);
            params.addQueryStringParameter("activityCity", city);
            params.addQueryStringParameter("activityStartTime", activityStartTime);
            params.addQueryStringParameter("activityEndTime", activityEndTime);
            params.addQueryStringParameter("longitude", longitude);
            params.addQueryStringParameter("latitude", latitude);
            params.addQueryStringParameter("sponsor", sponsor);
            params.addQueryStringParameter("activityMobile", activityMobile);
            params.addQueryStringParameter("activityQq", qqEdit.getText().toString().trim());
            // The cover value is firstImagePath joined by a comma to getImagePathsText().
            params.addQueryStringParameter("activityCover", firstImagePath + "," + getImagePathsText());
            params.addQueryStringParameter("activityImgPath", imgPathsJoined);
            params.addQueryStringParameter("sponsor", UserManager.getInstance().getUser().getNickname());
            params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());

            HttpHelper.getInstance().post("https://www.server.example/woyaowan/weixin/homePage/savePreviewActDetail", params,
                    new HttpCallback() {
                        @Override
                        public void onResponse(HttpResponse result) {
                            // The reply is stored in httpResponse and handled as message 1089 in
                            // handleMessage3.
                            httpResponse = result;
                            uploadIndex = 0;
                            handler.sendEmptyMessage(1089);
                        }
                    });

            // The loading view shown here is hidden at the start of handleMessage3.
            showEmptyLoading();
        }
    }

    /**
     * Same upload-then-post sequence as submitPreview, but sent to the publish endpoint without
     * activityType and memberMobileNo, and answered as message 1083.
     */
    private void submitActivity() {
        hideKeyboard();
        if (!validateInput()) {
            uploadIndex = 0;
            // Leading remote entries are counted into uploadIndex; the first local path is
            // uploaded and the upload handler re-enters this method when all are done.
            if (null != imagePaths && imagePaths.size() > 0 && uploadIndex < imagePaths.size()) {
                for (Object path : imagePaths) {
                    if (!path.toString().startsWith("http")) {
                        Uri uri = Uri.fromFile(new File(imagePaths.get(uploadIndex).toString()));
                        uploadImageFile(uri.toString());
                        return;
                    }
                    uploadIndex++;
                }
            }

            RequestParams params = new RequestParams();
            params.addQueryStringParameter("activityTitle", activityTitle);
            params.addQueryStringParameter("activityAddress", address);
            params.addQueryStringParameter("activityCity", city);
            params.addQueryStringParameter("activityStartTime", activityStartTime);
            params.addQueryStringParameter("activityEndTime", activityEndTime);
            params.addQueryStringParameter("longitude", longitude);
            params.addQueryStringParameter("latitude", latitude);
            params.addQueryStringParameter("sponsor", sponsor);
            params.addQueryStringParameter("activityMobile", activityMobile);
            params.addQueryStringParameter("activityQq", qqEdit.getText().toString().trim());
            params.addQueryStringParameter("activityCover", firstImagePath + "," + getImagePathsText());
            params.addQueryStringParameter("activityImgPath", imgPathsJoined);
            params.addQueryStringParameter("sponsor", UserManager.getInstance().getUser().getNickname());
            params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());

            HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/activity/addSaleActivity", params,
                    new HttpCallback() {
                        @Override
                        public void onResponse(HttpResponse result) {
                            httpResponse = result;
                            uploadIndex = 0;
                            handler.sendEmptyMessage(1083);
                        }
                    });

            showEmptyLoading();
        }
    }

    /**
     * Copies the form values into the shared fields the requests read, then checks them in order:
     * cover, title, start time, end time, address, contact name, phone. Only the first missing
     * item gets a toast. Returns true when the input is invalid; QQ is optional.
     */
    private boolean validateInput() {
        boolean isInvalid = true;
        activityTitle = activityNameLayout.getValue().getText().toString().trim();
        activityStartTime = startTimeView.getText().toString().trim();
        activityEndTime = endTimeView.getText().toString().trim();
        sponsor = contactEdit.getText().toString().trim();
        activityMobile = phoneEdit.getText().toString().trim();
        if (firstImagePath.isEmpty()) {
            AppContext.getInstance().showToast("请上传封面图片");
        } else if (activityTitle.isEmpty()) {
            AppContext.getInstance().showToast("请输入活动标题");
        } else if (activityStartTime.isEmpty() || "开始时间".equals(activityStartTime)) {
            AppContext.getInstance().showToast("请选择活动开始时间");
        } else if (activityEndTime.isEmpty() || "结束时间".equals(activityEndTime)) {
            AppContext.getInstance().showToast("请选择活动结束时间");
        } else if (address.isEmpty()) {
            AppContext.getInstance().showToast("请选择活动位置");
        } else if (sponsor.isEmpty()) {
            AppContext.getInstance().showToast("请输入昵称");
        } else if (activityMobile.isEmpty()) {
            AppContext.getInstance().showToast("请输入电话");
        } else {
            isInvalid = false;
        }
        return isInvalid;
    }

    @Override
    protected void handleMessage3(int what) {
        // Every message hides the loading view first, whatever its code.
        hideLoading();
        switch (what) {
            case 1012:
                if (httpResponse.getCode() == 1) {
                    // Loaded activity details (message 1012) fill every form field and the shared
                    // fields, so the edited activity can be resubmitted without new choices.
                    activityDetails = GsonHelper.getGson().fromJson(httpResponse.getData().toString(), ActivityDetailsDTO.class);

                    /** 活动时间 **/
                    Date date = new Date(Long.valueOf(activityDetails
                            .getActivityStartTime()));
                    // The server sends times as millisecond timestamps in strings; they are
                    // formatted with dateFormat into the same text the pickers produce.
                    activityStartTime = dateFormat.format(date);
                    startTimeView.setText(activityStartTime);
                    date = new Date(Long.valueOf(activityDetails.getActivityEndTime()));
                    activityEndTime = dateFormat.format(date);
                    endTimeView.setText(activityEndTime);

                    /** 活动标题 **/
                    activityTitle = activityDetails.getActivityTitle();
                    activityNameLayout.getValue().setText(activityTitle);

                    /** 地理位置 **/
                    longitude = activityDetails.getLongitude().toString();
                    latitude = activityDetails.getLatitude().toString();
                    city = activityDetails.getActivityCity();
                    address = activityDetails.getActivityAddress();
                    addressEdit.setText(address);

                    /** 封面图 **/
                    firstImagePath = activityDetails.getCoverSmart();
                    imgPathsJoined = activityDetails.getActivityImgPath();
                    ImageLoader.getInstance().display(coverImage, "http://www.server.example/upload/" + activityDetails.getCoverSmart(), R.drawable.default_img);
                    coverAddLayout.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(activityDetails.getActivityQq())) {
                        qqEdit.setText(activityDetails.getActivityQq());
                    }
                    sponsor = activityDetails.getSponsor();
                    contactEdit.setText(sponsor);

                    // Each stored name gets the upload prefix again, so the adapter treats it as
                    // remote and the submit paths do not upload it again. Entries are added to
                    // what imagePaths already holds.
                    if (!TextUtils.isEmpty(imgPathsJoined)) {
                        String[] imgPaths = imgPathsJoined.split(",");
                        for (String path : Arrays.asList(imgPaths)) {
                            imagePaths.add("http://www.server.example/upload/" + path);
                        }

                        imageAdapter.notifyDataSetChanged();
                    }
                    if (imageAdapter.getCount() > 0) {
                        paperTitleView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 2:
                // 照片上传
                if (uploadResponse.getCode() == 2) {
                    autoLogin(this);
                } else if (uploadResponse.getCode() == 1) {
                    if (uploadResponse.getData().isEmpty()) {
                        AppContext.getInstance().showToast("图片上传失败");
                    } else {
                        String imgPath = uploadResponse.getData();
                        // Appends the new server name; for example "a.jpg" plus "b.jpg" gives
                        // "a.jpg,b.jpg".
                        if (TextUtils.isEmpty(imgPathsJoined)) {
                            imgPathsJoined = imgPath;
                        } else {
                            imgPathsJoined = imgPathsJoined + "," + imgPath;
                        }

                        // Replacing the local path with a remote URL marks this entry as uploaded
                        // for the next scan in submitPreview or submitActivity.
                        imagePaths.set(uploadIndex, "http://www.server.example/upload/" + imgPath);
                        uploadIndex++;
                        // Uploads the next entry while any remain, otherwise resumes the path
                        // chosen by previewFlag, which now finds every entry remote and posts the
                        // form.
                        if (uploadIndex < imagePaths.size()) {
                            Uri uri = Uri.fromFile(new File(imagePaths.get(uploadIndex).toString()));
                            uploadImageFile(uri.toString());
                        } else {
                            if (previewFlag) {
                                submitPreview();
                            } else {
                                submitActivity();
                            }
                        }
                    }
                } else {
                    AppContext.getInstance().showToast(uploadResponse.getMessage());
                }
                break;
            case 1083:
                // Publish reply: success shows a toast and closes the page, code 2 triggers auto
                // login, anything else shows the server message.
                if (httpResponse.getCode() == 1) {
                    AppContext.getInstance().showToast("发布促销活动成功");
                    ActivityStack.getInstance().finishActivity(SalePublishActivity.class);
                } else if (httpResponse.getCode() == 2) {
                    autoLogin(this);
                } else {
                    AppContext.getInstance().showToast(httpResponse.getMessage());
                }
                break;
            case 1089://预览
                if (httpResponse.getCode() == 1) {
                    // The preview page is opened with the member's mobile number in its URL; a
                    // result code of 101 from it publishes the activity in onActivityResult.
                    String url = String.format("http://www.server.example/woyaowan/weixin/homePage/toPreviewActDetail?memberMobileNo=%s", UserManager.getInstance().getUser().getMobileNo());
                    Bundle data = new Bundle();
                    data.putString("url", url);
                    Intent intent = new Intent(SalePublishActivity.this, PreviewActivity.class);
                    intent.putExtras(data);
                    startActivityForResult(intent, 133);
                } else if (httpResponse.getCode() == 2) {
                    autoLogin(this);
                } else {
                    AppContext.getInstance().showToast(httpResponse.getMessage());
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        addressEdit.setOnFocusChangeListener(addressFocusListener);
        addressEdit.addTextChangedListener(addressWatcher);

        // Each row shows one imagePaths entry: remote entries load by URL, local ones through a
        // file URI, and the delete button is tagged with the row position for deleteClickListener.
        imageAdapter = new ActivityListAdapter(imagePaths, new ItemViewProvider() {
            @Override
            public View getView(View view, Object data, int position) {
                // Rows are inflated only when no view is recycled; a recycled view keeps its
                // holder in its tag.
                if (view == null) {
                    view = LayoutInflater.from(SalePublishActivity.this).inflate(R.layout.layout_item_paper, null);

                    ViewHolder holder = new ViewHolder();
                    holder.imageView = (ImageView) view.findViewById(R.id.image);
                    holder.deleteView = (ImageView) view.findViewById(R.id.iv_delete);
                    view.setTag(holder);
                }

                ViewHolder holder = (ViewHolder) view.getTag();
                if (null != data && data.toString().startsWith("http")) {
                    ImageLoader.getInstance().display(holder.imageView, data.toString(), R.drawable.default_img);
                } else {
                    ImageLoader.getInstance().display(holder.imageView, "file://" + data, R.drawable.default_img);
                }
                holder.deleteView.setTag(position);
                holder.deleteView.setOnClickListener(deleteClickListener);
                return view;
            }
        });

        paperImagesList.setAdapter(imageAdapter);


        // 填充默认可以信息
        if (!ActivityNavigator.getInstance().getPreferences().getString("myAddress", "").isEmpty()) {
            address = ActivityNavigator.getInstance().getPreferences().getString("myAddress", "");
            addressEdit.setText(address);
            latitude = ActivityNavigator.getInstance().getPreferences().getString("myLongitude", "");
            longitude = ActivityNavigator.getInstance().getPreferences().getString("myLatitude", "");
            city = ActivityNavigator.getInstance().getPreferences().getString("myCity", "");
        }

        // A non-empty activityNo means an existing activity is edited, so its details are loaded
        // into the form.
        activityNo = getIntent().getStringExtra("activityNo");
        // Contact name and phone default to the current user's nickname and mobile number.
        contactEdit.setText(UserManager.getInstance().getUser().getNickname());
        phoneEdit.setText(UserManager.getInstance().getUser().getMobileNo());

        qqEdit.setText(UserManager.getInstance().getUser().getFloor());

        if (!TextUtils.isEmpty(activityNo)) {
            loadActivityDetails();
        }
    }

    /**
     * Offers a single choice, picking from the gallery; the cancel button and touching outside
     * only dismiss the sheet.
     */
    @Override
    protected void showImageSourceDialog() {
        ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消")
                .setOtherButtonTitles(new String[]{"从手机相册选择"}).setCancelableOnTouchOutside(
                true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int i) {
                        pickFromGallery();
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean b) {

                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Map selection: parseLocationResult fills the shared address fields; any exception it
        // throws is caught and shown as a toast so the form stays usable.
        if (requestCode == 100 && resultCode == 200) {
            try {
                parseLocationResult(intent);
                addressEdit.setText(address);
            } catch (Exception ex) {
                ex.printStackTrace();
                AppContext.getInstance().showToast("发生未知异常，请重新选择位置");
            }
            return;
        }

        /*活动封面*/
        if (requestCode == 4) {
            List<String> imgPaths = getImagePaths(intent);
            if (null != imgPaths && imgPaths.size() > 0) {
                ImageLoader.getInstance().display(coverImage,
                        "http://www.server.example/upload/" + imgPaths.get(0),
                        R.drawable.default_img);
                coverAddLayout.setVisibility(View.GONE);
            } else {
                coverImage.setImageResource(R.color.bg_publish_cover);
                coverAddLayout.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Gallery result: the content URI is resolved to a file path and kept as a local entry; it
        // is uploaded only when the form is submitted.
        if (requestCode == 2) {
            if (null != intent) {
                Uri mUri = intent.getData();
                if (mUri == null) {
                    return;
                }
                String path = UriPathResolver.getPath(SalePublishActivity.this, mUri);
                imagePaths.add(path);
                imageAdapter.notifyDataSetChanged();
                paperTitleView.setVisibility(View.VISIBLE);
            }
        } else if (133 == requestCode && 101 == resultCode) {
            previewFlag = false;
            submitActivity();
        }
    }
}
