/*
 * Shows the signed-in user's wallet and controls access to withdrawal. Each resume posts the
 * user's token to the wallet endpoint. The HTTP callback stores the reply in the inherited
 * response field and posts code 1035 to the handler, and handleMessage then fills four text views
 * and keeps the parsed AppWalletResp. The withdraw button needs that loaded walletResp: it checks
 * the withdrawable amount, then posts a second request whose reply arrives as code 1038 and opens
 * either the withdrawal screen or the payment-password screen.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.app_resp.AppWalletResp;
import com.belriria.toplay.common.UserManager;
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

@ContentView(R.layout.activity_my_wallet)
public class MyWalletActivity extends BaseActivity {
    /**
     * Stays null until the first successful 1035 reply. The withdraw button checks it before
     * anything else, so withdrawal does nothing until the wallet has loaded.
     */
    private AppWalletResp walletResp;
    @ViewInject(R.id.tv_wallet)
    private TextView walletView;
    @ViewInject(R.id.can_charge_money)
    private TextView canChargeMoneyView;
    @ViewInject(R.id.tv_record)
    private TextView recordView;
    @ViewInject(R.id.tv_bank)
    private TextView bankView;

    /**
     * Passes the reply on through the shared response field and message 1035 instead of handling
     * it in the callback, so parsing and view updates all happen in handleMessage.
     */
    private void loadWallet() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
        String url = "https://app.example/api/account/wallet";
        HttpHelper.getInstance().post(url, params, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                MyWalletActivity.this.response = response;
                MyWalletActivity.this.handler.sendEmptyMessage(1035);
            }
        });
        // Shows the spinner once the request is queued; the dismissLoading at the top of
        // handleMessage hides it whichever code arrives.
        showLoading();
    }


    @Override
    protected void initData() {
        setTitleText("钱包");
    }

    @Override
    protected void handleMessage(int code) {
        try {
            dismissLoading();
            // response code 1: success, 2: log in again, otherwise show the message
            switch (code){
                case 1035:
                    if (response.getCode() == 1) {
                        String json = response.getData().toString();
                        // Turns the data back into a string and parses it with Gson. Any exception
                        // from parsing or from a missing field goes to the catch below and is
                        // shown as a toast.
                        walletResp = GsonHelper.getGson().fromJson(json, AppWalletResp.class);
                        walletView.setText( "￥" + walletResp.getBalance());
                        canChargeMoneyView.setText("可提现金额 " + walletResp.getCanChargeMoney() + " 元");
                        // Html.fromHtml renders the count in bold red inside the sentence; for
                        // example, a count of 3 shows as a bold red 3 between the two text
                        // fragments.
                        recordView.setText(Html.fromHtml("今日有<font color=\"#DA241C\"><b>" + walletResp.getTodayRecord() + "</b></font>条收支记录"));
                        bankView.setText(Html.fromHtml("目前捆绑<font color=\"#DA241C\"><b>" + walletResp.getBankCardCount() + "</b></font>张银行卡"));
                    } else if (response.getCode() == 2) {
                        autoLogin(this);
                    } else {
                        AppContext.getInstance().showToast(response.getMessage());
                    }
                    break;

                case 1038:
                    if (response.getCode() == 1) {
                        // The password check counts as passed only when the data's string form is
                        // exactly "true". Any other value sends the user to the payment-management
                        // screen to set a password first.
                        if(response.getData().toString().equals("true")){
                            Bundle bundle = new Bundle();
                            // The withdrawal screen gets the withdrawable amount as a string under
                            // "balance"; for example, 120 becomes "120".
                            bundle.putString("balance",walletResp.getCanChargeMoney() + "");
                            ActivityNavigator.getInstance().startActivity(WithdrawalsActivity.class,bundle);
                        }else{
                            AppContext.getInstance().showToast("请先设置支付密码");
                            ActivityNavigator.getInstance().startActivity(MyPayManageActivity.class);
                        }
                    } else if (response.getCode() == 2) {
                        autoLogin(this);
                    } else {
                        AppContext.getInstance().showToast(response.getMessage());
                    }
                    break;
            }
        } catch (Exception e) {
            // Logs any exception from parsing or view updates and shows its message, so a bad
            // reply does not end the handler with an uncaught error.
            e.printStackTrace();
            AppContext.getInstance().showToast(e.getMessage());
        }
    }


    @Override
    protected void initViews() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the balance after the user comes back from the
        // withdrawal or password screens.
        loadWallet();
    }

    @SuppressLint("UseValueOf")
    @OnClick({R.id.btn_left, R.id.ll_1, R.id.ll_2,R.id.ll_3, R.id.btn_withdrawals})
    public void selectOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.ll_1:
                ActivityNavigator.getInstance().startActivity(MyIncomeDetailActivity.class);
                break;
            case R.id.ll_2:
                AppContext.getInstance().showToast("该功能暂未开放");
                break;
            case R.id.ll_3:
                ActivityNavigator.getInstance().startActivity(MyPayManageActivity.class);
                break;
            case R.id.btn_withdrawals:
                // Ignores taps until a wallet reply has been parsed, because the checks below read
                // walletResp.
                if (walletResp == null) {
                    break;
                }
                // A zero getPreCanChargeMoney value stops the request with a toast. Any other
                // value starts the password check, whose answer returns as code 1038.
                if(walletResp.getPreCanChargeMoney().equals(new Long(0))){
                    AppContext.getInstance().showToast("可提现余额为0");
                }else {
                    RequestParams params = new RequestParams();
                    params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
                    String url = "https://app.example/api/account/isSettingPwd";
                    HttpHelper.getInstance().post(url, params, new HttpCallback() {
                        @Override
                        public void onResponse(HttpResponse response) {
                            MyWalletActivity.this.response = response;
                            MyWalletActivity.this.handler.sendEmptyMessage(1038);
                        }
                    });
                    showLoading();
                }
                break;
            default:
                break;
        }
    }
}
