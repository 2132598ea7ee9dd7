/*
 * Edits one text field of the member profile, chosen by the type extra: "qq", "weixin", "address",
 * or anything else meaning nickname. The field is prefilled from the content extra. On submit the
 * text goes to the member update endpoint under a parameter named after the type. A code 1 reply
 * updates the cached user and closes the screen, so the profile screen reloads in its onResume.
 */
package com.belriria.toplay.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity2;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.toast.AppContext;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 玩家资料修改
 *
 */
@ContentView(R.layout.activity_my_info_edit)
public class MyInfoEditActivity extends BaseActivity2 {
	
	// 内容
	@ViewInject(R.id.et_content) private EditText contentInput;
	
	/**
	 * Holds the incoming extra at first, then is replaced by the input text on submit and sent to
	 * the server.
	 */
	private String content;
	
	/**
	 * Field selector from the intent; it must be non-null because every branch calls equals on it.
	 */
	private String type;
	
	private String title = "";
	
	/**
	 * Any type other than qq, weixin or address is sent as nickname.
	 */
	private void submitChange() {
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		
		if (type.equals("qq")) {
			params.addQueryStringParameter("qq", content);
 		} else if (type.equals("weixin")) {
 			params.addQueryStringParameter("weixin", content);
 		} else if (type.equals("address")) {
 			params.addQueryStringParameter("address", content);
 		} else {
 			params.addQueryStringParameter("nickname", content);
 		}
		
		HttpHelper.getInstance().post("https://api.example/api/member/updateMember", params, new HttpCallback() {
			
			@Override
			public void onResponse(HttpResponse response) {
				httpResponse = response;
				handler.sendEmptyMessage(1005);
			}
		});
		showEmptyLoading();
	}
	
	@Override
	protected void  initTheme() {
		
		// The title follows the same type mapping as submitChange, so the header, the empty prompt
		// and the success toast name the field being edited.
		type = getIntent().getStringExtra("type");
		
		if (type.equals("qq")) {
			title = "QQ";
 		} else if (type.equals("weixin")) {
 			title = "微信";
 		} else if (type.equals("address")) {
 			title = "地址";
 		} else {
 			title = "昵称";
 		}
		
		setupBackButton();
		setTitleText(title + "修改");
	}
	
	@Override
	protected void handleMessage3(int what) {
		try {
			hideLoading();
			switch (what) {
			case 1005:
				// qq and weixin are cached into the user's floor and room fields, and nickname
				// into nickname; address leaves the cache untouched.
				if (httpResponse.getCode() == 1) {
					if (type.equals("qq")) {
						UserManager.getInstance().getUser().setFloor(content);
			 		} else if (type.equals("weixin")) {
			 			UserManager.getInstance().getUser().setRoom(content);
			 		} else if (type.equals("address")) {
			 			
			 		} else {
			 			UserManager.getInstance().getUser().setNickname(content);
			 		}
					
					AppContext.getInstance().showToast(title + "修改" + "成功");
					
					ActivityStack.getInstance().finishActivity(MyInfoEditActivity.class);
				} else if (httpResponse.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(httpResponse.getMessage());
				}
				break;
			
				default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
		

	}
	
	@Override
	protected void initView() {
		content = getIntent().getStringExtra("content");
		// Moves the cursor to the end of the prefilled text.
		if (!TextUtils.isEmpty(content)) {
			contentInput.setText(content);
			contentInput.setSelection(content.length());
		}
	}
	
	/**
	 * 控件点击事件
	 * 
	 * @param v
	 */
	@OnClick(
			 {R.id.btn_submit})
	public void laiLiaoChangeClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			hideKeyboard();
			content = contentInput.getText().toString();
			// Only a zero-length input is rejected; spaces still pass.
			if (content.isEmpty()) {
				AppContext.getInstance().showToast("请输入" + title);
				return;
			}
			submitChange();
			break;
		default:
			break;
		}
	}
}
