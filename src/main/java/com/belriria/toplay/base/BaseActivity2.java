/*
 * Base activity: onCreate prepares a shared loading dialog, registers the activity in
 * ActivityStack, injects views, then calls the subclass hooks initTheme and initView. Background
 * work reports back by storing a response in a field and sending an empty message to handler,
 * which only passes the message code on to handleMessage3. autoLogin resends the stored mobile
 * number and, by the server's code and status, stores the new login, shows a frozen-account
 * dialog, or clears the session and opens LoginActivity. One alertDialog field is shared by the
 * login and frozen-account prompts so only one shows at a time.
 */
package com.belriria.toplay.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.LoginActivity;
import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.locale.LocaleUtils;
import com.belriria.utils.pulltorefresh.ILoadingLayout;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.widgets.status.ListStatusView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class BaseActivity2 extends FragmentActivity {

    /**
     * initTheme, initView and handleMessage3 are the hooks a subclass must supply; onCreate calls
     * the first two, in that order, at its end.
     */
    protected abstract void initTheme();

    protected abstract void initView();

    protected abstract void handleMessage3(int msg);

    protected View loadingView = null;
    protected ProgressDialog loadingDialog;
    protected TextView loadingText;

    /**
     * Weak, so the global stack does not keep a destroyed activity reachable; the same reference
     * object is added in onCreate and removed in onDestroy.
     */
    private WeakReference<Activity> activityRef;
    // 通用加载数据，加载图片的handler
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleMessage3(msg.what);
        }
    };

    protected HttpResponse httpResponse;
    protected ListStatusView listHelper;

    /**
     * Shared by showNotLoggedIn and showAccountFrozenDialog; each checks isShowing first so a
     * second prompt is not stacked over a visible one.
     */
    private AlertDialog alertDialog;


    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 已登录时提示网络异常，未登录时弹出登录提示框
     */
    private void showNotLoggedIn(final Context context) {
        // A user already marked as logged in is treated as having hit a network problem rather
        // than a missing session, so they get a toast instead of the dialog.
        if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin" ,false)) {
            AppContext.getInstance().showToast("网络发生异常，请稍后重试。。");
        } else {
            if (alertDialog == null || !alertDialog.isShowing()) {
                alertDialog = new AlertDialog.Builder(context)
                        .setMessage("\n您还没登录，请先登录\n")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming clears the whole session: isLogin false, an empty
                                // login response, and null mobile number and last login date, so a
                                // later autoLogin finds nothing to resend; then the login screen
                                // opens.
                                alertDialog.dismiss();
                                ActivityNavigator.getInstance().getPreferences().putBoolean("isLogin", false);
                                UserManager.getInstance().setLoginResponse(new AppLoginResponse());// 清除用户信息
                                ActivityNavigator.getInstance().getPreferences().putString("login_mobileNo", null);
                                ActivityNavigator.getInstance().getPreferences().putString("login_last_date", null);
                                ActivityNavigator.getInstance().startActivity(LoginActivity.class);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        }).create();
                // Not cancelable, so back or a touch outside cannot close it; the user must pick a
                // button.
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        }
    }


    /**
     * Shows the button and sets an optional left icon, where 0 means none, and its text, where
     * null means empty.
     */
    public void setButton(int btnId, int imgId, String title, OnClickListener listener) {
        Button button = (Button) findViewById(btnId);
        button.setVisibility(View.VISIBLE);
        if (imgId != 0) {
            Drawable img = getResources().getDrawable(imgId);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // from its minimum size.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            button.setCompoundDrawables(img, null, null, null);
        } else {
            button.setCompoundDrawables(null, null, null, null);
        }
        if (title == null)
            button.setText("");
        else
            button.setText(title);
        button.setOnClickListener(listener);
    }


    /**
     * 自动登录
     */
    protected void autoLogin(final Context context) {
        // Reloads first so a mobile number saved or cleared elsewhere is seen here.
        ActivityNavigator.getInstance().reloadPreferences();
        String loginStr = ActivityNavigator.getInstance().getPreferences().getString("login_mobileNo", null);
        if (loginStr == null) {
            showNotLoggedIn(context);
        } else {
            RequestParams param = new RequestParams();
            param.addQueryStringParameter("mobileNo", loginStr);
            // The device id is sent as the binding number together with the stored mobile number.
            param.addQueryStringParameter("bindNo", getDeviceId4());
            HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/member/mobilelogin", param, new HttpCallback() {

                @Override
                public void onResponse(HttpResponse result) {
                    // Code 1 with status -1 leads to the frozen-account dialog with data shown as
                    // the contact number; code 1 otherwise parses data into an AppLoginResponse
                    // and stores it, and a parse failure falls back to the login prompt.
                    if (result.getCode() == 1) {
                        try {
                            if (result.getStatus() != null && "-1".equals(result.getStatus())) {
                                showAccountFrozenDialog(context, result.getData());
                            } else {
                                try {
                                    AppLoginResponse response = GsonHelper.getGson().fromJson(result.getData().toString(), AppLoginResponse.class);
                                    UserManager.getInstance().setLoginResponse(response);
                                    AppContext.getInstance().showToast("网络发生异常，请稍后重试。。");
                                } catch (Exception e) {
                                    showNotLoggedIn(context);
                                }
                            }
                        } catch (Exception e) {
                            showNotLoggedIn(context);
                        }
                    } else {
                        // A failure with status 01 clears the session the same way as the prompt's
                        // confirm button and opens the login screen directly; any other failure
                        // shows the prompt.
                        if (result.getStatus() != null && "01".equals(result.getStatus())) {
                            AppContext.getInstance().showToast("您的帐号已在别的手机登录，请重新登录！");
                            ActivityNavigator.getInstance().getPreferences().putBoolean("isLogin", false);
                            UserManager.getInstance().setLoginResponse(new AppLoginResponse());// 清除用户信息
                            ActivityNavigator.getInstance().getPreferences().putString("login_mobileNo", null);
                            ActivityNavigator.getInstance().getPreferences().putString("login_last_date", null);
                            ActivityNavigator.getInstance().startActivity(LoginActivity.class);
                        } else {
                            showNotLoggedIn(context);
                        }
                    }
                }
            });
        }
    }

    /**
     * phone is inserted into the message and dialed through callPhone on confirm; the same
     * single-dialog guard as the login prompt applies.
     */
    protected void showAccountFrozenDialog(final Context context, final String phone) {
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = new AlertDialog.Builder(context)
                    .setMessage("\n账户被冻结\n请联系后台工作人员"+phone+"\n")
                    .setPositiveButton("立即拨打", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            callPhone(phone,context);
                        }
                    }).setNegativeButton("返回上一层", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    }).create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }


    /**
     * The proxy for (true, false) covers the start, or header, loading layout and (false, true)
     * the end, or footer, so pull-down and pull-up get separate label sets.
     */
    protected void setupPullLabels(PullToRefreshListView lv) {
        ILoadingLayout layout = lv.getLoadingLayoutProxy(true, false);
        layout.setPullLabel(getString(R.string.xia_1));
        layout.setRefreshingLabel(getString(R.string.xia_2));
        layout.setReleaseLabel(getString(R.string.xia_3));

        ILoadingLayout layout2 = lv.getLoadingLayoutProxy(false, true);
        layout2.setPullLabel(getString(R.string.shang_1));
        layout2.setRefreshingLabel(getString(R.string.shang_2));
        layout2.setReleaseLabel(getString(R.string.shang_3));
    }

    /**
     * Sets the pull labels, then wraps the inner ListView in a ListStatusView kept in listHelper;
     * retryListener runs when the status view is tapped.
     */
    protected void setupListView(PullToRefreshListView lv, OnClickListener retryListener) {
        setupPullLabels(lv);
        listHelper = new ListStatusView(this, (ListView) lv.getRefreshableView());
        listHelper.setEmptyText(getString(R.string.list_no_data));
        listHelper.setLoadingText(getString(R.string.list_load));
        listHelper.setErrorText(getString(R.string.list_error));
        listHelper.setOnStatusClickListener(retryListener);
    }


    /**
     * loadingDialog is built in onCreate, so this must not run before it; the text view is shown
     * only for a non-empty message.
     */
    public void showLoading(CharSequence msg) {

        hideKeyboard();
        if (loadingText != null) {
            if (msg != null && !msg.equals("")) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(msg);
            } else {
                loadingText.setVisibility(View.GONE);
            }
        }
        // A finishing activity gets no new dialog window; the content view is set after show
        // because ProgressDialog builds its own layout the first time it is shown, and this swaps
        // in loadingView.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
            loadingDialog.setContentView(loadingView);
        }
    }

    public void setTitleText(String title) {
        TextView titleText = (TextView) findViewById(R.id.app_title_context);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(title.toString());
    }

    /**
     * Routes resource titles to the custom title view, since onCreate removes the window title.
     */
    @Override
    public void setTitle(int title){
        setTitleText(getResources().getString(title));
    }

    /**
     * ACTION_CALL dials at once and needs the CALL_PHONE permission; the intent is started from
     * this activity.
     */
    public void callPhone(String phone,Context context) {
        Intent intent = new Intent("android.intent.action.CALL");
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping before super means every resource lookup of this activity goes through the
        // context LocaleUtils returns.
        super.attachBaseContext(LocaleUtils.wrap(newBase));
    }

    // 获取路径
    protected String getStoragePath(Context mContext) {
        // Prefers the app's external files folder when storage is mounted and that folder is
        // available, otherwise the internal files folder.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = mContext.getExternalFilesDir(null);
            if (file != null) {
                return file.getAbsolutePath();
            }
        }
        return mContext.getFilesDir().getAbsolutePath();
    }

    public void setupBackButton() {
        setButton(R.id.btn_left, R.drawable.arrow_left, "", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before finishing so it does not stay open over the
                // previous screen.
                hideKeyboard();
                finish();
            }
        });
    }

    protected void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus is null when no view has focus; the resulting exception is caught
            // and ignored, so the call then does nothing.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏输入法
        } catch (Exception e) {
        }
    }

    public void showEmptyLoading() {

        hideKeyboard();
        // An empty message hides the loading text, leaving only the indicator.
        showLoading("");
    }

    public void hideLoading() {

        // Does nothing before onCreate has built the dialog or when it is not showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected String getDeviceId4() {
        // Needs the READ_PHONE_STATE permission; a null or empty id is replaced by a fixed string
        // so the login request always carries a bindNo.
        String deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        return deviceId == null || deviceId.equals("") ? "123456789" : deviceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is added to the window, which is why it precedes
        // super.onCreate and initView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题
        // The dialog and its custom view are built once per activity; showLoading later installs
        // loadingView as the dialog content.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this, R.style.LodingDialog);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingView = getLayoutInflater().inflate(R.layout.custom_load_dialog, null);
            loadingText = (TextView) loadingView.findViewById(R.id.tv_loading);
        }
        super.onCreate(savedInstanceState);
        // 取消背景图片
        getWindow().setBackgroundDrawable(null);
        // Locks every screen built on this class to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activityRef = new WeakReference<Activity>(this);
        ActivityStack.getInstance().addActivity(activityRef);

        ViewUtils.inject(this);
        LogUtils.i("onCreate");
        // Subclass hooks run last, after registration and injection, with the theme set before the
        // views.
        initTheme();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same weak reference that onCreate added.
        ActivityStack.getInstance().removeActivity(activityRef);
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
