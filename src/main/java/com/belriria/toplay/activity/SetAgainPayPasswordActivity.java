/*
 * Sets a new payment password using a custom numeric keypad that fills six single-digit boxes.
 * inputIndex tracks the last filled box and a TextWatcher on the sixth box drives the flow: the
 * first full entry is saved and the boxes are cleared for confirmation, and the second full entry
 * is compared with it. A mismatch shakes the boxes and starts over, while a match posts the
 * password with the user token and the validateCode the previous screen passed in. On success,
 * message 1042 opens the success screen and closes both the retrieve-password screen and this one.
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
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.toast.AppContext;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
* @ClassName: SetAgainPayPasswordActivity 
* @Description: 重设支付密码
 */
@ContentView(R.layout.activity_set_pay_password)
public class SetAgainPayPasswordActivity extends BaseActivity {
	@ViewInject(R.id.gv_keybord)
	public GridView keyboardGrid;
	@ViewInject(R.id.tv_pass1)
	public TextView passBox1;
	@ViewInject(R.id.tv_pass2)
	public TextView passBox2;
	@ViewInject(R.id.tv_pass3)
	public TextView passBox3;
	@ViewInject(R.id.tv_pass4)
	public TextView passBox4;
	@ViewInject(R.id.tv_pass5)
	public TextView passBox5;
	@ViewInject(R.id.tv_pass6)
	public TextView passBox6;
	/**
	 * Built in initData from the six injected views in order, so index 0 to 5 matches the order of
	 * entry.
	 */
	private TextView[] passBoxes;

	@ViewInject(R.id.tv_notice)
	public TextView noticeView;
	private Context context = this;
	private String firstPassword; // 第一次输入的密码
	private String secondPassword; // 第二次输入的密码
	/**
	 * Taken from the "validateCode" intent extra and sent unchanged with the reset request.
	 */
	private String validateCode;
	/**
	 * Twelve keypad cells, each a map with a "name" entry for its label; initKeyboard fills it and
	 * keyAdapter reads it.
	 */
	List<Map<String, String>> keyItems = new ArrayList<Map<String, String>>();

	/**
	 * Index of the last filled box, from -1 (none filled) to 5 (all six filled); the next digit
	 * goes to inputIndex + 1.
	 */
	private int inputIndex = -1;
	/**
	 * 0 while the first password is being entered and 1 during confirmation; it goes back to 0 on
	 * a mismatch.
	 */
	private int confirmStep = 0; // 确认密码的输入次数
	
	/**
	 * 重置支付密码
	 */
	private void resetPassword(String newPassword) {
		// Sends token, validateCode and newPwd as query parameters, and passes the result to
		// handleMessage through the response field and message 1042.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("validateCode", validateCode);
		params.addQueryStringParameter("newPwd", newPassword);
		HttpHelper.getInstance().post("https://www.service-host.example/woyaowan/api/account/resetPwd", params, new HttpCallback() {
					@Override
					public void onResponse(HttpResponse result) {
						response = result;
						handler.sendEmptyMessage(1042);
					}
				});
		showLoading();
	}

	/**
	 * Clears every box and sets inputIndex back to -1 so the next digit lands in the first box;
	 * clearing the sixth box calls its watcher with empty text, which the length check ignores.
	 */
	private void clearInput() {
		passBoxes[0].setText("");
		passBoxes[1].setText("");
		passBoxes[2].setText("");
		passBoxes[3].setText("");
		passBoxes[4].setText("");
		passBoxes[5].setText("");
		inputIndex = -1;
	}

	/**
	 * 
	* @ClassName: KeyViewHolder 
	* @Description: 键盘视图对象
	 */
	public final class KeyViewHolder {
		public TextView keyText;
		public ImageView deleteIcon;
		private RelativeLayout keyBackground;
	}

	/**
	 * 
	* @ClassName: keyAdapter 
	* @Description: 键盘适配器
	 */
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
				convertView = View.inflate(context, R.layout.item_gride, null);

