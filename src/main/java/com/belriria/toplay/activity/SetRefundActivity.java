/*
 * Lets the user pick one of three refund rules and, for the two time-based rules, a number of
 * days, then returns the choice to the caller. initData reads the current rule and days from the
 * Intent, checks the matching option and fills that option's day field. Tapping an option row
 * moves the checked icon and updates refundType. Submitting checks the day field of the chosen
 * rule and returns refundType and refundDays under result code 200.
 */
package com.belriria.toplay.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.com.enums.RefundType;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.toast.AppContext;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 设置退款
 */
@ContentView(R.layout.activity_set_refund)
public class SetRefundActivity extends BaseActivity {

    @ViewInject(R.id.radiogroup_1)
    private ImageView option1Icon;

    @ViewInject(R.id.radiogroup_2)
    private ImageView option2Icon;

    @ViewInject(R.id.radiogroup_3)
    private ImageView option3Icon;

    /**
     * Day count for the before-start rule; dayInput2 holds the count for the before-end rule.
     */
    @ViewInject(R.id.et_num)
    private EditText dayInput;

    @ViewInject(R.id.et_num2)
    private EditText dayInput2;

    private String refundType = RefundType.refundbeforegameend.toString();

    /**
     * Default of 3 days, kept when the Intent extra is empty.
     */
    private Integer refundDays = 3;

    @Override
    protected void handleMessage(int what) {

    }

    @Override
    protected void initViews() {
        initBackButton();
        setTitleText("退款设置");
    }


    @Override
    protected void initData() {
        refundType = getIntent().getStringExtra("refundType").isEmpty()?refundType:getIntent().getStringExtra("refundType");
        // A non-empty extra is parsed as an integer, for example "5" becomes 5.
        refundDays = getIntent().getStringExtra("refundDays").isEmpty()?refundDays:Integer.parseInt(getIntent().getStringExtra("refundDays"));
        if(refundType.equals(RefundType.refundbeforegamestart.toString())) {
            option1Icon.setImageResource(R.drawable.icon_check_on);
            option2Icon.setImageResource(R.drawable.icon_check);
            option3Icon.setImageResource(R.drawable.icon_check);
            // Only the selected rule's day field is filled; the other keeps its layout content.
            dayInput.setText(refundDays+"");
        }else if(refundType.equals(RefundType.refundbeforegameend.toString())){
            option1Icon.setImageResource(R.drawable.icon_check);
            option2Icon.setImageResource(R.drawable.icon_check_on);
            option3Icon.setImageResource(R.drawable.icon_check);
            dayInput2.setText(refundDays+"");
        }else{
            option1Icon.setImageResource(R.drawable.icon_check);
            option2Icon.setImageResource(R.drawable.icon_check);
            option3Icon.setImageResource(R.drawable.icon_check_on);
        }
    }

    @OnClick({R.id.ll_1, R.id.ll_2, R.id.ll_3,R.id.btn_submit})
    public void selectOnClick(View view) {
        switch (view.getId()) {
            case R.id.ll_1:
                // Each option row turns its own icon on and the other two off, keeping refundType
                // in step with the checked icon.
                option1Icon.setImageResource(R.drawable.icon_check_on);
                option2Icon.setImageResource(R.drawable.icon_check);
                option3Icon.setImageResource(R.drawable.icon_check);
                refundType = RefundType.refundbeforegamestart.toString();
                break;
            case R.id.ll_2:
                option1Icon.setImageResource(R.drawable.icon_check);
                option2Icon.setImageResource(R.drawable.icon_check_on);
                option3Icon.setImageResource(R.drawable.icon_check);
                refundType = RefundType.refundbeforegameend.toString();
                break;
            case R.id.ll_3:
                option1Icon.setImageResource(R.drawable.icon_check);
                option2Icon.setImageResource(R.drawable.icon_check);
                option3Icon.setImageResource(R.drawable.icon_check_on);
                refundType = RefundType.norefund.toString();
                break;
            case R.id.btn_submit:
                // A break inside these checks leaves the switch before any result is set, so the
                // screen stays open after the toast.
                if(refundType.equals(RefundType.refundbeforegamestart.toString())) {
                    if(dayInput.getText().toString().isEmpty()){
                        AppContext.getInstance().showToast("请输入天数");
                        break;
                    }else{
                        refundDays = Integer.parseInt(dayInput.getText().toString());
                        // A parsed count below zero, such as "-1", is rejected with a toast.
                        if(refundDays < 0){
                            AppContext.getInstance().showToast("天数不能小于0");
                            break;
                        }
                    }
                }else if(refundType.equals(RefundType.refundbeforegameend.toString())){
                    if(dayInput2.getText().toString().isEmpty()){
                        AppContext.getInstance().showToast("请输入天数");
                        break;
                    }else{
                        refundDays = Integer.parseInt(dayInput2.getText().toString());
                        if(refundDays < 0){
                            AppContext.getInstance().showToast("天数不能小于0");
                            break;
                        }
                    }
                }else{
                    // The no-refund rule always returns 0 days.
                    refundDays = 0;
                }
                Intent data = new Intent();
                data.putExtra("refundType",refundType);
                // Days are sent as text because SetJoinCostActivity reads them with
                // getStringExtra; result code 200 is the code its onActivityResult checks.
                data.putExtra("refundDays",""+refundDays);
                setResult(200,data);
                ActivityStack.getInstance().finishActivity(SetRefundActivity.class);
                break;
            default:
                break;
        }
    }
}
