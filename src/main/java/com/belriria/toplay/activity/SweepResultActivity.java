/*
 * Shows the outcome of a scanned or typed code by sending it to the server and displaying success
 * or failure. initData reads "result" and "type" from the intent; "member" triggers a member
 * lookup and anything else a scan check. Each request's callback stores the reply in the inherited
 * response field and posts a message code to handler. handleMessage switches on that code to set
 * the icon and the texts. Two underlined links either leave the scan flow or restart scanning in
 * the same mode.
 */
package com.belriria.toplay.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.toast.AppContext;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_sweep_result)
public class SweepResultActivity extends BaseActivity {

    @ViewInject(R.id.tv_result)
    private TextView resultText;

    @ViewInject(R.id.tv_result_string)
    private TextView resultStringText;

    @ViewInject(R.id.iv_image)
    private ImageView resultImage;

    @ViewInject(R.id.tv_back_sweep)
    private TextView backSweepButton;

    @ViewInject(R.id.tv_back_home)
    private TextView backHomeButton;

    private String code;

    private String type;

    /**
     * Sends the code as memberNo along with the stored user token. The callback keeps the reply in
     * response and posts 1006, the case handleMessage matches. The loading indicator appears after
     * posting and is dismissed first thing in handleMessage.
     */
    private void loadMemberInfo(){
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
        requestParams.addQueryStringParameter("memberNo", code);
        String url = "https://www.server.example/app/api/member/memberInfo";
        HttpHelper.getInstance().post(url, requestParams, new HttpCallback() {
            public void onResponse(HttpResponse tmpHttpResponse) {
                response = tmpHttpResponse;
                handler.sendEmptyMessage(1006);
            }
        });
        showLoading();
    }

    /**
     * Same pattern as loadMemberInfo, but the code goes out as orderNo and the reply is routed
     * through 1053.
     */
    private void scanCheck() {
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("token", UserManager.getInstance().getUser()
                .getToken());
        requestParams.addQueryStringParameter("orderNo", code);
        String url = "https://www.server.example/app/api/scancheck/scanCheck";
        HttpHelper.getInstance().post(url, requestParams, new HttpCallback() {
            public void onResponse(HttpResponse tmpHttpResponse) {
                response = tmpHttpResponse;
                handler.sendEmptyMessage(1053);
            }
        });
        showLoading();
    }

    /**
     * For both message codes, reply code 1 is success, 2 calls autoLogin, and any other value
     * shows the fail icon and failure texts. Any exception thrown while rendering, such as one
     * from null reply data, is caught and its message shown as a toast.
     */
    @Override
    protected void handleMessage(int rspCode) {
        try {
            dismissLoading();

            switch (rspCode) {
                case 1006:
                    if (response.getCode() == 1) {
                        Bundle bundle = new Bundle();
                        // On success the member number is passed to MyActivity; this result screen
                        // stays on the stack.
                        bundle.putSerializable("memberNo", code);
                        ActivityNavigator.getInstance().startActivity(MyActivity.class, bundle);
                    } else if (response.getCode() == 2) {
                        autoLogin(this);
                    } else {
                        resultImage.setImageResource(R.drawable.icon_fail);
                        resultImage.setVisibility(View.VISIBLE);
                        resultText.setText("获取用户信息失败！");
                        resultStringText.setText("扫描失败，不是有效的二维码");
                    }
                    break;
                case 1053:
                    if (response.getCode() == 1) {
                        resultImage.setImageResource(R.drawable.icon_success);
                        resultImage.setVisibility(View.VISIBLE);
                        resultText.setVisibility(View.VISIBLE);
                        resultText.setText("已成功验证！签到成功");
                        // The reply data's toString is quoted into the welcome line; if the data
                        // is null the exception goes to the catch below.
                        resultStringText.setText("欢迎参加\"" + response.getData().toString() + "\"");
                    } else if (response.getCode() == 2) {
                        autoLogin(this);
                    } else {
                        resultImage.setImageResource(R.drawable.icon_fail);
                        resultImage.setVisibility(View.VISIBLE);
                        resultText.setText("验证失败！");
                        resultStringText.setText("扫描失败，不是有效的二维码");
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            final AppContext ac = AppContext.getInstance();
            ac.showToast(e.getMessage());
        }
    }

    @Override
    protected void initTitle() {
        setTitleText("扫描验证");
        initBackButton();
    }

    @Override
    protected void initData() {
        code = this.getIntent().getStringExtra("result");
        type = this.getIntent().getStringExtra("type");
        backHomeButton.setText(Html.fromHtml("<u>返回首页</u>"));
        backSweepButton.setText(Html.fromHtml("<u>继续扫码</u>"));
        // Both extras must be present, because type is compared with equals directly.
        if(type.equals("member"))
            loadMemberInfo();
        else
            scanCheck();
    }

    /**
     * Back home finishes all three scan screens through ActivityStack. Back sweep first starts a
     * fresh SweepActivity with the same mode, then finishes the input and result screens; the old
     * SweepActivity already finished itself in handleDecode.
     */
    @OnClick({R.id.tv_back_home,R.id.tv_back_sweep})
    public void setOnclick(View v) {
        switch (v.getId()) {
            case R.id.tv_back_home:

                ActivityStack.getInstance().finishActivity(SweepActivity.class);
                ActivityStack.getInstance().finishActivity(SweepByInputActivity.class);
                ActivityStack.getInstance().finishActivity(SweepResultActivity.class);
                break;
            case R.id.tv_back_sweep:
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                ActivityNavigator.getInstance().startActivity(SweepActivity.class, bundle);
                ActivityStack.getInstance().finishActivity(SweepByInputActivity.class);
                ActivityStack.getInstance().finishActivity(SweepResultActivity.class);
                break;
        }
    }

}
