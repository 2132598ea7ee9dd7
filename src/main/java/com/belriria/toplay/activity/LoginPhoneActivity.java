/*
 * Logs a user in either with a phone number plus SMS code or through QQ, WeChat or Weibo
 * authorization via the Umeng share API. Clicks go to selectOnClick, which starts sendCode,
 * doLogin or a platform authorization; each HTTP callback stores its HttpResponse in the inherited
 * response field and posts a code (1002, 1003 or 1065) that handleMessage switches on. A
 * successful login saves the AppLoginResponse in UserManager, writes login preferences and opens
 * MainActivity. loginAuthListener fills the third-party identity fields before thirdLogin sends
 * them, and they are reused if the server asks for a phone binding.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.toplay.com.enums.ThirdType;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.validator.PhoneValidator;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机号加短信验证码登录，以及QQ、微信授权登录
 */
@ContentView(R.layout.activity_login_phone)
public class LoginPhoneActivity extends BaseActivity {

    /**
     * Injected by the ContentView/ViewInject layout binding; read each time doLogin or sendCode
     * runs, so later edits are always picked up.
     */
    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;

    @ViewInject(R.id.et_code)
    private EditText codeEdit;

    /**
     * Label that requests an SMS code; CodeCountDownTimer disables it and shows the remaining
     * seconds while a countdown runs.
     */
    @ViewInject(R.id.tv_get_code)
    private TextView getCodeView;

    /**
     * Last phone number read from phoneEdit; set by both doLogin and sendCode, and case 1003 saves
     * it as login_mobileNo.
     */
    private String phone;
    private String code;

