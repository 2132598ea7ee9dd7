/*
 * Shows the withdrawal success screen; its back button closes both this screen and the withdrawal
 * form through the activity stack, not just itself.
 */
package com.belriria.toplay.activity;

import android.view.View;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.utils.activity.ActivityStack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_withdrawals_success)
public class WithdrawalsSuccessActivity extends BaseActivity {
    @Override
    protected void handleMessage(int layoutResID) {

    }

    @Override
    protected void initViews() {
        initBackButton();
        setTitleText("提现成功");
    }

    @Override
    protected void initData() {

    }


    @OnClick({R.id.btn_back})
    public void selectOnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // The form is closed first and then this screen, so both are removed from the
                // stack.
                ActivityStack.getInstance().finishActivity(WithdrawalsActivity.class);
                ActivityStack.getInstance().finishActivity(WithdrawalsSuccessActivity.class);
                break;
        }
    }
}
