/*
 * Lets the user type the current six-digit pay password on an on-screen number pad and checks it
 * with the server before moving on to set a new one. initKeyboard builds twelve key entries, and
 * both the grid adapter and the click listener read them. Each digit tap fills the next of six
 * boxes, and currentIndex tracks which box is next. When the sixth box receives a digit, its text
 * watcher joins all six boxes and calls checkOldPassword, whose callback stores the reply and
 * posts message 1040. handleMessage then opens SetPayPasswordActivity on a match, or shakes the
 * boxes and shows a toast otherwise.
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
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.navigation.ActivityNavigator;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改支付密码页面
 *
 */
@ContentView(R.layout.activity_update_pay_password)
public class UpdatePayPasswordActivity extends BaseActivity {

	@ViewInject(R.id.tv_pass1)
	public TextView pass1;
	
	@ViewInject(R.id.tv_pass2)
	public TextView pass2;
	
	@ViewInject(R.id.tv_pass3)
	public TextView pass3;
	
	@ViewInject(R.id.tv_pass4)
	public TextView pass4;
	
	@ViewInject(R.id.tv_pass5)
	public TextView pass5;
	
	@ViewInject(R.id.tv_pass6)
	public TextView pass6;

	@ViewInject(R.id.gv_keybord)
	public GridView keyboard;
	private Context context = this;
	
	/**
	 * The six boxes in on-screen order. initViews assigns them before initKeyboard attaches the
	 * click listener that indexes them.
	 */
	private TextView[] passwordViews;
	
	private String password;

	/**
	 * Twelve key labels in grid order: positions 0–8 hold 1–9, 9 is a blank cell, 10 holds 0, and
	 * 11 is the delete key with a blank label.
	 */
	List<Map<String, String>> items = new ArrayList<Map<String,String>>();
	/**
	 * Index of the last filled box: -1 when none are filled, up to 5 when all six are. Typing
	 * pre-increments it and deleting post-decrements it.
	 */
	private int currentIndex = -1;
	
