/*
 * Settings screen that shows and clears the cache size, shows the app version, checks for a newer
 * version, opens the about page and logs out. initView reads the cache size and package version
 * and creates the share API instance that logout needs. checkVersion posts the installed version
 * code; a success reply with the message "11" is parsed into versionInfo, and a VersionCheckPopup
 * is then built. The popup reads versionInfo, so it must be set before the popup is created.
 * Logout clears the saved login state, removes the WeChat and QQ authorizations, opens
 * LoginActivity and finishes every other activity.
 */
package com.belriria.toplay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity2;
import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.toplay.bean.domain.Menu;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.dialog.TipDialog;
import com.belriria.toplay.util.FileUtils;
import com.belriria.utils.actionsheet.ActionSheet;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.toast.AppContext;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import java.util.Map;

@ContentView(R.layout.activity_my_set)
public class MySetActivity extends BaseActivity2 {

    @ViewInject(R.id.tv_version)
    private TextView versionText;

    @ViewInject(R.id.tv_version_content)
    private TextView versionContentText;

    @ViewInject(R.id.tv_cache)
    private TextView cacheText;

    /**
     * Set by checkVersion before the popup is built; getOther supplies the popup text and
     * getShopNo the URI opened on confirm.
     */
    private Menu versionInfo;
    /**
     * Kept so the toast after clearing can report the size from before the clear.
     */
    private String cacheSize;
    TipDialog payDialog;
    /**
     * The activity itself, cast to Activity when deleteOauth is called.
     */
    private Context context = this;
    /**
     * Null until initView runs; logout calls deleteOauth on it.
     */
    private UMShareAPI shareApi = null;

    /**
     * 检查最新版本
     */
    private void checkVersion() {

        RequestParams params = new RequestParams();

        // The sort parameter carries the installed version code from getVersionCode.
        params.addQueryStringParameter("name", "Android");
        params.addQueryStringParameter("sort", getVersionCode(this) + "");

        HttpHelper.getInstance().post("https://www.service.example/app/api/mysetting/getVersion", params, new HttpCallback() {

            @Override
            public void onResponse(HttpResponse response) {
                // Hidden before the reply is checked, which matches the showEmptyLoading at the
                // end of checkVersion.
                hideLoading();

                try {

                    if (response.getCode() == 1) {

                        // Only the message "11" leads to the popup. Any other message, even with
                        // code 1, is shown as a toast.
                        if (response.getMessage().equals("11")) {

                            String json = response.getData().toString();
                            versionInfo = GsonHelper.getGson().fromJson(json, Menu.class);

                            // The constructor shows the popup itself, anchored to versionText's
                            // window.
                            new VersionCheckPopup(MySetActivity.this.context, MySetActivity.this.versionText);

                        } else {
                            AppContext.getInstance().showToast(response.getMessage());
                        }

                    } else {
                        AppContext.getInstance().showToast(response.getMessage());
                    }

                } catch (Exception e) {
                    // Failures here are only printed, and no toast is shown.
                    e.printStackTrace();
                }
            }

        });

        showEmptyLoading();
    }

    @Override
    protected void initTheme() {
        // Sets the theme, back button and title before the views are set up.
        setTheme(R.style.ActionSheetStyleiOS7);
        setupBackButton();
        setTitleText("设置");
    }

    @Override
    protected void handleMessage3(int msg) {

    }

    @Override
    protected void initView() {

        // One try block covers every step, so an exception skips the steps after it, including
        // creating shareApi.
        try {
            cacheSize = FileUtils.getCacheSize(this);
            cacheText.setText(cacheSize);

            PackageManager pm = this.getPackageManager();
            PackageInfo pi;
            // The version name comes from this package's info and is shown twice, with and without
            // a prefix.
            pi = pm.getPackageInfo("com.belriria.toplay", PackageManager.GET_CONFIGURATIONS);
            String version = pi.versionName;
            versionText.setText("V" + version);
            versionContentText.setText("当前版本V" + version);


            /**初始化shareAPI实例**/
            shareApi = UMShareAPI.get(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        // The sheet's buttons are index 0 (确定) and index 1 (取消); only index 0 acts.
        ActionSheet.createBuilder(this, getSupportFragmentManager()).setTitle("确定清除缓存吗？").setOtherButtonTitles("确定", "取消").setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int which) {
                        if (which == 0) {
                            showLoading("正在清理中，请稍后...");
                            FileUtils.clearCache(MySetActivity.this);

                            // Uses cacheSize from before the clear, then the size is read again
                            // and shown.
                            AppContext.getInstance().showToast("已清理" + cacheSize + "缓存");

                            try {
                                cacheSize = FileUtils.getCacheSize(MySetActivity.this);
                                cacheText.setText(cacheSize);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            hideLoading();
                        }

                    }
                }).show();
    }