				holder = new KeyViewHolder();
				holder.keyText = (TextView) convertView.findViewById(R.id.btn_keys);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.btn_del);
				holder.keyBackground = (RelativeLayout) convertView.findViewById(R.id.ll_bg);

				convertView.setTag(holder);
			} else {
				holder = (KeyViewHolder) convertView.getTag();
			}

			holder.keyText.setText(keyItems.get(position).get("name"));
			// Position 9 is the blank bottom-left cell and gets no pressed-state background;
			// position 11 is the delete key and shows the delete icon.
			if (position != 9 && position != 11) {
				holder.keyBackground.setBackgroundResource(R.drawable.selector_gride);
			} else if (position == 11) {
				holder.deleteIcon.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	};

	/**
	* @Title: initKeyboard 
	* @Description: 初始化数字键盘
	 */
	private void initKeyboard() {
		// i runs from 1 to 12 for positions 0 to 11: positions 0 to 8 show "1" to "9", position 9
		// is blank, position 10 is "0" and position 11 is the blank-labelled delete key.
		for (int i = 1; i < 13; i++) {
			Map<String, String> item = new HashMap<String, String>();
			if (i < 10) {
				item.put("name", String.valueOf(i));
			} else if (i == 10) {
				item.put("name", "");
			} else if (i == 11) {
				item.put("name", String.valueOf(0));
			} else if (i == 12) {
				item.put("name", "");
			}
			keyItems.add(item);
		}
		keyboardGrid.setAdapter(keyAdapter);
		keyboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 10 is the "0" key, so any position below 11 other than 9 is a digit.
				if (position < 11 && position != 9) { // 点击0~9按钮
					// The index is raised before writing, so with inputIndex at 4 the digit goes
					// into the sixth box; with inputIndex at 5 the input is full and further
					// digits are ignored.
					if (inputIndex >= -1 && inputIndex < 5) {
						passBoxes[++inputIndex].setText(keyItems.get(position).get("name"));
					}
				} else { // 点击删除按键
					if (position == 11) {
						// 点击退格键
						if (inputIndex - 1 >= -1) {
							passBoxes[inputIndex--].setText("");
						}
					}
				}
			}
		});
	}

	@Override
	protected void handleMessage(int what) {
		try {
			dismissLoading();
			switch (what) {
			// 1042 is the message resetPassword sends when the request completes.
			case 1042:
				if (response.getCode() == 1) { // 操作成功
					AppContext.getInstance().showToast("重设支付密码成功");
					Bundle b = new Bundle();
					b.putString("title", "重设支付密码");
					ActivityNavigator.getInstance().startActivity(UpdatePasswordSuccessActivity.class,b);
					// Closes the earlier retrieve-password screen as well as this one, so going
					// back from the success screen does not return to either.
					ActivityStack.getInstance().finishActivity(RetrievePayPasswordActivity.class);// 关闭相关页面
					ActivityStack.getInstance().finishActivity(SetAgainPayPasswordActivity.class);
				} else if (response.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}

	@Override
	protected void initViews() {
		initBackButton();
		setTitleText("重设支付密码");
	}

	@Override
	protected void initData() {
		validateCode = getIntent().getStringExtra("validateCode");
		passBoxes = new TextView[6];
		passBoxes[0] = passBox1;
		passBoxes[1] = passBox2;
		passBoxes[2] = passBox3;
		passBoxes[3] = passBox4;
		passBoxes[4] = passBox5;
		passBoxes[5] = passBox6;

		initKeyboard();
		// Only the sixth box is watched, because filling it means a full six-digit entry.
		passBoxes[5].addTextChangedListener(new TextWatcher() { // passBox6 监测输入状态

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

						// A length of 1 means a digit was just entered; an empty box, from
						// clearInput or the delete key, does nothing.
						if (s.toString().length() == 1) {
							if (confirmStep == 0) {
								// 第一次输入
								firstPassword = "";
								for (int i = 0; i < 6; i++) {
									firstPassword += passBoxes[i].getText().toString().trim();
								}
								clearInput();
								noticeView.setText("请再次输入以确认");
								// Moves to the confirmation step, so the next full entry is
								// compared with firstPassword.
								confirmStep++;
							} else {
								// 第二次输入
								secondPassword = "";
								for (int i = 0; i < 6; i++) {
									secondPassword += passBoxes[i].getText().toString().trim();
								}
								// On a mismatch every box shakes and is cleared, and the prompt
								// and step go back to the first entry, so both entries have to be
								// typed again.
								if (!firstPassword.equals(secondPassword)) {
									Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake); // 抖动动画
									passBox1.startAnimation(shake);
									passBox2.startAnimation(shake); 
									passBox3.startAnimation(shake); 
									passBox4.startAnimation(shake);
									passBox5.startAnimation(shake);
									passBox6.startAnimation(shake); 
									clearInput();
									AppContext.getInstance().showToast("两次密码不一致");
									noticeView.setText("请设置支付密码");
									confirmStep = 0;
								} else {
									// Both entries match, so the first is sent; the boxes keep
									// their digits and the step stays at 1 while the request is
									// pending.
									resetPassword(firstPassword);
								}
							}
						}
					}

				});
	}
}
