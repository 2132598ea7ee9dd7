/*
 * Routes each merchant-service row to a page chosen by the user's merchant certification state.
 * onResume calls loadMerchant on every visit. Its callback stores the reply in the inherited
 * response field and sends message 1027, and handleMessage either fills merchant from that reply
 * or sets it to null. selectOnClick reads the field at tap time, so a tap made before the reply
 * arrives treats the user as having no application yet.
 */
package com.belriria.toplay.activity;

import android.os.Bundle;
import android.view.View;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.domain.Merchant;
import com.belriria.toplay.com.enums.ApplyType;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.toast.AppContext;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 商家认证
 */
@ContentView(R.layout.activity_authentication_business)
public class AuthenticationBusinessActivity extends BaseActivity {
	/**
	 * Null means no application was found or none has loaded yet; otherwise its status picks the
	 * destination page.
	 */
	private Merchant merchant;

	@Override
	protected void initTitle() {
		this.initBackButton();
		this.setTitleText("认证商家");
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		loadMerchant();
	}

	/**
	 * Rows 1 to 4 share one ladder. No merchant opens the application page. apply_no_pass opens
	 * the result page with status fail. apply_wait opens the auditing page. Only apply_pass
	 * reaches the row's own feature. A status matching none of these does nothing.
	 */
	@OnClick({ R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5 })
	public void selectOnClick(View view) {
		Bundle bundle = new Bundle();
		switch (view.getId()) {
		case R.id.ll_1:
			if (merchant == null) {
				AppContext.getInstance().showToast("请先申请商家认证");
				ActivityNavigator.getInstance().startActivity(BusinessAuthenticationActivity.class);
			} else if (merchant.getStatus().toString().equals(ApplyType.apply_no_pass.toString())) {
				bundle.putString("status", "fail");
				ActivityNavigator.getInstance().startActivity(BusinessAuthenticationSuccessActivity.class, bundle);
			} else if (merchant.getStatus().toString().equals(ApplyType.apply_wait.toString())) {
				ActivityNavigator.getInstance().startActivity(BusinessAuthenticationAuditingActivity.class, bundle);
			} else if (merchant.getStatus().toString().equals(ApplyType.apply_pass.toString())) {
				ActivityNavigator.getInstance().startActivity(IncomeDetailActivity.class);
			}
			break;
		case R.id.ll_2:
			// Unlike the other rows, this one opens the application page without showing a toast
			// first.
			if (merchant == null) {
				ActivityNavigator.getInstance().startActivity(BusinessAuthenticationActivity.class);
			} else if (merchant.getStatus().toString().equals(ApplyType.apply_no_pass.toString())) {
				bundle.putString("status", "fail");
				ActivityNavigator.getInstance().startActivity(BusinessAuthenticationSuccessActivity.class, bundle);
			} else if (merchant.getStatus().toString().equals(ApplyType.apply_wait.toString())) {
				ActivityNavigator.getInstance().startActivity(BusinessAuthenticationAuditingActivity.class, bundle);
			} else if (merchant.getStatus().toString().equals(ApplyType.apply_pass.toString())) {
				// For this row the passed state opens the same result page as a rejection; the two
				// are told apart only by the status extra.
				bundle.putString("status", "success");
				ActivityNavigator.getInstance().startActivity(BusinessAuthenticationSuccessActivity.class, bundle);
			}
			break;
		case R.id.ll_3:
			if (merchant == null) {
				AppContext.getInstance().showToast("请先申请商家认证");
				ActivityNavigator.getInstance().startActivity(BusinessAuthenticationActivity.class);
			} else if (merchant.getStatus().toString().equals(ApplyType.apply_no_pass.toString())) {
				bundle.putString("status", "fail");
				ActivityNavigator.getInstance().startActivity(BusinessAuthenticationSuccessActivity.class, bundle);
			} else if (merchant.getStatus().toString().equals(ApplyType.apply_wait.toString())) {
				ActivityNavigator.getInstance().startActivity(BusinessAuthenticationAuditingActivity.class, bundle);
			} else if (merchant.getStatus().toString().equals(ApplyType.apply_pass.toString())) {
				ActivityNavigator.getInstance().startActivity(BusinessStaffManageActivity.class);
			}
			break;
		case R.id.ll_4:
			if (merchant == null) {
				AppContext.getInstance().showToast("请先申请商家认证");
				ActivityNavigator.getInstance().startActivity(BusinessAuthenticationActivity.class);
			} else if (merchant.getStatus().toString().equals(ApplyType.apply_no_pass.toString())) {
				bundle.putString("status", "fail");
				ActivityNavigator.getInstance().startActivity(BusinessAuthenticationSuccessActivity.class, bundle);
			} else if (merchant.getStatus().toString().equals(ApplyType.apply_wait.toString())) {
				ActivityNavigator.getInstance().startActivity(BusinessAuthenticationAuditingActivity.class, bundle);
			} else if (merchant.getStatus().toString().equals(ApplyType.apply_pass.toString())) {
				ActivityNavigator.getInstance().startActivity(AuthenticationBusinessInfoActivity.class);
			}
			break;
		case R.id.ll_5:
			// This row ignores the merchant state and always shows the not-yet-available toast.
			AppContext.getInstance().showToast("该功能暂未开放");
			break;

		default:
			break;
		}
	}

	private void loadMerchant() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		HttpHelper.getInstance().post("https://www.service.example/app/api/merchant/getMerchant", params, new HttpCallback() {
			public void onResponse(HttpResponse response) {
				AuthenticationBusinessActivity.this.response = response;
				handler.sendEmptyMessage(1027);
			}
		});
		// The overlay is shown after the request is queued and is dismissed at the top of
		// handleMessage.
		showLoading();
	}

	@Override
	protected void handleMessage(int what) {
		try {
			dismissLoading();
			switch (what) {
			// 获取商家信息
			case 1027: {
				if (response.getCode() == 1) {
					// Missing data, an empty string and the literal 01 are all read as having no
					// merchant. Any other data is parsed as Merchant JSON.
					if (response.getData() == null || response.getData().toString().equals("") || response.getData().toString().equals("01")) {
						merchant = null;
					} else {
						merchant = GsonHelper.getGson().fromJson(response.getData().toString(), Merchant.class);
					}
				} else if (response.getCode() == 2) {
					// On code 2 or any other failure, merchant keeps its previous value.
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
			}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			// A malformed Merchant JSON lands here before the assignment, so merchant stays
			// unchanged and the exception message is shown.
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}
}
