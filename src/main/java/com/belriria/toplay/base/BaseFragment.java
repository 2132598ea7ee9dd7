/*
 * Gives fragments the loading dialog, list status, dialing and automatic re-login helpers, plus a
 * Handler that passes each posted message's what code to the subclass's handleMessage4. The
 * progress dialog is built in onViewCreated, so showLoading and showLoadingMessage may only run
 * after the view exists. autoLogin posts the stored mobile number and device id. It then stores
 * the returned login data, shows the frozen-account dialog, or clears the session and opens
 * LoginActivity. Every helper needing a Context goes through getActivity(), so the fragment must
 * be attached.
 */
package com.belriria.toplay.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.LoginActivity;
import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.pulltorefresh.ILoadingLayout;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.widgets.status.ListStatusView;
import com.lidroid.xutils.http.RequestParams;

public abstract class BaseFragment extends Fragment {

    //访问request返回状态
    protected HttpResponse response;
    protected ProgressDialog progressDialog;
    protected TextView loadingText;
    protected ListStatusView listStatus;
    protected View loadingView = null;

    /**
     * 投递消息处理
     */
    protected Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            handleMessage4(msg.what);
            return true;
        }
    });

    public void showLoading() {
        hideSoftInput();
        showLoadingMessage("");
    }

    /**
     * Implemented by subclasses to react to the what code of each message posted to handler.
     */
    protected abstract void handleMessage4(int id);

    /**
     * Shared by the login and frozen-account prompts, so only one of them can be on screen for
     * this fragment.
     */
    private AlertDialog loginDialog;

    /**
     * With isLogin still true, the failure is treated as a network problem and only a toast is
     * shown. Otherwise confirming clears the stored session and opens LoginActivity, and
     * cancelling just closes the prompt.
     */
    private void showLoginDialog(Context context) {
        boolean flag = ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false);
        if (flag) {
            AppContext.getInstance().showToast("网络发生异常，请稍后重试。。");
        } else {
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
                loginDialog.setCancelable(false);
                loginDialog.show();

            }
        }

    }

    /**
     * Preferences are reloaded so the latest stored mobile number is used. With none stored, no
     * request is sent and the login prompt appears immediately.
     */
    protected void autoLogin(Context context) {
        final Context ctx = context;
        ActivityNavigator.getInstance().reloadPreferences();
        String mobileNo = ActivityNavigator.getInstance().getPreferences().getString("login_mobileNo", null);
        if (mobileNo != null) {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("mobileNo", mobileNo);
            params.addQueryStringParameter("bindNo", getDeviceId5());
            HttpHelper.getInstance().post("https://www.server.example/app/api/member/mobilelogin", params, new HttpCallback() {
                @Override
                public void onResponse(HttpResponse httpResponse) {
                    // Code 1 with status "-1" means frozen, and the data is shown as the contact
                    // phone. Any other status parses the data into the stored login response. Null
                    // data or bad JSON falls back to the login prompt.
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
                        // Status "01" signals a login on another phone: the session is cleared and
                        // the login screen opens with no prompt. Every other failure goes through
                        // showLoginDialog.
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
     * Leaves the stored session untouched and only offers to dial the given phone or go back. It
     * does nothing while another prompt is showing.
     */
    protected void showAccountFrozenDialog(final Context context, final String phone) {
        if (loginDialog == null || (loginDialog != null && !loginDialog.isShowing())) {
            loginDialog = new AlertDialog.Builder(context).setMessage("\n账户被冻结\n请联系后台工作人员" + phone + "\n").setPositiveButton("立即拨打", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    loginDialog.dismiss();
                    callPhone(phone, context);
                }
            }).setNegativeButton("返回上一层", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    loginDialog.dismiss();
                }
            }).create();
            loginDialog.setCancelable(false);
            loginDialog.show();
        }
    }

    /**
     * The (true, false) proxy labels the top pull-down layout and the (false, true) proxy the
     * bottom pull-up layout.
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
     * Builds the ListStatusView on the hosting activity around the inner ListView and keeps it in
     * listStatus. The listener handles clicks on the status view.
     */
    protected void setupListView(PullToRefreshListView pullToRefreshListView, View.OnClickListener lisensemer) {

        setupPullLabels(pullToRefreshListView);
        listStatus = new ListStatusView(getActivity(), (ListView) pullToRefreshListView.getRefreshableView());
        listStatus.setEmptyText(getString(R.string.list_no_data));
        listStatus.setLoadingText(getString(R.string.list_load));
        listStatus.setErrorText(getString(R.string.list_error));
        listStatus.setOnStatusClickListener(lisensemer);

    }

    /**
     * A null or empty text hides the label so only the spinner shows. progressDialog must already
     * exist, which requires onViewCreated to have run.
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
        // The custom view is installed after show() because ProgressDialog lays out its own
        // content on first show, replacing anything set earlier.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setContentView(loadingView);
        }
    }

    /**
     * Started through the fragment with ACTION_CALL, which dials at once and needs the CALL_PHONE
     * permission.
     */
    public void callPhone(String phone, Context context) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Null-safe, so it can be called before onViewCreated or more than once.
     */
    public void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Any exception, such as no focused view or a detached fragment, is swallowed, making this a
     * no-op in those cases.
     */
    protected void hideSoftInput() {
        try {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    /**
     * Substitutes a fixed fallback string when the telephony id is null or empty, so the bindNo
     * sent by autoLogin always has a value.
     */
    protected String getDeviceId5() {
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        if (deviceId == null || deviceId.equals("")) {
            deviceId = "123456789";
        }
        return deviceId;
    }


    /**
     * Builds the dialog once per fragment instance, using the activity as its context. Because
     * this happens after the view is created, loading helpers called earlier find progressDialog
     * still null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity(), R.style.LodingDialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            loadingView = getActivity().getLayoutInflater().inflate(R.layout.custom_load_dialog, null);
            loadingText = (TextView) loadingView.findViewById(R.id.tv_loading);
        }
    }
}
