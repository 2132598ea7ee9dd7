/*
 * Confirms that a password action succeeded. The "title" intent extra serves both as the header
 * title and inside the confirmation sentence. The underlined link closes this screen together with
 * the pay-password and wallet screens through ActivityStack, returning to whatever lies beneath
 * them.
 */
package com.belriria.toplay.activity;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.utils.activity.ActivityStack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_update_password_success)
public class UpdatePasswordSuccessActivity extends BaseActivity {

    @ViewInject(R.id.tv_activity)
    private TextView activityLink;

    @ViewInject(R.id.tv_content)
    private TextView contentText;

    @Override
    protected void initTitle() {
        initBackButton();
        setTitleText(this.getIntent().getStringExtra("title"));
    }

    @Override
    protected void initData() {
        activityLink.setText(Html.fromHtml("<u>点击这里需找精彩活动！</u>"));
        // The same title extra used for the header is embedded in the sentence, so one
        // caller-supplied phrase names the action in both places.
        contentText.setText("已经成功" +
                this.getIntent().getStringExtra("title")
                + "，请好好保管！");
    }

    /**
     * Finishes this screen first, then each pay-password screen and the wallet screen by class, so
     * the user lands below the whole chain.
     */
    @OnClick(R.id.tv_activity)
    public void selectOnClick(View v) {
        switch (v.getId()) {
            case R.id.tv_activity:
                ActivityStack.getInstance().finishActivity(
                        UpdatePasswordSuccessActivity.class);
                ActivityStack.getInstance().finishActivity(UpdatePayPasswordActivity.class);
                ActivityStack.getInstance().finishActivity(MyWalletActivity.class);
                ActivityStack.getInstance().finishActivity(SetPayPasswordActivity.class);
                ActivityStack.getInstance().finishActivity(RetrievePayPasswordActivity.class);
                ActivityStack.getInstance().finishActivity(MyPayManageActivity.class);
                break;
        }
    }

    @Override
    protected void handleMessage(int rspCode) {

    }
}
