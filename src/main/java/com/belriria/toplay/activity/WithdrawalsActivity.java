/*
 * Collects a withdrawal amount, payee name and account plus a channel choice, then asks for a
 * six-digit pay password in a popup keypad and posts the request. The amount field's watcher
 * limits input to two decimals and blocks leading zeros. The submit button checks the amount
 * against the balance passed in the "balance" intent extra, then stores amount, account and name
 * in fields that the popup reads later. The popup's keypad writes digits into six boxes through a
 * shared index, and filling the sixth box sends the POST. Success opens
 * WithdrawalsSuccessActivity; failure shakes the boxes.
 */
package com.belriria.toplay.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.com.enums.WithdrawType;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.navigation.ActivityNavigator;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 申请提现
 */

@ContentView(R.layout.activity_withdrawals)
public class WithdrawalsActivity extends BaseActivity {

    // 支付宝对号
    @ViewInject(R.id.radiogroup_1)
    private ImageView zhifubaoCheck;
    // 微信对号
    @ViewInject(R.id.radiogroup_2)
    private ImageView weixinCheck;
    // 提现金额
    @ViewInject(R.id.et_money)
    private EditText moneyEdit;
    // 提现姓名
    @ViewInject(R.id.et_name)
    private EditText nameEdit;
    // 提现账号
    @ViewInject(R.id.et_account)
    private EditText accountEdit;
    // 可提现余额
    @ViewInject(R.id.tv_balance)
    private TextView balanceText;

    private Context context = this;

    /**
     * Set only in the submit branch after validation, before the popup is created; the popup
     * multiplies it by 100 when it builds the request.
     */
    private BigDecimal amount;

    /**
     * Changed by taps on rl_1 and rl_2; its toString() is sent as the withdrawType parameter.
     */
    private WithdrawType withdrawType = WithdrawType.zhifubao;

    private String account = "";

    private String name ="";

    @Override
    protected void handleMessage(int layoutResID) {

    }

    @Override
    protected void initViews() {
        initBackButton();
        setTitleText("提现");
    }

