/*
 * Binds a phone number to a third-party login. The user requests an SMS code, then submits the
 * phone and code together with the third-party identity received through the intent. Both requests
 * validate the phone first, post through HttpHelper, store the reply in the inherited response
 * field and post a message code, 1002 for sending and 1066 for binding, that handleMessage
 * switches on. A successful send starts a 60-second countdown that keeps the code button disabled.
 * A successful bind saves the login and opens MainActivity. A status of "-1" on either reply shows
 * the frozen-account dialog instead.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.validator.PhoneValidator;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.activity_third_login_phone)
public class ThirdLoginPhoneActivity extends BaseActivity {

    @ViewInject(R.id.et_phone)
    private EditText phoneEditText;

    @ViewInject(R.id.et_code)
    private EditText codeEditText;

    @ViewInject(R.id.tv_get_code)
    private TextView getCodeButton;

    /**
     * phone is re-read from the field by each request; the number saved after a successful bind is
     * the one captured in submitBindMobile.
     */
    private String phone;
    private String code;
    /**
     * Third-party identity, set once in initData from the extras openid, thirdType, headpath and
     * nickname, and sent unchanged with the bind request.
     */
    private String openId;
    private String thirdType;
    private String nickName;
    private String headPath;
    private CodeCountDownTimer codeCountDown;

    {
        // Created in an instance initializer so it exists before any reply arrives: 60000 ms in
        // total with a tick every 1000 ms.
        codeCountDown = new CodeCountDownTimer(60000, 1000);
    }

    /**
     * Checks run in order: empty phone after trimming, phone format via PhoneValidator, then empty
     * code. The first failure shows a toast and nothing is sent. Otherwise the request carries the
     * identity fields, the device id from getDeviceId2 and a fixed registration source.
     */
    private void submitBindMobile() {

        phone = phoneEditText.getText().toString();
        code = codeEditText.getText().toString();

        if (phone.trim().isEmpty())
            AppContext.getInstance().showToast("请输入手机号");
        else if (!PhoneValidator.validate(phone))
            AppContext.getInstance().showToast("手机号格式不正确");
        else if (code.trim().isEmpty())
            AppContext.getInstance().showToast("请输入短信验证码");
        else {
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("mobileNo", phone);
            requestParams.addQueryStringParameter("code", code);
            requestParams.addQueryStringParameter("openid", openId);
            requestParams.addQueryStringParameter("thirdType", thirdType);
            requestParams.addQueryStringParameter("nickName", nickName);
            requestParams.addQueryStringParameter("headPath", headPath);
            requestParams.addQueryStringParameter("bindNo", getDeviceId2());
            requestParams.addQueryStringParameter("registerSrc",
                    "ANDROID");
            HttpHelper.getInstance().post(
                    "https://www.server.example/app/api/thirdLogin/bindMobile",
                    requestParams, new HttpCallback() {
                        @Override
                        public void onResponse(HttpResponse tmpHttpResponse) {
                            response = tmpHttpResponse;
                            handler.sendEmptyMessage(1066);
                        }
                    });
            showLoading();
        }
    }

    /**
     * Runs the same phone checks as submitBindMobile, then posts the mobile number and device id.
     * The countdown does not start here; it starts only when the reply reports success.
     */
    private void sendCode() {
        phone = phoneEditText.getText().toString();
        if (phone.trim().isEmpty())
            AppContext.getInstance().showToast("请输入手机号");
        else if (!PhoneValidator.validate(phone))
            AppContext.getInstance().showToast("手机号格式不正确");
        else {
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter("mobile", phone);
            requestParams.addQueryStringParameter("bindNo", getDeviceId2());
            HttpHelper.getInstance().post(
                    "https://www.server.example/app/api/msg/msgSend",
                    requestParams, new HttpCallback() {
                        @Override
                        public void onResponse(HttpResponse tmpHttpResponse) {
                            response = tmpHttpResponse;
                            handler.sendEmptyMessage(1002);
                        }
                    });
            showLoadingMessage("");
        }
    }

    @Override
    protected void initTitle() {
        initBackButton();
        setTitleText("绑定手机号");
    }

    // 业务处理
    @Override
    protected void initData() {
        openId = getIntent().getStringExtra("openid");
        thirdType = getIntent().getStringExtra("thirdType");
        headPath = getIntent().getStringExtra("headpath");
        nickName = getIntent().getStringExtra("nickname");
        // Opens the soft keyboard on the phone field after a 998 ms delay, scheduled on a
        // java.util.Timer.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) phoneEditText
                        .getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneEditText, 0);
            }
        }, 998);
    }

    @OnClick({R.id.login, R.id.tv_get_code, R.id.iv_qq})
    public void selectOnClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                submitBindMobile();
                break;
            case R.id.tv_get_code:
                sendCode();
                break;
        }
    }

    @Override
    protected void handleMessage(int rspCode) {
        // Loading is dismissed first for every message code, whatever the outcome.
        dismissLoading();

        switch (rspCode) {
            case 1002:
                // Code 1 with status "-1" shows the frozen dialog with the reply data. Code 1 with
                // any other status confirms the send and starts the countdown. Any other code
                // shows the server's message.
                if (response.getCode() == 1)
                    if (response.getStatus() != null
                            && "-1".equals(response.getStatus()))
                        showAccountFrozenDialog(this, response.getData());
                    else {
                        AppContext.getInstance().showToast("验证码发送成功");
                        codeCountDown.start();
                    }
                else
                    AppContext.getInstance().showToast(response.getMessage());
                break;
            case 1066:
                try {
                    if (response.getCode() == 1) {
                        if (response.getStatus() != null
                                && "-1".equals(response.getStatus()))
                            showAccountFrozenDialog(this, response.getData());
                        else {
                            // Parses the data's toString as JSON into AppLoginResponse and hands
                            // it to UserManager. It then saves the mobile number, the current
                            // epoch millis as a string and the isLogin flag. MainActivity starts
                            // before this screen and LoginActivity are finished. A parse failure
                            // goes to the catch, which shows the generic app_exception string.
                            AppLoginResponse aLoginResponse = GsonHelper
                                    .getGson().fromJson(
                                            response.getData().toString(),
                                            AppLoginResponse.class);
                            UserManager.getInstance().setLoginResponse(aLoginResponse);
                            ActivityNavigator.getInstance().getPreferences().putString("login_mobileNo",
                                    phone);
                            ActivityNavigator.getInstance().getPreferences().putString("login_last_date",
                                    "" + System.currentTimeMillis());
                            ActivityNavigator.getInstance().getPreferences().putBoolean("isLogin", true);

                            ActivityNavigator.getInstance().startActivity(MainActivity.class);
                            ActivityStack.getInstance().finishActivity(ThirdLoginPhoneActivity.class);
                            ActivityStack.getInstance().finishActivity(LoginActivity.class);
                        }
                    } else
                        AppContext.getInstance().showToast(response.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    AppContext.getInstance().showToast(
                            getResources().getString(R.string.app_exception));
                }
                break;
        }
    }

    /**
     * An inner class so it can reach getCodeButton and getResources. Each tick disables the button
     * and shows whole seconds left: 42500 ms becomes 42 by integer division. onFinish restores the
     * label and re-enables the button.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressLint("NewApi")
        @Override
        public void onFinish() {

            getCodeButton.setTextColor(getResources().getColor(R.color.white));
            getCodeButton.setText("验证码");
            getCodeButton.setClickable(true);
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setTextColor(getResources().getColor(R.color.white));
            getCodeButton.setClickable(false);
            getCodeButton.setEnabled(false);
            getCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
