/*
 * Displays the certified merchant's profile and lets the user replace the company logo.
 * loadMerchant runs on each onResume and answers with message 1027, which fills four images and
 * four text fields. Replacing the logo is a chain of activity results. Gallery (request 2) or
 * camera (request 1) leads to a square crop (request 3), whose bitmap is encoded and uploaded. The
 * upload reply (message 1) supplies the stored image address to updateCompanyLogo, and its reply
 * (message 1044) shows the new logo. All replies reach handleMessage3 through the handler. The
 * upload reply is kept in uploadResponse and the others in the inherited httpResponse.
 */
package com.belriria.toplay.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity2;
import com.belriria.toplay.bean.domain.Merchant;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.actionsheet.ActionSheet;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.image.ImageLoader;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.toast.AppContext;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 商家资料
 */
@ContentView(R.layout.activity_authentication_bussiness_info)
public class AuthenticationBusinessInfoActivity extends BaseActivity2 {
	@ViewInject(R.id.tv_bussiness_name)
	private TextView	tvBusinessName;
	@ViewInject(R.id.tv_introduction)
	private TextView	tvIntroduction;
	@ViewInject(R.id.tv_name)
	private TextView	tvName;
	@ViewInject(R.id.tv_phone)
	private TextView	tvPhone;

	@ViewInject(R.id.iv1)
	private ImageView	ivLogo;
	@ViewInject(R.id.iv2)
	private ImageView	ivLicense;
	@ViewInject(R.id.iv3)
	private ImageView	ivIdFront;
	@ViewInject(R.id.iv4)
	private ImageView	ivIdBack;

	/**
	 * The cropped logo is held from the crop result until message 1044, when it is displayed
	 * without being fetched again from the server.
	 */
	private Bitmap photoBitmap;
	private File photoFile;
	/**
	 * Kept apart from httpResponse so that a merchant reply arriving meanwhile cannot overwrite
	 * the upload reply that message 1 reads.
	 */
	private HttpResponse uploadResponse;

	/**
	 * Null until message 1027 succeeds; until then the introduction row does nothing.
	 */
	private Merchant merchant; // 获取商家信息

	@Override
	protected void initView() {
	}