    @OnClick({R.id.ll_0, R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4})
    public void selectOnClick(View view) {
        switch (view.getId()) {

            case R.id.ll_1:
                clearCache();
                break;
            case R.id.ll_2:// 检查新版本
                checkVersion();
                break;
            case R.id.ll_3:

                ActivityNavigator.getInstance().startActivity(AboutUsActivity.class);

                break;
            case R.id.ll_4:

                // The confirm dialog is stored in payDialog so the OK listener can dismiss it.
                payDialog = new TipDialog(this, "退出登录？", "退出登录？");
                payDialog.setCancelable(false);
                payDialog.showWithOkListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The saved login flag and credentials are cleared, and UserManager gets
                        // an empty AppLoginResponse.
                        ActivityNavigator.getInstance().getPreferences().putBoolean("isLogin", false);

                        UserManager.getInstance().setLoginResponse(new AppLoginResponse());
                        ActivityNavigator.getInstance().getPreferences().putString("login_mobileNo", null);
                        ActivityNavigator.getInstance().getPreferences().putString("login_last_date", null);

                        //删除微信登录
                        MySetActivity.this.shareApi.deleteOauth((Activity) MySetActivity.this.context, SHARE_MEDIA.WEIXIN, MySetActivity.this.authListener);
                        // Removes the QQ authorization after the WeChat one above; authListener
                        // only logs the results.
                        MySetActivity.this.shareApi.deleteOauth((Activity) MySetActivity.this.context, SHARE_MEDIA.QQ, MySetActivity.this.authListener);

                        // LoginActivity is started before finishAllExcept runs, so it survives,
                        // and Back cannot return to logged-in screens.
                        ActivityNavigator.getInstance().startActivity(LoginActivity.class);
                        ActivityStack.getInstance().finishAllExcept(LoginActivity.class);

                        payDialog.dismiss();

                    }
                });
                break;
            default:
        }
    }

    /**
     * Only logs the outcome of removing an authorization; logout goes on whatever the result.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            Log.i("==umdelAuthListener==", "delete Authorize succeed");
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Log.i("==umdelAuthListener==", "delete Authorize fail");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Log.i("==umdelAuthListener==", "delete Authorize cancel");
        }
    };

    /**
     * 版本更新提示框
     *
     */
    public class VersionCheckPopup extends PopupWindow {

        /**
         * Builds and shows a full-screen popup at once; versionInfo must be non-null before this
         * runs.
         */
        public VersionCheckPopup(final Context context, View vs) {
            View view = View.inflate(context, R.layout.view_check_version, null);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            view.startAnimation(animation);
            setWidth(LayoutParams.MATCH_PARENT);// 设置PopupWindow宽度
            setHeight(LayoutParams.MATCH_PARENT);// 设置PopupWindow高度
            // A background drawable lets touches outside the popup dismiss it, together with
            // setOutsideTouchable.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);// 设置弹框外部可点击
            setContentView(view);
            showAtLocation(vs, Gravity.BOTTOM, 0, 0);

            // Applies the size and flags to the popup that is already showing.
            update();
            TextView tv_content = (TextView) view
                    .findViewById(R.id.tv_content);
            Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
            Button bt_confirm = (Button) view.findViewById(R.id.bt_confirm);

            // The version text from getOther is rendered as HTML.
            tv_content.setText(Html.fromHtml(versionInfo.getOther()));

            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VersionCheckPopup.this.dismiss();
                }
            });

            bt_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VersionCheckPopup.this.dismiss();

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Confirm opens getShopNo as a URI with ACTION_VIEW, using the outer
                    // activity's startActivity.
                    intent.setData(Uri.parse(versionInfo.getShopNo()));
                    startActivity(intent);
                }
            });

        }

    }


}
