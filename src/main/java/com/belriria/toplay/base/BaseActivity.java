/*
 * Supplies shared behaviour for the app's screens: a non-cancellable progress dialog built in
 * onCreate and driven by showLoadingMessage, showLoading and dismissLoading, pull-to-refresh and
 * list-status setup, phone, SMS and share intents, and a silent re-login flow. autoLogin posts the
 * stored mobile number and device id. Depending on the response code and status, it then stores
 * the returned login data, shows the frozen-account dialog, or clears the stored session and
 * routes to LoginActivity. Both prompts share the single loginDialog field, so at most one of them
 * is on screen per activity. onCreate must run before showLoadingMessage, which uses
 * progressDialog without a null check.
 */
package com.belriria.toplay.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.LoginActivity;
import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.dialog.TipDialog;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.base.CoreActivity;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.pulltorefresh.ILoadingLayout;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.widgets.status.ListStatusView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

@SuppressLint("NewApi")
public abstract class BaseActivity extends CoreActivity {
    //访问request返回状态
    protected HttpResponse response;
    protected ProgressDialog progressDialog;
    protected TextView loadingText;
    protected ListStatusView listStatus;
    public TipDialog tipDialog;
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    protected View loadingView = null;

    /**
     * Reads this package's versionCode from the PackageManager; returns 0 when the lookup throws
     * NameNotFoundException.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;

        try {

            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

            versionCode = pi.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    @Override
    public void initBackButton() {
        // Overrides the left header button so it closes the soft keyboard first and then finishes
        // the screen.
        setHeaderButton(R.id.btn_left, R.drawable.arrow_left, "", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput();
                finish();
            }
        });
    }

    /**
     * Shared by showLoginDialog and showAccountFrozenDialog; each checks it before building a new
     * dialog, so a second prompt never stacks over one still showing.
     */
    private AlertDialog loginDialog;