	@Override
	protected void initTitle() {
		initBackButton();
		setTitleText("修改支付密码");
		// The right-hand title button leads to RetrievePayPasswordActivity.
		setRightButton(0, "找回密码", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ActivityNavigator.getInstance().startActivity(RetrievePayPasswordActivity.class);
			}
		});
	}
	
	/**
	 * 校验旧密码
	 * @param password 密码
	 */
	private void checkOldPassword(String password) {
		RequestParams params = new RequestParams();
		// Sends the session token with the joined digits as oldPwd; getUser() is dereferenced, so
		// a user must be held by UserManager.
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("oldPwd", password);

		HttpHelper.getInstance().post("https://www.server.example/app/api/account/checkOldPwd", params, new HttpCallback() {
			
			@Override
			public void onResponse(HttpResponse response) {
				// The reply is kept on the activity and handled by case 1040 of handleMessage
				// rather than inside this callback.
				UpdatePayPasswordActivity.this.response = response;
				handler.sendEmptyMessage(1040);
			}
		});
		
		showLoading();
	}
	
	@Override
	protected void handleMessage(int what) {
		try {
			// The spinner started in checkOldPassword is dismissed first for every message,
			// whichever branch follows.
			dismissLoading();
			String msg;
			switch (what) {
			
			/**
			 * 校验旧密码
			 */
			case 1040:
				if (response.getCode() == 1) {
					// A code of 1 only means the call succeeded; the data string "true" is what
					// marks the password as correct, and any other value counts as wrong.
					if (response.getData().equals("true")) {//密码正确
						Bundle bundle = new Bundle();
						bundle.putString("title", "修改支付密码");
						ActivityNavigator.getInstance().startActivity(SetPayPasswordActivity.class, bundle);
					} else {
						Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);//加载动画资源文件
						pass1.startAnimation(shake);
						pass2.startAnimation(shake);
						pass3.startAnimation(shake);
						pass4.startAnimation(shake);
						pass5.startAnimation(shake);
						pass6.startAnimation(shake);
						AppContext.getInstance().showToast("支付密码错误");
					}
				} else if (response.getCode() == 2) {
					// session expired, log in again
					autoLogin(this);
				} else {
					msg = response.getMessage();
					AppContext.getInstance().showToast(msg);
				}
				break;
			}
		} catch (Exception e) {
			// Any failure while handling, such as null data reaching equals, is shown as a toast
			// of the exception message instead of crashing the activity.
			e.printStackTrace();
			
			AppContext.getInstance().showToast(e.getMessage());
		}
	}
	
	/**
	 * 初始化数字键盘
	 */
	private void initKeyboard() {
		// Runs i from 1 to 12, so entry i-1 gets digits 1–9 for i up to 9, blank for 10 and 12,
		// and 0 for 11.
		for (int i = 1; i < 13; i++) {
			Map<String,String> map = new HashMap<String, String>();
			if (i < 10) {
				map.put("name", String.valueOf(i));
			} else if (i == 10) {
				map.put("name", "");
			} else if (i == 11) {
				map.put("name", String.valueOf(0));
			} else if (i == 12) {
				map.put("name", "");
			}
			items.add(map);
		}
		
		keyboard.setAdapter(adapter);
		keyboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0–8 and 10 are digits; position 9 is the blank key and does nothing.
				if (position < 11 && position != 9) {
					// A digit is accepted only while fewer than six are entered. For example, with
					// three digits currentIndex is 2, so the tap raises it to 3 and fills the
					// fourth box; at 5, further taps are ignored.
					if (currentIndex >= -1 && currentIndex < 5) {
						passwordViews[++currentIndex].setText(items.get(position).get("name"));
					}
				} else if (position == 11) {
					// Delete needs currentIndex of at least 0: it blanks the box at currentIndex
					// and then steps back, so deleting from 5 clears the sixth box and leaves 4.
					if (currentIndex - 1 >= -1) {
						passwordViews[currentIndex--].setText("");
					}
				}
			}
		});
	}
	
	/**
	 * Renders the twelve items entries as keypad cells, reusing inflated cells through ViewHolder
	 * tags.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context,R.layout.item_gride, null);
				holder = new ViewHolder();
				holder.keyText = (TextView) convertView.findViewById(R.id.btn_keys);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.btn_del);
				holder.keyBackground = (RelativeLayout) convertView.findViewById(R.id.ll_bg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.keyText.setText(items.get(position).get("name"));
			// Position 9 gets neither the pressed-state background nor the delete icon, position
			// 11 shows the delete icon, and every other cell gets the selector background.
			if (position != 9) {
				if (position == 11) {
					holder.deleteIcon.setVisibility(View.VISIBLE);
				} else {
					holder.keyBackground.setBackgroundResource(R.drawable.selector_gride);
				}
			}
			return convertView;
		}
		
	};
	
	/**
	 * Caches a cell's label, delete icon and background so getView skips findViewById on reused
	 * cells.
	 */
	public final class ViewHolder {
		public TextView keyText;
		public ImageView deleteIcon;
		private RelativeLayout keyBackground;
	}
	
	@Override
	protected void initViews() {
		passwordViews = new TextView[]{pass1, pass2, pass3, pass4, pass5, pass6};
		initKeyboard();
		
		// Only the sixth box is watched, so the check runs once the last digit is typed.
		passwordViews[5].addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Length 1 means a digit was just entered; clearing the box on delete gives length
				// 0 and does not trigger a check.
				if (arg0.toString().length() == 1) {
					password = "";
					// Joins the boxes in order to form the six-character password sent to the
					// server.
					for (int i = 0; i < 6; i++) {
						password += passwordViews[i].getText().toString().trim();
					}
					checkOldPassword(password);
				}
			}
		});
	}

	

}