    /**
     * Counts down 60 000 ms with a tick every 1000 ms; it is only started after the server
     * confirms an SMS code was sent.
     */
    private CodeCountDownTimer countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);

    /**
     * Identity from the last completed platform authorization; thirdLogin sends openId and
     * thirdType, and case 1065 passes all four on when the account still needs a phone number.
     */
    private String openId;
    private String thirdType;
    private String nickname;
    private String headPath;


    /**
     * 友盟分享
     **/
    private UMShareAPI shareApi   = null;
    /**
     * Platform chosen by the last click; selectOnClick sets it just before asking the share API
     * for platform info.
     */
    private SHARE_MEDIA shareMedia = null;
    /**
     * Holds this activity so selectOnClick can cast it back to Activity for getPlatformInfo.
     */
    private Context     context    = this;

    /**
     * Clears the loading indicator first on every message, then acts on the stored response by
     * code; codes other than 1002, 1003 and 1065 do nothing else.
     */
    @Override
    protected void handleMessage(int what) {
        dismissLoading();
        AppLoginResponse appLoginResponse;
        switch (what) {
            case 1003://自身账号登录
                try {
                    if (response.getCode() == 1) {
                        // Re-serialises the response data to a string and parses it with Gson; a
                        // parse failure lands in the catch below and shows the generic
                        // app_exception toast instead of logging in.
                        appLoginResponse = GsonHelper.getGson().fromJson(response.getData().toString(), AppLoginResponse.class);
                        UserManager.getInstance().setLoginResponse(appLoginResponse);
                        ActivityNavigator.getInstance().getPreferences().putString("login_mobileNo", phone);
                        // The login time is stored as epoch milliseconds converted to a string.
                        ActivityNavigator.getInstance().getPreferences().putString("login_last_date", System.currentTimeMillis() + "");
                        ActivityNavigator.getInstance().getPreferences().putBoolean("isLogin", true);
                        ActivityNavigator.getInstance().startActivity(MainActivity.class);
                        // Closes both this screen and LoginActivity so Back from MainActivity does
                        // not return to a login screen.
                        ActivityStack.getInstance().finishActivity(LoginPhoneActivity.class);
                        ActivityStack.getInstance().finishActivity(LoginActivity.class);

                    } else {
                        AppContext.getInstance().showToast(response.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppContext.getInstance().showToast(getResources().getString(R.string.app_exception));
                }
                break;
            case 1002:
                // A code of 1 alone does not mean success: a status of "-1" shows the
                // frozen-account dialog and does not start the countdown.
                if (response.getCode() == 1) {
                    if (response.getStatus() != null && "-1".equals(response.getStatus())) {//帐号冻结
                        showAccountFrozenDialog(this, response.getData());
                    } else {
                        AppContext.getInstance().showToast("验证码发送成功");
                        // Starting the countdown here, not at click time, keeps the button usable
                        // when the request fails.
                        countDownTimer.start();
                    }
                } else {
                    AppContext.getInstance().showToast(response.getMessage());
                }
                break;

            case 1065: //第三方账号登录
                Log.i("appApiResponse", "appApiResponse：" + response.toString());
                Log.i("appApiResponse.getData()", "getData：" + response.getData());
                if (response.getCode() == 1) {
                    // Checks both a real null and data whose string form is "null", since either
                    // means the server has no account for this identity.
                    if (response.getData() == null || response.getData().toString().equals("null")) { //没有登录数据，转到第三方登录绑定手机页面
                        Bundle bundle = new Bundle();
                        bundle.putString("openid", openId);
                        bundle.putString("thirdType", thirdType);
                        bundle.putString("nickname", nickname);
                        bundle.putString("headpath", headPath);
                        // Hands the authorised identity to ThirdLoginPhoneActivity; the break
                        // leaves the switch, so MainActivity is not opened on this path.
                        ActivityNavigator.getInstance().startActivity(ThirdLoginPhoneActivity.class, bundle);
                        ActivityStack.getInstance().finishActivity(LoginActivity.class);
                        break;
                    } else {
                        if (response.getStatus() != null && "-1".equals(response.getStatus())) {
                            showAccountFrozenDialog(this, response.getData());//帐号冻结
                            break;
                        } else {
                            try {
                                appLoginResponse = GsonHelper.getGson().fromJson(response.getData().toString(), AppLoginResponse.class);
                                UserManager.getInstance().setLoginResponse(appLoginResponse);
                                ActivityNavigator.getInstance().getPreferences().putString("login_mobileNo", appLoginResponse.getMobileNo());
                                ActivityNavigator.getInstance().getPreferences().putString("login_last_date", System.currentTimeMillis() + "");
                                ActivityNavigator.getInstance().getPreferences().putBoolean("isLogin", true);
                            } catch (Exception e) {
                                // If the login data cannot be parsed, an empty AppLoginResponse is
                                // stored and no preferences are written, yet control still falls
                                // through to open MainActivity.
                                UserManager.getInstance().setLoginResponse(new AppLoginResponse());
                            }
                        }
                    }
                } else if (response.getStatus() != null && "01".equals(response.getStatus())) {
                    AppContext.getInstance().showToast("您的帐号已在别的手机登录，请重新登录！");
                    ActivityNavigator.getInstance().getPreferences().putBoolean("isLogin", false);
                    UserManager.getInstance().setLoginResponse(new AppLoginResponse());
                    ActivityNavigator.getInstance().getPreferences().putString("login_mobileNo", null);
                    ActivityNavigator.getInstance().getPreferences().putString("login_last_date", null);
                    break;
                } else {
                    AppContext.getInstance().showToast(response.getMessage());
                    break;
                }
                // Reached only on a full third-party login, because every other branch above ends
                // with break.
                ActivityNavigator.getInstance().startActivity(MainActivity.class);
                ActivityStack.getInstance().finishActivity(LoginActivity.class);
                break;
            default:
                break;
        }
    }

    //用户登录
    private void doLogin() {
        // Reads both fields before validating; checks run in order (empty phone, phone format,
        // empty code) and only the first failure is shown.
        phone = phoneEdit.getText().toString();
        code = codeEdit.getText().toString();

        if (phone.trim().isEmpty()) {
            AppContext.getInstance().showToast("请输入手机号");
        } else if (!PhoneValidator.validate(phone)) {
            AppContext.getInstance().showToast("手机号格式不正确");
        } else if (code.trim().isEmpty()) {
            AppContext.getInstance().showToast("请输入短信验证码");
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("mobileNo", phone);
            params.addQueryStringParameter("code", code);
            // Sends the device identifier along with the phone and code, together with the fixed
            // source value ANDROID.
            params.addQueryStringParameter("bindNo", getDeviceId2());
            params.addQueryStringParameter("registerSrc", "ANDROID");
            HttpHelper.getInstance().post("https://api.host.example/app/api/member/login", params, new HttpCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    // The callback only stores the response and posts 1003; all handling,
                    // including UI changes, happens in handleMessage.
                    LoginPhoneActivity.this.response = response;
                    handler.sendEmptyMessage(1003);
                }
            });
            // Called right after the request is queued; dismissLoading at the start of
            // handleMessage hides it again.
            showLoading();
        }
    }

    //手机发送验证码
    private void sendCode() {
        // Only the phone is validated here; the code field is not needed to request an SMS.
        phone = phoneEdit.getText().toString();

        if (phone.trim().isEmpty()) {
            AppContext.getInstance().showToast("请输入手机号");
        } else if (!PhoneValidator.validate(phone)) {
            AppContext.getInstance().showToast("手机号格式不正确");
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("mobile", phone); // 手机号码
            params.addQueryStringParameter("bindNo", getDeviceId2()); // 设备码
            HttpHelper.getInstance().post("https://api.host.example/app/api/msg/msgSend", params, new HttpCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    LoginPhoneActivity.this.response = response;
                    // Posts 1002, which starts the countdown only when the server reports success.
                    handler.sendEmptyMessage(1002);
                }
            });
            showLoadingMessage("");
        }
    }

    //第三方授权登录
    private void thirdLogin() {
        // Uses openId and thirdType as left by loginAuthListener; it shows no loading indicator of
        // its own.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("openid", openId);
        params.addQueryStringParameter("bindNo", getDeviceId2());
        params.addQueryStringParameter("thirdType", thirdType);
        HttpHelper.getInstance().post("https://api.host.example/app/api/thirdLogin/login", params, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                LoginPhoneActivity.this.response = response;
                handler.sendEmptyMessage(1065);
            }
        });
    }

    @Override
    protected void initViews() {
        initBackButton();
        setTitleText("手机登录");
    }

    @Override
    protected void initData() {
        //延时弹出软键盘
        Timer timer = new Timer();
        // Shows the keyboard on phoneEdit after a 998 ms delay on a Timer thread rather than at
        // once.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) phoneEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneEdit, 0);
            }
        }, 998);

        // shareApi stays null until this runs, and selectOnClick and onActivityResult both call
        // it.
        shareApi = UMShareAPI.get(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the share API, with loginAuthListener for the QQ error path, so an
        // authorization started in selectOnClick can report back to that listener.
        shareApi.HandleQQError(this, requestCode, loginAuthListener);
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One handler serves all five clickable views; the three platform buttons differ only in the
     * SHARE_MEDIA value they pass.
     */
    @OnClick({R.id.login, R.id.tv_get_code, R.id.iv_qq, R.id.iv_weixin, R.id.iv_blog})
    public void selectOnClick(View v) {
        switch (v.getId()) {
            case R.id.login: //登录
                doLogin();
                break;
            case R.id.tv_get_code://验证码
                sendCode();
                break;
            case R.id.iv_qq: //QQ授权
                shareMedia = SHARE_MEDIA.QQ;
                shareApi.getPlatformInfo((Activity) context, shareMedia, loginAuthListener);
                break;
            case R.id.iv_weixin: //微信授权
                shareMedia = SHARE_MEDIA.WEIXIN;
                shareApi.getPlatformInfo((Activity) context, shareMedia, loginAuthListener);
                break;
            case R.id.iv_blog: //微博授权
                shareMedia = SHARE_MEDIA.SINA;
                shareApi.getPlatformInfo((Activity) context, shareMedia, loginAuthListener);
                break;
        }
    }

    /**
     * 友盟登录授权监听事件
     */
    private UMAuthListener loginAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.i("==umAuthListener==", "Authorize succeed");
            Log.i("==umAuthListener==", data.keySet().toString());
            for (String key : data.keySet()) {
                Log.e("==data==", key);
            }
            Log.i("==platform==", platform.toString());

            if (platform.toString().equals( ThirdType.WEIXIN.toString())) {
                openId = data.get("unionid");
                nickname = data.get("screen_name");
                headPath = data.get("profile_image_url");
                thirdType =  ThirdType.WEIXIN.toString();
                // An empty id shows a failure toast and sends no request, so the fields keep the
                // values just written.
                if (!TextUtils.isEmpty(openId)) {
                    AppContext.getInstance().showToast("微信授权登录成功");
                    thirdLogin();
                    Log.e("=====WEIXIN openid====", openId);
                } else {
                    AppContext.getInstance().showToast("微信授权登录失败");
                }
            } else if (platform.toString().equals(ThirdType.QQ.toString())) {
                openId = data.get("openid");
                nickname = data.get("screen_name");
                headPath = data.get("profile_image_url");
                thirdType = ThirdType.QQ.toString();
                if (!TextUtils.isEmpty(openId)) {
                    AppContext.getInstance().showToast("QQ授权登录成功");
                    thirdLogin();
                    Log.e("=====QQ openid====", openId);
                } else {
                    AppContext.getInstance().showToast("QQ授权登录失败");
                }
            } else if (platform == SHARE_MEDIA.SINA) {
                openId = data.get("uid");
                nickname = data.get("screen_name");
                headPath = data.get("profile_image_url");
                thirdType = ThirdType.WEIBO.toString();
                if (!TextUtils.isEmpty(openId)) {
                    AppContext.getInstance().showToast("微博授权登录成功");
                    thirdLogin();
                } else {
                    AppContext.getInstance().showToast("微博授权登录失败");
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Log.i("==umAuthListener==", "Authorize fail");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Log.i("==umAuthListener==", "Authorize cancel");
        }
    };

    /**
     * Logs the outcome of a delete-authorization request and its returned keys; it changes no
     * state.
     */
    private UMAuthListener deleteAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.i("==umdelAuthListener==", "delete Authorize succeed");
            Log.i("==umdelAuthListener==", data.keySet().toString());
            for (String key : data.keySet()) {
                Log.e("==data==", key);
            }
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
     * 验证码计时 1.按钮可点击 2.按钮不可点击
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        @SuppressLint("NewApi")
        public void onFinish() {
            getCodeView.setTextColor(getResources().getColor(R.color.white));
            getCodeView.setText("验证码");
            getCodeView.setClickable(true);
            getCodeView.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeView.setTextColor(getResources().getColor(R.color.white));
            getCodeView.setClickable(false);
            getCodeView.setEnabled(false);
            getCodeView.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