	public void showPhotoPicker() {
		ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("照片库", "拍照").setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						// Index 0 is the first other button (gallery) and 1 the second (camera).
						if (index == 0) {
							pickFromGallery();
						} else if (index == 1) {
							takePhoto();
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
					}

				}).show();
	}

	private boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public void takePhoto() {
		try {
			Intent open = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The output file is only set when storage is mounted. The request 1 result reads this
			// same path and shows the no-card toast when storage is missing.
			if (isSdCardMounted()) {
				open.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "my_info_photo.jpg")));
			}
			// Request code 1 is matched in onActivityResult to crop the saved photo.
			startActivityForResult(open, 1);
		} catch (ActivityNotFoundException anf) {
			LogUtils.e("" + anf.getMessage());
			AppContext.getInstance().showToast("您的手机没有拍照功能！");
		} catch (Exception ex) {
			LogUtils.e("" + ex.getMessage());
			AppContext.getInstance().showToast("拍照失败,无法更新头像！");
		}
	}

	public void pickFromGallery() {
		Intent open = new Intent(Intent.ACTION_PICK);
		open.setType("image/*");
		// Request code 2 returns the picked image's URI as the result intent's data.
		startActivityForResult(open, 2);
	}

	private final int	requestCode	= 1;

	@Override
	protected void handleMessage3(int what) {
		try {
			hideLoading();
			switch (what) {
			case 1:
				// Upload reply: code 2 logs in again, code 1 with a non-empty address continues to
				// updateCompanyLogo, and anything else shows the server message.
				if (uploadResponse.getCode() == 2) {
					autoLogin(this);
				} else if (uploadResponse.getCode() == 1) {
					if (uploadResponse.getData().isEmpty()) {
						AppContext.getInstance().showToast("图片上传失败");
					} else {
						updateCompanyLogo(uploadResponse.getData());
					}
				} else {
					AppContext.getInstance().showToast(uploadResponse.getMessage());
				}
				break;
			case 1027:
				// The parsed Merchant is kept in merchant so the edit row can pass its
				// introduction on.
				if (httpResponse.getCode() == 1) {
					merchant = GsonHelper.getGson().fromJson(httpResponse.getData().toString(), Merchant.class);
					ImageLoader.getInstance().display(ivLogo, merchant.getCompanyLogo(), R.drawable.default_img);
					ImageLoader.getInstance().display(ivLicense, merchant.getBusinessLicense(), R.drawable.default_img);
					ImageLoader.getInstance().display(ivIdFront, merchant.getIcardZheng(), R.drawable.default_img);
					ImageLoader.getInstance().display(ivIdBack, merchant.getIcardFan(), R.drawable.default_img);
					tvBusinessName.setText(merchant.getMerchantName());
					tvIntroduction.setText(merchant.getIntroduction());
					tvName.setText(merchant.getName());
					tvPhone.setText(merchant.getMobileNo());
				} else if (httpResponse.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(httpResponse.getMessage());
				}
				break;
			case 1044: {
				if (httpResponse.getCode() == 1) {
					// Shows the local cropped bitmap rather than fetching the uploaded image.
					ivLogo.setImageBitmap(photoBitmap);
					AppContext.getInstance().showToast("商家logo修改成功");
				} else if (httpResponse.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(httpResponse.getMessage());
				}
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			if (data != null) {
				// A gallery result without a URI ends the chain; otherwise the chosen image goes
				// straight to cropping.
				Uri uri = data.getData();
				if (uri == null)
					return;
				cropImage(uri);
			}
			break;
		case 1:
			if (isSdCardMounted()) {// 需要用sd卡
				// The camera wrote to the fixed file named in takePhoto, so the file is rebuilt
				// from that name instead of being read from data.
				photoFile = new File(Environment.getExternalStorageDirectory(), "my_info_photo.jpg");
				if (photoFile == null)
					return;
				Uri uri = Uri.fromFile(photoFile);
				if (uri == null)
					return;
				cropImage(uri);
			} else {
				AppContext.getInstance().showToast("未找到存储卡，无法存储照片！");
			}
			break;
		case 3:
			if (data != null) {
				try {
					// The crop was started with return-data, so the bitmap arrives in the data
					// extra; a null bitmap stops the chain before upload.
					photoBitmap = data.getParcelableExtra("data");
					if (photoBitmap == null)
						return;
					// 压缩上传服务器
					uploadPhoto(photoBitmap);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e("" + e.getMessage());
					AppContext.getInstance().showToast("图片上传失败，请稍后重试！");
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void uploadPhoto(Bitmap photoBitmap) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 does not change the output bytes.
			photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			byte[] bytesPic = out.toByteArray();
			String photo = Base64.encodeToString(bytesPic, 0, bytesPic.length, Base64.DEFAULT);

			RequestParams params = new RequestParams();
			params.addBodyParameter("token", UserManager.getInstance().getUser().getToken());
			// The image travels as a body parameter, unlike the other requests here, which use
			// query strings. The reply comes back as message 1.
			params.addBodyParameter("my_info_photo", photo);

			HttpHelper.getInstance().post("https://www.service.example/upload/member/uploadImg.do", params, new HttpCallback() {
				@Override
				public void onResponse(HttpResponse response) {
					AuthenticationBusinessInfoActivity.this.uploadResponse = response;
					handler.sendEmptyMessage(1);
				}
			});
			showEmptyLoading();
		} catch (Exception e) {
			// Any encoding or request-setup failure skips the upload and shows the failure toast.
			hideLoading();
			AppContext.getInstance().showToast("图片添加失败");
		}
	}

	private void updateCompanyLogo(String photoUrl) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		// photoUrl is the data string from a successful upload reply; the result returns as
		// message 1044.
		params.addQueryStringParameter("companyLogo", photoUrl);
		HttpHelper.getInstance().post("https://www.service.example/app/api/merchant/updateMerchant", params, new HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				AuthenticationBusinessInfoActivity.this.httpResponse = response;
				handler.sendEmptyMessage(1044);
			}
		});
		showEmptyLoading();
	}

	private void cropImage(Uri uri) {
		// Asks an activity handling the crop action for a 1:1 crop scaled to 250 by 250 and
		// returned as a bitmap extra. Result code 3 then continues to uploadPhoto.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		try {
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException ex) {
			LogUtils.e(ex.getMessage() + "");
			// When no activity handles the crop action, the chain stops here with a toast.
			AppContext.getInstance().showToast("图片添加失败");
		}
	}

	@Override
	protected void initTheme() {
		setTheme(R.style.ActionSheetStyleiOS7);
		setupBackButton();
		setTitleText("商家资料");
	}

	@OnClick({ R.id.ll1, R.id.ll2 })
	public void laiLiaoChangeClick(View view) {
		switch (view.getId()) {
		case R.id.ll1:
			showPhotoPicker();
			break;
		case R.id.ll2:
			// Skipped until message 1027 has filled merchant.
			if (merchant == null)
				break;
			Bundle bundle = new Bundle();
			// Passes the current introduction so the edit page starts from it.
			bundle.putString("introduction", merchant.getIntroduction());
			ActivityNavigator.getInstance().startActivity(AuthenticationBusinessInfoEditActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Also runs when returning from the picker, camera, crop or edit pages, so the profile is
		// fetched again after each.
		super.onResume();
		loadMerchant();
	}

	private void loadMerchant() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		HttpHelper.getInstance().post("https://www.service.example/app/api/merchant/getMerchant", params, new HttpCallback() {
			public void onResponse(HttpResponse response) {
				AuthenticationBusinessInfoActivity.this.httpResponse = response;
				handler.sendEmptyMessage(1027);
			}
		});
		// The overlay is hidden at the top of handleMessage3, whichever message arrives.
		showEmptyLoading();
	}
}