    /**
     * If the preferences still say the user is logged in, the failure is treated as a network
     * problem and only a toast appears. Otherwise the user is asked to log in. Confirming wipes
     * the session (isLogin false, an empty AppLoginResponse, mobile number and last date nulled),
     * so a later autoLogin finds no number and comes straight back here.
     */
    private void showLoginDialog(final Context context) {
        boolean flag = ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false);
        if (flag) {
            AppContext.getInstance().showToast("网络发生异常，请稍后重试。。");
        } else {
            // A new dialog is built only when none exists yet or the previous one has been
            // dismissed.
            if (loginDialog == null || (loginDialog != null && !loginDialog.isShowing())) {
                loginDialog = new AlertDialog.Builder(context).setMessage("\n您还没登录，请先登录\n").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loginDialog.dismiss();
                        ActivityNavigator.getInstance().getPreferences().putBoolean("isLogin", false);
                        UserManager.getInstance().setLoginResponse(new AppLoginResponse());
                        ActivityNavigator.getInstance().getPreferences().putString("login_mobileNo", null);
                        ActivityNavigator.getInstance().getPreferences().putString("login_last_date", null);
                        ActivityNavigator.getInstance().startActivity(LoginActivity.class);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loginDialog.dismiss();
                    }
                }).create();
                // Not cancelable, so the back key cannot close it; one of the two buttons must be
                // chosen.
                loginDialog.setCancelable(false);
                loginDialog.show();
            }
        }

    }

    /**
     * Clears the stored session before anything is shown. The session is therefore wiped even when
     * the dialog itself is skipped because another prompt is already showing. phone is shown in
     * the message and reused for the dial intent.
     */
    protected void showAccountFrozenDialog(final Context context, final String phone) {
        ActivityNavigator.getInstance().getPreferences().putBoolean("isLogin", false);
        UserManager.getInstance().setLoginResponse(new AppLoginResponse());
        ActivityNavigator.getInstance().getPreferences().putString("login_mobileNo", null);
        ActivityNavigator.getInstance().getPreferences().putString("login_last_date", null);
        if (loginDialog == null || (loginDialog != null && !loginDialog.isShowing())) {
            loginDialog = new AlertDialog.Builder(context).setMessage("\n账户被冻结\n请联系后台工作人员" + phone + "\n").setPositiveButton("返回上一层", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    loginDialog.dismiss();
                }
            }).setNegativeButton("立即拨打", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    loginDialog.dismiss();
                    callPhone(phone, context);
                }
            }).create();
            loginDialog.setCancelable(false);
            loginDialog.show();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate and only while progressDialog is null, so the dialog is built
        // once per instance. loadingView is inflated without a parent because it is later
        // installed with setContentView.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.LodingDialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            loadingView = getLayoutInflater().inflate(R.layout.custom_load_dialog, null);
            loadingText = (TextView) loadingView.findViewById(R.id.tv_loading);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * 获取设备唯一标识
     */
    protected String getDeviceId2() {
        // A null or empty id is replaced by a fixed fallback string, so the bindNo parameter sent
        // by autoLogin is never empty.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        if (deviceId == null || deviceId.equals("")) {
            deviceId = "123456789";
        }
        return deviceId;
    }


    /**
     * getLoadingLayoutProxy(true, false) addresses only the top (pull-down) layout and (false,
     * true) only the bottom (pull-up) layout. Each gets its own pull, refreshing and release
     * labels.
     */
    protected void setupPullLabels(PullToRefreshListView listView) {
        ILoadingLayout loadingLayoutProxy = listView.getLoadingLayoutProxy(true, false);
        loadingLayoutProxy.setPullLabel(getString(R.string.xia_1));
        loadingLayoutProxy.setRefreshingLabel(getString(R.string.xia_2));
        loadingLayoutProxy.setReleaseLabel(getString(R.string.xia_3));

        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(false, true);
        startLabels.setPullLabel(getString(R.string.shang_1));
        startLabels.setRefreshingLabel(getString(R.string.shang_2));
        startLabels.setReleaseLabel(getString(R.string.shang_3));


    }

    /**
     * Wraps the inner ListView in a ListStatusView that shows the empty, loading or error text,
     * and stores it in listStatus for subclasses. The listener receives clicks on that status
     * view.
     */
    protected void setupListView(PullToRefreshListView pullToRefreshListView, View.OnClickListener lisensemer) {
        setupPullLabels(pullToRefreshListView);
        listStatus = new ListStatusView(this, (ListView) pullToRefreshListView.getRefreshableView());
        listStatus.setEmptyText(getString(R.string.list_no_data));
        listStatus.setLoadingText(getString(R.string.list_load));
        listStatus.setErrorText(getString(R.string.list_error));
        listStatus.setOnStatusClickListener(lisensemer);
    }

    /**
     * A null or empty text hides the label so only the spinner shows; showLoading relies on this
     * by passing "". A non-String CharSequence with no characters does not equal "" and leaves the
     * label visible.
     */
    public void showLoadingMessage(CharSequence text) {

        hideSoftInput();

        if (loadingText != null) {
            if (text == null || text.equals("")) {
                loadingText.setVisibility(View.GONE);
            } else {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(text);
            }
        }
        // The content view is set after show() because ProgressDialog builds its own layout when
        // first shown, which would replace a view set earlier. When already showing, only the
        // label is updated.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setContentView(loadingView);
        }
    }

    /**
     * ACTION_CALL places the call directly instead of opening the dialer, which needs the
     * CALL_PHONE permission.
     */
    public void callPhone(String phone, Context context) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * 调用发短息界面
     */
    public void sendSms(String phoneNumber, String smsBody) {
        // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number, and the
        // sms_body extra pre-fills the draft.
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", smsBody);
        startActivity(intent);
    }


    /**
     * Default share callback for subclasses; it only logs on success.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA plat) {
            LogUtils.e("分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    /**
     * Shares text, title, an image loaded from logo and a target URL to the single platform
     * share_type. The shareListener parameter shadows the field, so the caller decides which
     * callback is used.
     */
    protected void share2(String con, String title, String logo, String url, SHARE_MEDIA share_type, UMShareListener shareListener) {
        new ShareAction(this).withText(con).withTitle(title).withMedia(new UMImage(this, logo)).withTargetUrl(url).setCallback(shareListener).setPlatform(share_type).share();
    }

    /**
     * Preferences are reloaded first so a number stored or cleared elsewhere is seen. With no
     * stored number, no request is made and the login prompt appears at once.
     */
    protected void autoLogin(Context context) {
        final Context ctx = context;
        ActivityNavigator.getInstance().reloadPreferences();
        String mobileNo = ActivityNavigator.getInstance().getPreferences().getString("login_mobileNo", null);
        if (mobileNo != null) {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("mobileNo", mobileNo);
            params.addQueryStringParameter("bindNo", getDeviceId2());
            HttpHelper.getInstance().post("https://www.server.example/app/api/member/mobilelogin", params, new HttpCallback() {
                @Override
                public void onResponse(HttpResponse httpResponse) {
                    // Code 1 with status "-1" means the account is frozen, and the response data
                    // is passed as the contact phone. Any other status parses the data into an
                    // AppLoginResponse. Any exception, for example null data or unparsable JSON,
                    // ends in the login prompt.
                    if (httpResponse.getCode() == 1) {
                        try {
                            if (httpResponse.getStatus() != null && "-1".equals(httpResponse.getStatus())) {
                                showAccountFrozenDialog(ctx, httpResponse.getData());
                            } else {
                                try {
                                    AppLoginResponse response = GsonHelper.getGson().fromJson(httpResponse.getData().toString(), AppLoginResponse.class);
                                    UserManager.getInstance().setLoginResponse(response);
                                    AppContext.getInstance().showToast("网络发生异常，请稍后重试。。");
                                } catch (Exception e) {
                                    showLoginDialog(ctx);
                                }
                            }
                        } catch (Exception e) {
                            showLoginDialog(ctx);
                        }
                    } else {
                        // Status "01" means the account is in use on another phone: the session is
                        // cleared and LoginActivity opens without a prompt. Any other failure goes
                        // to showLoginDialog, which only shows a toast while isLogin is still
                        // true.
                        if (httpResponse.getStatus() != null && "01".equals(httpResponse.getStatus())) {
                            AppContext.getInstance().showToast("您的帐号已在别的手机登录，请重新登录！");
                            ActivityNavigator.getInstance().getPreferences().putBoolean("isLogin", false);
                            UserManager.getInstance().setLoginResponse(new AppLoginResponse());
                            ActivityNavigator.getInstance().getPreferences().putString("login_mobileNo", null);
                            ActivityNavigator.getInstance().getPreferences().putString("login_last_date", null);
                            ActivityNavigator.getInstance().startActivity(LoginActivity.class);
                        } else {
                            showLoginDialog(ctx);
                        }
                    }

                }
            });

        } else {
            showLoginDialog(ctx);
        }
    }

    /**
     * Prefers the app-specific external files directory when storage is mounted. It falls back to
     * internal storage because getExternalFilesDir can still return null.
     */
    protected String getCacheDirPath(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                return file.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    public void showLoading() {
        hideSoftInput();
        showLoadingMessage("");
    }

    /**
     * Null-safe, so it can be called before onCreate or more than once.
     */
    public void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
