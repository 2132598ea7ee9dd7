/*
 * Collects a six-digit pay password twice on an on-screen keypad and sends it to the server when
 * both entries match. initKeyboard fills keyItems for a 12-cell GridView, and each digit tap
 * writes into passwordBoxes while inputIndex tracks the last filled box. A watcher on the sixth
 * box drives the two steps held in inputStep: the first full entry is saved and the boxes are
 * cleared, then the second entry is compared and either reset on mismatch or passed to
 * submitPassword. The server reply is handled in handleMessage under code 1039.
 */
package com.belriria.toplay.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置支付密码
 */
@ContentView(R.layout.activity_set_pay_password)
public class SetPayPasswordActivity extends BaseActivity {

    /**
     * Used to inflate the key cells and to load the shake animation.
     */
    private Context context = SetPayPasswordActivity.this;

    @ViewInject(R.id.tv_notice)
    public TextView noticeText;

    @ViewInject(R.id.tv_pass1)
    public TextView pass1Text;

    @ViewInject(R.id.tv_pass2)
    public TextView pass2Text;

    @ViewInject(R.id.tv_pass3)
    public TextView pass3Text;

    @ViewInject(R.id.tv_pass4)
    public TextView pass4Text;

    @ViewInject(R.id.tv_pass5)
    public TextView pass5Text;

    @ViewInject(R.id.tv_pass6)
    public TextView pass6Text;

    @ViewInject(R.id.gv_keybord)
    public GridView keyboardGrid;

    /**
     * The first complete entry, compared with confirmPassword in the second step.
     */
    private String firstPassword;

    private String confirmPassword;

    private TextView[] passwordBoxes;

    /**
     * One map per grid cell, holding the key label under "name"; the list index equals the grid
     * position.
     */
    List<Map<String, String>> keyItems = new ArrayList<>();

    //当前输入框的位置
    private int inputIndex = -1;

    //确认步骤
    private int inputStep = 0;