    @Override
    protected void initData() {
        // The balance is shown exactly as passed in and is parsed again as a double at submit, so
        // it must be numeric text.
        balanceText.setText(getIntent().getStringExtra("balance"));


        moneyEdit.addTextChangedListener(new TextWatcher() {

            // 输入框文本发生变化之前调用
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            // 输入框文本发生变化
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Allows at most two digits after the point: "1.234" has the point at index 1 and
                // three digits after it, so it is cut to "1.23" and the cursor moves to the end.
                if (arg0.toString().contains(".")) {
                    if (arg0.length() - 1 - arg0.toString().indexOf(".") > 2) {
                        arg0 = arg0.toString().subSequence(0,
                                arg0.toString().indexOf(".") + 3);
                        // setText runs this watcher again with the shortened text, which then
                        // passes the check.
                        moneyEdit.setText(arg0);
                        moneyEdit.setSelection(arg0.length());
                    }
                }
                // A lone "." becomes "0." and the cursor is placed after the point.
                if (arg0.toString().trim().substring(0).equals(".")) {
                    arg0 = "0" + arg0;
                    moneyEdit.setText(arg0);
                    moneyEdit.setSelection(2);
                }

                // A leading zero may only be followed by a point: "05" is cut back to "0", while
                // "0.5" stays.
                if (arg0.toString().startsWith("0")
                        && arg0.toString().trim().length() > 1) {
                    if (!arg0.toString().substring(1, 2).equals(".")) {
                        moneyEdit.setText(arg0.subSequence(0, 1));
                        moneyEdit.setSelection(1);
                        return;
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
    }

    /**
     * 选择提现方式，提交提现申请
     */
    @OnClick({R.id.rl_1, R.id.rl_2, R.id.btn_withdrawals})
    public void selectOnClick(View view) {
        switch (view.getId()) {
            case R.id.rl_1:
                withdrawType = WithdrawType.zhifubao;
                zhifubaoCheck.setImageResource(R.drawable.icon_check2_on);
                weixinCheck.setImageResource(R.drawable.icon_check2);
                break;
            case R.id.rl_2:
                withdrawType = WithdrawType.weixin;
                zhifubaoCheck.setImageResource(R.drawable.icon_check2);
                weixinCheck.setImageResource(R.drawable.icon_check2_on);
                break;
            case R.id.btn_withdrawals:
                hideSoftInput();
                String strMoney = moneyEdit.getText().toString().trim();
                // Empty input skips this comparison and is rejected below as a zero amount;
                // non-numeric text in either field makes parseDouble throw.
                if (!strMoney.equals("") && Double.parseDouble(strMoney) > Double.parseDouble(balanceText.getText().toString())) {
                    AppContext.getInstance().showToast("输入数额不能大于可提现金额");
                    return;
                }
                // Empty input becomes "0" so BigDecimal can be built; the check below then rejects
                // it.
                amount = new BigDecimal(strMoney.equals("") ? "0" : strMoney);
                account = accountEdit.getText().toString();
                name = nameEdit.getText().toString();
                // compareTo returns 1 only when amount is greater than zero, so zero is rejected
                // with the empty-amount message.
                if (amount.compareTo(new BigDecimal(0)) != 1) {
                    AppContext.getInstance().showToast("提现金额不能为空");
                    return;
                }
                if (name.equals("")) {
                    AppContext.getInstance().showToast("姓名不能为空");
                    return;
                }
                if (account.equals("")) {
                    AppContext.getInstance().showToast("提现帐号不能为空");
                    return;
                }


                // The popup shows itself from its constructor, anchored at the bottom with
                // balanceText as parent; no reference to it is kept.
                new PayPasswordPopup(context, balanceText);


                break;
        }
    }


    /**
     * 支付密码弹出框
     */
    public class PayPasswordPopup extends PopupWindow {
        /**
         * The six digit boxes in entry order; the submit watcher reads them in this order to build
         * the password.
         */
        TextView[] pins;
        ArrayList<Map<String, String>> keys;
        GridView keyboard;



        /**
         * Rebuilt from the six boxes each time the sixth box is filled.
         */
        String password; // 密码
        /**
         * Index of the last filled box: -1 when none are filled, 5 when all six are; the digit and
         * backspace handlers both move it.
         */
        int index = -1; // 文本框位置

        /**
         * 网格键盘适配器
         */
        BaseAdapter keyAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return keys.size();
            }

            @Override
            public Object getItem(int i) {
                return keys.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                KeyViewHolder holder;

                if (view == null) {
                    view = View.inflate(context, R.layout.item_gride, null);
                    holder = new KeyViewHolder();
                    holder.keyText = (TextView) view.findViewById(R.id.btn_keys);
                    holder.deleteIcon = (ImageView) view.findViewById(R.id.btn_del);
                    holder.background = (RelativeLayout) view.findViewById(R.id.ll_bg);

                    view.setTag(holder);
                } else {
                    holder = (KeyViewHolder) view.getTag();
                }

                holder.keyText.setText(keys.get(i).get("name"));

                // Position 11 is the backspace cell and shows the delete icon. Position 9 is the
                // blank cell and keeps its plain background. All other cells get the pressed-state
                // selector.
                if (i == 11) {
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                } else if (i != 9) {
                    holder.background.setBackgroundResource(R.drawable.selector_gride);
                }
                return view;
            }

        };

        public PayPasswordPopup(Context context, View parent) {
            final View view = View.inflate(context, R.layout.view_check_pay_pwd, null);
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));

            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A background drawable is set together with focusable and outside-touchable so that a
            // touch outside the popup can close it.
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            this.update();

            final TextView tvPass1 = (TextView) view.findViewById(R.id.tv_pass1);
            final TextView tvPass2 = (TextView) view.findViewById(R.id.tv_pass2);
            final TextView tvPass3 = (TextView) view.findViewById(R.id.tv_pass3);
            final TextView tvPass4 = (TextView) view.findViewById(R.id.tv_pass4);
            final TextView tvPass5 = (TextView) view.findViewById(R.id.tv_pass5);
            final TextView tvPass6 = (TextView) view.findViewById(R.id.tv_pass6);
            keyboard = (GridView) view.findViewById(R.id.gv_keybord);

            keys = new ArrayList<>();
            pins = new TextView[6];
            pins[0] = tvPass1;
            pins[1] = tvPass2;
            pins[2] = tvPass3;
            pins[3] = tvPass4;
            pins[4] = tvPass5;
            pins[5] = tvPass6;

            // Must run after keyboard and pins are assigned, because it attaches the adapter and
            // click listener that use them.
            fillKeyboard();

            ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
            TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            // Shows the raw text of the amount field, not the parsed BigDecimal.
            tvPrice.setText("￥" + moneyEdit.getText().toString());


            // 输入满六位后提交提现申请
            pins[5].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Runs when the sixth box receives its digit; backspace leaves length 0, so
                    // clearing the box sends nothing.
                    if (editable.toString().length() == 1) {
                        password = "";
                        for (int i = 0; i < 6; i++) {
                            password += pins[i].getText().toString().trim();
                        }

                        RequestParams params = new RequestParams();
                        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
                        params.addQueryStringParameter("applyPwd", password);
                        // Sent in hundredths with zero decimals stripped: 12.34 becomes 1234.00
                        // and then "1234", 12.5 becomes 1250.0 and then "1250", and 12 becomes
                        // "1200".
                        params.addQueryStringParameter("applyMoney", amount.multiply(new BigDecimal(100)).toString().replace(".00", "").replace(".0", ""));
                        params.addQueryStringParameter("withdrawType", withdrawType.toString());
                        params.addQueryStringParameter("withdrawAccount", account);
                        params.addQueryStringParameter("withdrawName", name);

                        HttpHelper.getInstance().post("https://www.service.example/app/api/account/withdrawApply", params, new HttpCallback() {
                            @Override
                            public void onResponse(HttpResponse response) {
                                try {
                                    dismissLoading();
                                    // Code 1 means the request was accepted. Any other code shakes
                                    // all six boxes and shows the server message, leaving the
                                    // entered digits in place.
                                    if (response.getCode() == 1) {
                                        PayPasswordPopup.this.dismiss();
                                        ActivityNavigator.getInstance().startActivity(WithdrawalsSuccessActivity.class);
                                    } else {
                                        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                                        tvPass1.startAnimation(shake);
                                        tvPass2.startAnimation(shake);
                                        tvPass3.startAnimation(shake);
                                        tvPass4.startAnimation(shake);
                                        tvPass5.startAnimation(shake);
                                        tvPass6.startAnimation(shake);
                                        AppContext.getInstance().showToast(response.getMessage());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppContext.getInstance().showToast(e.getMessage());
                                }
                            }
                        });

                        // Called after the post is issued; the response handler calls
                        // dismissLoading before anything else.
                        showLoading();
                    }
                }
            });
        }

        public final class KeyViewHolder {
            public TextView keyText;
            public ImageView deleteIcon;
            private RelativeLayout background;
        }

        /**
         * 填冲键盘
         */
        private void fillKeyboard() {
            // Builds twelve cells for the grid: positions 0–8 hold 1–9, position 9 is blank,
            // position 10 holds 0, and position 11 is blank and acts as backspace.
            for (int i = 1; i < 13; i++) {
                Map<String, String> map = new HashMap<>();
                if (i < 10) {
                    map.put("name", String.valueOf(i));
                } else if (i == 10) {
                    map.put("name", "");
                } else if (i == 11) {
                    map.put("name", String.valueOf(0));
                } else if (i == 12) {
                    map.put("name", "");
                }
                keys.add(map);
            }

            keyboard.setAdapter(keyAdapter);
            keyboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Digit cells are positions 0–8 and 10. With index -1, tapping "7"
                    // pre-increments index to 0 and writes pins[0]; once index reaches 5, further
                    // digits are ignored.
                    if (position < 11 && position != 9) { // 点击0~9按钮
                        if (index >= -1 && index < 5) { // 判断输入位置————要小心数组越界
                            pins[++index].setText(keys.get(position).get("name"));
                        }
                    } else {
                        // Clears the box at index and then steps back, so from index 2 it clears
                        // pins[2] and leaves index at 1; at -1 there is nothing to clear.
                        if (position == 11) { // 点击退格键
                            if (index - 1 >= -1) { // 判断是否删除完毕————要小心数组越界
                                pins[index--].setText("");
                            }
                        }
                    }
                }
            });
        }


    }
}
