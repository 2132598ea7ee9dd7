/*
 * Supplies shared behaviour for activity-detail screens: choosing, cropping, compressing and
 * uploading images, parsing a picked location, joining tags and image paths, loading activity
 * details and showing the service terms. Images come in through takePhoto or pickFromGallery,
 * which start system activities with request codes 1 and 2, and cropImage uses code 3, so the
 * results arrive in onActivityResult keyed by those codes. Uploads and the detail request store
 * their response in uploadResponse or httpResponse and then post a message code to the inherited
 * handler, which passes it to handleMessage3. Form state lives in the protected string fields,
 * which start as empty strings so the joining helpers can test them directly.
 */
package com.belriria.toplay.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belriria.toplay.R;
import com.belriria.toplay.bean.dto.ActivityDetailsDTO;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.util.Base64Files;
import com.belriria.toplay.util.UriPathResolver;
import com.belriria.toplay.util.image.ImageCompressor;
import com.belriria.toplay.widget.CommonWidget;
import com.belriria.toplay.widget.SearchAddressDialog;
import com.belriria.utils.actionsheet.ActionSheet;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.toast.AppContext;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.socialize.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaseActivity2, whose onCreate calls initTheme and then initView, and whose handler field
 * forwards every message code used below to handleMessage3.
 */
public class ActivityDetailActivity2 extends BaseActivity2 {

    /**
     * Request code given to startActivityForResult by takePhoto; galleryRequestCode is 2 and
     * cropImage uses 3, so a result handler can tell the three sources apart.
     */
    protected final int cameraRequestCode = 1;
    protected Boolean enabled = true;
    /**
     * Size limit in bytes: 20 * 1024 * 1024 = 20,971,520; the L suffix makes the product a long.
     */
    protected Long maxFileSize = 20 * 1024 * 1024L;//20M
    protected int index = 0;

    protected ActivityDetailsDTO activityDetails;
    protected String activityNo;
    /**
     * Formats with minute precision on a 24-hour clock; SimpleDateFormat keeps internal state, so
     * use this instance from one thread only.
     */
    protected @SuppressLint("SimpleDateFormat")
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Holds the latest image upload response; the HTTP callbacks write it before posting code 1 or
     * 2 to handler, so handleMessage3 reads it after the message arrives.
     */
    protected HttpResponse uploadResponse;
    protected CommonWidget widget;
    protected boolean flag;
    protected boolean isLongTime;
    protected SearchAddressDialog pickerDialog;

    /**
     * longitude, latitude and city are set only by parseLocationResult and stay null until it has
     * run.
     */
    protected String longitude;
    protected String latitude;
    protected String city;
    /**
     * Seven image path slots; getImagePaths fills the first six by list index, and
     * getImagePathsText joins slots two to seven.
     */
    protected String firstImagePath = "";
    protected String secondImagePath = "";
    protected String thirdImagePath = "";
    protected String fourthImagePath = "";
    protected String fifthImagePath = "";
    protected String sixthImagePath = "";
    protected String seventhImagePath = "";

    protected String activityTitle = "";
    protected String activityIntroduction = "";
    protected String activityStartTime = "";
    protected String activityEndTime = "";
    protected String resultText = "";

    /**
     * The tag fields must stay non-null, because getTypesText calls isEmpty on them directly.
     */
    protected String selectedTag1 = "";
    protected String selectedTag2 = "";
    protected String selectedTag3 = "";
    protected String address = "";

    protected String sponsor = "";
    protected String activityMobile = "";
    protected String refundType = "";
    protected String refundDays = "";
    protected String priceListJson = "";
    protected String activityVideoPath = "";
    protected String preActivityVideoPath = "";

    /**
     * Called from the base onCreate after super.onCreate and before initView.
     */
    @Override
    protected void initTheme() {
        setTheme(R.style.ActionSheetStyleiOS7);
    }

    /**
     * Every message sent to handler lands here; this implementation ignores codes 1, 2 and 1012
     * posted in this class, so a subclass must override it to read uploadResponse or httpResponse
     * and to hide the loading dialog on success.
     */
    @Override
    protected void handleMessage3(int msg) {

    }

