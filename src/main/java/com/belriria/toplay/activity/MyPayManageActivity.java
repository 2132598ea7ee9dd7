/*
 * Shows payment-password options: a set-password row, or the update and retrieve rows, depending
 * on whether the server reports that a password is set. Each onResume calls checkPayPassword,
 * which posts the user token. Its callback stores the reply in response and sends message 1038 to
 * handler. handleMessage then switches the three rows and their divider lines. Clicks on the rows
 * open the matching password screens.
 */
package com.belriria.toplay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.toast.AppContext;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 支付管理
 */
@ContentView(R.layout.activity_my_pay_manage)
public class MyPayManageActivity extends BaseActivity {

    /**
     * Only one mode is visible at a time: either this row, or both the update and retrieve rows.
     */
    @ViewInject(R.id.ll_set_password)
    private LinearLayout setPasswordLayout;

    @ViewInject(R.id.ll_update_password)
    private LinearLayout updatePasswordLayout;

    @ViewInject(R.id.ll_retrieve_password)
    private LinearLayout retrievePasswordLayout;

    /**
     * Each divider is shown or hidden together with the row it belongs to.
     */
    @ViewInject(R.id.line_1)
    private View line1;

    @ViewInject(R.id.line_2)
    private View line2;

    @ViewInject(R.id.line_3)
    private View line3;

    /**
     * Reads the response field set by checkPayPassword's callback and dismisses loading for every
     * message.
     */
    @Override
    protected void handleMessage(int what) {

        try {
            dismissLoading();

            switch (what) {
                case 1038:

                    if (response.getCode() == 1) {
                        // The data is compared as text, so only the exact string "true" counts as
                        // set. Any other value shows the set-password option.
                        if (response.getData().toString().equals("true")) {
                            setPasswordLayout.setVisibility(View.GONE);
                            retrievePasswordLayout.setVisibility(View.VISIBLE);
                            updatePasswordLayout.setVisibility(View.VISIBLE);

                            line1.setVisibility(View.GONE);
                            line2.setVisibility(View.VISIBLE);
                            line3.setVisibility(View.VISIBLE);
                        } else {
                            setPasswordLayout.setVisibility(View.VISIBLE);
                            retrievePasswordLayout.setVisibility(View.GONE);
                            updatePasswordLayout.setVisibility(View.GONE);

                            line1.setVisibility(View.VISIBLE);
                            line2.setVisibility(View.GONE);
                            line3.setVisibility(View.GONE);

                        }

                    } else if (response.getCode() == 2) {

                        // Code 2 triggers autoLogin and the rows are left unchanged.
                        autoLogin(this);
                    } else {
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
    protected void initData() {

        initBackButton();

        setTitleText("支付管理");

    }

    @Override
    protected void initViews() {
    }

    /**
     * Bound to the three row IDs through xUtils; only the set-password screen receives a title in
     * its bundle.
     */
    @OnClick({R.id.ll_set_password, R.id.ll_update_password, R.id.ll_retrieve_password})
    public void laiLiaoChangeClick(View view) {

        switch (view.getId()) {

            case R.id.ll_set_password:

                Bundle bundle = new Bundle();
                bundle.putString("title", "设置支付密码");
                ActivityNavigator.getInstance().startActivity(SetPayPasswordActivity.class, bundle);

                break;

            case R.id.ll_update_password:
                ActivityNavigator.getInstance().startActivity(UpdatePayPasswordActivity.class);

                break;

            case R.id.ll_retrieve_password:
                ActivityNavigator.getInstance().startActivity(RetrievePayPasswordActivity.class);

                break;
        }
    }

    /**
     * The check runs again each time the screen returns, so the rows switch after a password has
     * been set on another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        checkPayPassword();
    }

    /**
     * 检查是否设置了支付密码
     */
    private void checkPayPassword() {

        RequestParams params = new RequestParams();

        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());

        HttpHelper.getInstance().post("https://www.service.example/app/api/account/isSettingPwd", params, new HttpCallback() {

            @Override
            public void onResponse(HttpResponse response) {
                // The reply is handed to handleMessage through the shared field and message 1038.
                MyPayManageActivity.this.response = response;
                MyPayManageActivity.this.handler.sendEmptyMessage(1038);
            }

        });

        // Shown after the request is queued and dismissed at the top of handleMessage.
        showLoading();
    }

}
