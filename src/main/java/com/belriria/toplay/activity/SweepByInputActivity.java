/*
 * Lets the user type a code by hand instead of scanning, and hands it to SweepResultActivity. The
 * mode is always "manage", so the result screen runs the scan check rather than the member lookup.
 * The layout, the field and the click handler are bound through xUtils annotations.
 */
package com.belriria.toplay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.toast.AppContext;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_sweep_input)
public class SweepByInputActivity extends BaseActivity {

    @ViewInject(R.id.et_code)
    private EditText codeEditText;
    private String inputCode;


    /**
     * Hides the keyboard and rejects only an empty string; whitespace is sent as typed. This
     * screen stays open, and SweepResultActivity's links later finish it through ActivityStack.
     */
    @OnClick(R.id.btn_check)
    public void selectOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check:
                hideSoftInput();
                inputCode = codeEditText.getText().toString();
                if(inputCode.isEmpty())
                    AppContext.getInstance().showToast("请输入验证码");
                else {
                    Bundle bundle = new Bundle();
                    bundle.putString("result", inputCode);
                    bundle.putString("type", "manage");
                    ActivityNavigator.getInstance().startActivity(SweepResultActivity.class, bundle);
                }
                break;
        }
    }

    @Override
    protected void initTitle() {
        initBackButton();
        setTitleText("输码验证");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void handleMessage(int rspCode) {

    }
}