    /**
     * Compresses one picked image off the main thread and uploads it as Base64: onPreExecute shows
     * the loading dialog, doInBackground returns the encoded string or null, and onPostExecute
     * starts the upload on the main thread.
     */
    private class CompressUploadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // execute is given a File[], and with the raw AsyncTask type that same array arrives
            // as params, so the cast succeeds; only the first element is used.
            return compressAndEncode((File[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {

            uploadEncodedImage((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showEmptyLoading();
        }

        /**
         * Writes the compressed copy into a puti folder on external storage, named by the current
         * time in milliseconds, then Base64-encodes that copy; any exception yields null.
         */
        protected String compressAndEncode(File... params) {
            String encodedString = null;
            try {
                File dir = new File(Environment.getExternalStorageDirectory() + "/puti");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File out = new File(dir, System.currentTimeMillis() + ".jpg");
                File compressed = ImageCompressor.compress(params[0], out);
                encodedString = Base64Files.fileToBase64(compressed.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                encodedString = null;
            }
            return encodedString;
        }

        /**
         * Runs on the main thread; an empty or null string means the compress step failed, so it
         * toasts, hides the loading dialog and returns without a request.
         */
        protected void uploadEncodedImage(String o) {
            super.onPostExecute(o);
            if (TextUtils.isEmpty(o)) {
                AppContext.getInstance().showToast("图片添加失败");
                hideLoading();
                return;
            }
            RequestParams params = new RequestParams();
            params.addBodyParameter("token", UserManager.getInstance().getUser().getToken());
            params.addBodyParameter("my_info_photo", o);
            // The loading dialog stays up on this path; the callback only stores the response and
            // posts code 2, leaving the reaction to handleMessage3.
            HttpHelper.getInstance().post("https://www.server.example/upload/member/uploadImg.do", params, new HttpCallback() {
                @Override
                public void onResponse(HttpResponse result) {
                    uploadResponse = result;
                    handler.sendEmptyMessage(2);
                }
            });
        }
    }

    ;

    /**
     * Encodes a bitmap as PNG and then Base64 and posts it with the user token under the same
     * field name as the file upload; the response goes to uploadResponse and code 1 to handler.
     */
    protected void uploadPhoto(Bitmap image) {
        try {
            ByteArrayOutputStream baops = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the output.
            image.compress(Bitmap.CompressFormat.PNG, 100, baops);
            baops.close();
            byte[] array = baops.toByteArray();
            // Base64.DEFAULT wraps the output with line breaks every 76 characters.
            String encodeString = Base64.encodeToString(array, 0, array.length, Base64.DEFAULT);
            RequestParams params = new RequestParams();
            params.addBodyParameter("token", UserManager.getInstance().getUser().getToken());
            params.addBodyParameter("my_info_photo", encodeString);
            HttpHelper.getInstance().post("https://www.server.example/upload/member/uploadImg.do", params, new HttpCallback() {
                @Override
                public void onResponse(HttpResponse result) {
                    uploadResponse = result;
                    handler.sendEmptyMessage(1);
                }
            });
            showEmptyLoading();
        } catch (Exception e) {
            hideLoading();
            AppContext.getInstance().showToast("图片添加失败");
            return;
        }

    }

    protected File photoFile;
    protected Bitmap photoBitmap;
    protected final int galleryRequestCode = 2;

    /**
     * Reads the result_str extra and pulls the address, coordinates and city out of it by
     * splitting on fixed text markers. Example: for ...,刚选择了P,它位于L,它的经纬度是：12.3,45.6,所属城市为:CX it
     * sets address to P(L), longitude to 12.3, latitude to 45.6 and city to C. A string missing
     * any marker makes an array index throw.
     */
    protected void parseLocationResult(Intent data) {
        resultText = data.getStringExtra("result_str");
        Log.i("result_str", resultText);
        String[] afterChoice = resultText.split(",刚选择了");
        String[] placeAndRest = afterChoice[1].split(",它位于");
        String[] locationAndRest = placeAndRest[1].split(",它的经纬度是");
        address = placeAndRest[0];
        // When the picked place equals the fixed current-position label, only the location text is
        // kept; otherwise the location is appended in parentheses.
        if (address.equals("我的位置")) {
            address = locationAndRest[0];
        } else {
            address = address + "(" + locationAndRest[0] + ")";
        }
        // This second split includes the full-width colon, so the coordinate text begins right
        // after it and splits cleanly into longitude and latitude.
        String[] afterPointLabel = resultText.split(",它的经纬度是：");
        String[] pointAndCity = afterPointLabel[1].split(",所属城市为:");
        String[] point = pointAndCity[0].split(",");
        longitude = point[0];
        latitude = point[1];
        city = pointAndCity[1];
        // Drops the last character of the city text, so CX becomes C; an empty city text would
        // throw here.
        city = city.substring(0, city.length() - 1);
    }

    /**
     * Turns the URI string into a file path with UriPathResolver and hands that file to a new
     * CompressUploadTask; an AsyncTask instance can execute only once, hence a fresh one per call.
     */
    protected void uploadImageFile(String imagePath) {
        File file = new File(UriPathResolver.getPath(this, Uri.parse(imagePath)));
        new CompressUploadTask().execute(new File[]{file});
    }

    /**
     * 裁剪
     */
    protected void cropImage(Uri uri) {
        // Asks a crop activity for a 3:2 JPEG scaled to 600 by 400; with return-data set, the
        // cropped bitmap comes back inside the result intent under request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 2);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 400);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra("return-data", true);
        try {
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException ex) {
            LogUtils.e(ex.getMessage() + "");
            AppContext.getInstance().showToast("图片添加失败");
        }
    }

    @Override
    protected void initView() {

    }

    /**
     * 选择图片来源：拍照或相册
     */
    protected void showImageSourceDialog() {
        // Button index 0 starts the camera and 1 opens the gallery; cancel or a touch outside just
        // dismisses the sheet.
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("拍照", "相册")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int buttonIndex) {
                        if (buttonIndex == 0) {
                            takePhoto();
                        } else if (buttonIndex == 1) {
                            pickFromGallery();
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }
                }).show();
    }

    /**
     * Joins the non-empty tags with commas in order, with no leading comma. Example: a, empty, c
     * gives a,c; three empty tags give an empty string.
     */
    protected String getTypesText() {
        String strTypes = "";
        if (!selectedTag1.isEmpty()) {
            strTypes += (strTypes.isEmpty() ? "" : ",") + selectedTag1;
        }
        if (!selectedTag2.isEmpty()) {
            strTypes += (strTypes.isEmpty() ? "" : ",") + selectedTag2;
        }
        if (!selectedTag3.isEmpty()) {
            strTypes += (strTypes.isEmpty() ? "" : ",") + selectedTag3;
        }
        return strTypes;
    }

    /**
     * Joins the non-empty paths from slot two to slot seven with commas; firstImagePath is not
     * included. Example: second x and fourth y with the rest empty give x,y.
     */
    protected String getImagePathsText() {
        String strImagePaths = "";
        if (!TextUtils.isEmpty(secondImagePath)) {
            strImagePaths += (strImagePaths.isEmpty() ? "" : ",") + secondImagePath;
        }
        if (!TextUtils.isEmpty(thirdImagePath)) {
            strImagePaths += (strImagePaths.isEmpty() ? "" : ",") + thirdImagePath;
        }
        if (!TextUtils.isEmpty(fourthImagePath)) {
            strImagePaths += (strImagePaths.isEmpty() ? "" : ",") + fourthImagePath;
        }
        if (!TextUtils.isEmpty(fifthImagePath)) {
            strImagePaths += (strImagePaths.isEmpty() ? "" : ",") + fifthImagePath;
        }
        if (!TextUtils.isEmpty(sixthImagePath)) {
            strImagePaths += (strImagePaths.isEmpty() ? "" : ",") + sixthImagePath;
        }
        if (!TextUtils.isEmpty(seventhImagePath)) {
            strImagePaths += (strImagePaths.isEmpty() ? "" : ",") + seventhImagePath;
        }
        return strImagePaths;
    }


    /**
     * 检测sd卡是否准备好
     *
     * @return true-准备好，false-没有准备好
     */
    protected boolean isSdCardMounted() {
        // True only for MEDIA_MOUNTED; a card mounted read-only reports MEDIA_MOUNTED_READ_ONLY
        // and so counts as not ready.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @NonNull
    protected List<String> getImagePaths(Intent intent) {
        List<String> imgPaths;
        if (intent == null) {
            imgPaths = new ArrayList<>();
        } else {
            imgPaths = intent.getStringArrayListExtra("imgPaths");
            if (imgPaths != null && imgPaths.size() > 0) {
                for (int i = 0; i < imgPaths.size(); i++) {
                    String path = imgPaths.get(i);
                    // Writing slot i clears the later slots up to the sixth, so a shorter list
                    // leaves no stale paths from an earlier pick. Example: two paths set slots one
                    // and two and clear three to six. Items past index 5 are not copied, and
                    // seventhImagePath is not touched here.
                    switch (i) {
                        case 0: {
                            firstImagePath = path;
                            secondImagePath = "";
                            thirdImagePath = "";
                            fourthImagePath = "";
                            fifthImagePath = "";
                            sixthImagePath = "";
                            break;
                        }
                        case 1: {
                            secondImagePath = path;
                            thirdImagePath = "";
                            fourthImagePath = "";
                            fifthImagePath = "";
                            sixthImagePath = "";
                            break;
                        }
                        case 2: {
                            thirdImagePath = path;
                            fourthImagePath = "";
                            fifthImagePath = "";
                            sixthImagePath = "";
                            break;
                        }
                        case 3: {
                            fourthImagePath = path;
                            fifthImagePath = "";
                            sixthImagePath = "";
                            break;
                        }
                        case 4: {
                            fifthImagePath = path;
                            sixthImagePath = "";
                            break;
                        }
                        case 5: {
                            sixthImagePath = path;
                            break;
                        }
                    }
                }
            } else {
                imgPaths = new ArrayList<>();
            }
        }
        return imgPaths;
    }

    /**
     * activityNo must be set first; token and activityNo go as query parameters on a POST, the
     * response is stored in the inherited httpResponse and code 1012 is posted to handler.
     */
    protected void loadActivityDetails() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
        params.addQueryStringParameter("activityNo", activityNo);
        HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/activityDetails/getActivityDetails", params, new HttpCallback() {

            @Override
            public void onResponse(HttpResponse result) {
                httpResponse = result;
                handler.sendEmptyMessage(1012);
            }
        });
        showEmptyLoading();
    }

    /**
     * 拍照
     */
    protected void takePhoto() {
        try {
            Intent startCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (isSdCardMounted()) {
                // 指定文件夹路径及文件名，输出文件到sd卡中
                Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "my_info_photo.jpg"));
                // The photo goes to one fixed file in the storage root, so each new shot replaces
                // the previous one.
                startCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
            // 当指定名称去拍照时，可以获得原图；否则获得一张缩略图
            startActivityForResult(startCameraIntent, cameraRequestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(e.getMessage() + "");
            AppContext.getInstance().showToast("您的手机没有拍照功能！");
        } catch (Exception e) {
            LogUtils.e(e.getMessage() + "");
            AppContext.getInstance().showToast("拍照失败,无法更新图片！");
        }
    }

    /**
     * 从相册选择
     */
    protected void pickFromGallery() {
        // 创建Intent，用于打开手机本地图库选择图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The chosen image URI returns through onActivityResult with galleryRequestCode.
        intent.setType("image/*");
        // 开启系统的相册
        startActivityForResult(intent, galleryRequestCode);

    }

    /**
     * Shows the service agreement in a WebView inside a dialog; the page starts loading while the
     * dialog is built, and the confirm button has an empty listener because AlertDialog closes
     * itself after any button click.
     */
    protected void showServiceTerms() {
        View dialogView = getLayoutInflater().inflate(R.layout.service_terms, null);
        WebView wbTerms = (WebView) dialogView.findViewById(R.id.webview_terms);
        WebSettings webSettings = wbTerms.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings = wbTerms.getSettings();
        wbTerms.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 当打开新链接时，使用当前的 WebView，不会使用系统其他浏览器
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("onPageStarted", url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("onPageFinished", url);
                super.onPageFinished(view, url);
            }
        });
        wbTerms.loadUrl("http://www.server.example/woyaowan/static/agreementByActivity.html");
        new AlertDialog.Builder(this)
                .setView(dialogView)
                .setTitle("我要玩服务协议")
                .setNegativeButton("确  认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

}