    private void submitPassword(String password) {
        RequestParams params = new RequestParams();
        // Sends the current user's token and the new password as query parameters.
        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
        params.addQueryStringParameter("newPwd", password);
        HttpHelper.getInstance().post("https://www.app.example/service/api/account/updateApplyPwd", params, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse result) {
                // The reply is kept in response, and the 1039 case in handleMessage reads it.
                response = result;
                handler.sendEmptyMessage(1039);
            }
        });
        showLoading();
    }

    private void clearPasswordBoxes(){
        // Clearing box 5 fires its watcher with empty text, which the length check in initData
        // ignores.
        passwordBoxes[0].setText("");
        passwordBoxes[1].setText("");
        passwordBoxes[2].setText("");
        passwordBoxes[3].setText("");
        passwordBoxes[4].setText("");
        passwordBoxes[5].setText("");
        // Reset to -1 so the next digit lands in box 0.
        inputIndex = -1;
    }

    private void initKeyboard(){
        // i runs from 1 to 12, giving positions 0 to 11. Positions 0–8 hold the digits 1–9,
        // position 9 is blank, position 10 holds 0, and position 11 is the blank back key.
        for (int i = 1; i < 13; i++) {
            Map<String, String> map = new HashMap<String, String>();
            // 数字
            if (i < 10) {
                map.put("name", String.valueOf(i));
            } else if (i == 10) {
                map.put("name", "");
                // 0
            } else if (i == 11) {
                map.put("name", String.valueOf(0));
            } else if (i == 12) {
                map.put("name", "");
            }
            keyItems.add(map);
        }
        keyboardGrid.setAdapter(keyAdapter);
        keyboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Digit keys are positions 0–8 and 10; the blank cell at position 9 does nothing.
                if (position < 11 && position != 9) { //点击0~9按钮
                    // inputIndex is kept at 5 or lower after the increment, so a seventh tap does
                    // nothing. For example, at 5 the condition fails and the tap is dropped.
                    if(inputIndex>=-1&&inputIndex<5){
                        inputIndex +=1;
                        passwordBoxes[inputIndex].setText(keyItems.get(position).get("name"));
                    }
                } else {
                    if (position == 11) { //点击退格键
                        // The same as inputIndex >= 0; at -1 there is no box to erase.
                        if(inputIndex-1>=-1) {
                            passwordBoxes[inputIndex].setText("");
                            inputIndex -=1;
                        }
                    }
                }
            }
        });
    }

    // 适配器
    BaseAdapter keyAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return keyItems.size();
        }
        @Override
        public Object getItem(int position) {
            return keyItems.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            KeyViewHolder holder = null;
            if (convertView == null) {
                // 获得ViewHolder对象
                convertView = View.inflate(context, R.layout.item_gride, null);
                holder = new KeyViewHolder();
                holder.keyText = (TextView) convertView.findViewById(R.id.btn_keys);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.btn_del);
                holder.keyBackground = (RelativeLayout) convertView.findViewById(R.id.ll_bg);
                // 保存ViewHolder
                convertView.setTag(holder);
            } else {
                // 取出ViewHolder
                holder = (KeyViewHolder) convertView.getTag();
            }
            holder.keyText.setText(keyItems.get(position).get("name"));
            // Position 9 gets no pressed background and position 11 shows the delete icon; every
            // other cell gets the selector background.
            if (position == 9) {
            } else if (position == 11) {
                holder.deleteIcon.setVisibility(ImageView.VISIBLE);
            } else {
                holder.keyBackground.setBackgroundResource(R.drawable.selector_gride);
            }
            return convertView;
        }

    };

    @Override
    protected void handleMessage(int what) {
        try {
            // The loading state is dismissed for every message before it is dispatched.
            dismissLoading();
            switch (what) {
                case 1039:
                    // Code 1 shows a success toast, opens UpdatePasswordSuccessActivity with the
                    // same title, and finishes both UpdatePayPasswordActivity and this screen.
                    // Code 2 calls autoLogin, and any other code shows the server message.
                    if (response.getCode() == 1) {
                        AppContext.getInstance().showToast(getIntent().getStringExtra("title") + "成功");
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("title", getIntent().getStringExtra("title"));
                        ActivityNavigator.getInstance().startActivity(UpdatePasswordSuccessActivity.class, bundle2);
                        ActivityStack.getInstance().finishActivity(UpdatePayPasswordActivity.class);
                        ActivityStack.getInstance().finishActivity(SetPayPasswordActivity.class);
                    } else if (response.getCode() == 2) {
                        autoLogin(this);
                    } else {
                        AppContext.getInstance().showToast((response.getMessage()));
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppContext.getInstance().showToast( e.getMessage());
        }
    }

    @Override
    protected void initViews() {
        initBackButton();
        // The title extra also prefixes the success toast and is passed on to the success screen.
        setTitleText(getIntent().getStringExtra("title"));
    }

    @Override
    protected void initData() {
        // The array order sets the typing order: inputIndex 0 maps to pass1Text and 5 to
        // pass6Text.
        passwordBoxes = new TextView[6];
        passwordBoxes[0] = pass1Text;
        passwordBoxes[1] = pass2Text;
        passwordBoxes[2] = pass3Text;
        passwordBoxes[3] = pass4Text;
        passwordBoxes[4] = pass5Text;
        passwordBoxes[5] = pass6Text;

        initKeyboard();

        // Only the sixth box is watched, since it gets text only after all six digits are in.
        passwordBoxes[5].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The length-1 check skips the empty-text change caused by clearPasswordBoxes.
                if(s.toString().length()==1){
                    if(inputStep==0){
                       firstPassword = "";
                        for(int i=0;i<6;i++){
                            firstPassword +=passwordBoxes[i].getText().toString().trim();
                        }
                        clearPasswordBoxes();
                        noticeText.setText("请再次输入以确认");
                        inputStep+=1;
                    }else{
                        confirmPassword = "";
                        for(int i=0;i<6;i++){
                            confirmPassword +=passwordBoxes[i].getText().toString().trim();
                        }
                        // On a mismatch, all six boxes shake, the boxes are cleared, and the flow
                        // goes back to step 0 with the first prompt.
                        if(!firstPassword.equals(confirmPassword)) {
                            Animation shakeAnimation =  AnimationUtils.loadAnimation(context, R.anim.shake);
                            pass1Text.startAnimation(shakeAnimation);
                            pass2Text.startAnimation(shakeAnimation);
                            pass3Text.startAnimation(shakeAnimation);
                            pass4Text.startAnimation(shakeAnimation);
                            pass5Text.startAnimation(shakeAnimation);
                            pass6Text.startAnimation(shakeAnimation);
                            clearPasswordBoxes();
                            AppContext.getInstance().showToast("两次密码不一致");
                            noticeText.setText("请设置支付密码");
                            inputStep = 0;
                        }else{
                            submitPassword(firstPassword);
                        }
                    }
                }
            }
        });
    }

    /**
     * Holds the views of one key cell for reuse by keyAdapter.
     */
    public final class KeyViewHolder {
        public TextView keyText;
        public ImageView deleteIcon;
        private RelativeLayout keyBackground;
    }
}
