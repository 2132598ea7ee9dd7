/*
 * Collects a merchant certification application: four text fields plus four images (logo, business
 * licence, ID front and ID back). Each image row sets selectedIndex to 1–4 and opens an action
 * sheet. The chosen gallery or camera image is cropped to 250×250, returned as a bitmap,
 * Base64-encoded and uploaded. The server path returned in message 1 is stored in the slot picked
 * by selectedIndex. Submitting validates every field and requires all four paths, then posts the
 * whole form; success in message 1026 opens the auditing screen and closes this one.
 */
package com.belriria.toplay.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity2;
import com.belriria.toplay.common.UserManager;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.actionsheet.ActionSheet;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.validator.PhoneValidator;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;
import java.io.File;

@ContentView(R.layout.activity_business_authentication)
public class BusinessAuthenticationActivity extends BaseActivity2 {

	/**
	 * Records which image slot the current pick belongs to, from 1 (logo) to 4 (ID back). It is
	 * read when the upload reply arrives, not when the pick starts, so it must stay unchanged
	 * until then.
	 */
	private int selectedIndex = 0;
	private final int initialSelection = 1;

	@ViewInject(R.id.et_bussiness_name)
	private EditText merchantNameEdit;

	@ViewInject(R.id.et_introduction)
	private EditText introductionEdit;

	@ViewInject(R.id.et_name)
	private EditText contactNameEdit;

	@ViewInject(R.id.et_phone)
	private EditText contactPhoneEdit;

	@ViewInject(R.id.iv1)
	private ImageView logoView;

	@ViewInject(R.id.iv2)
	private ImageView licenseView;

	@ViewInject(R.id.iv3)
	private ImageView frontIdView;

	@ViewInject(R.id.iv4)
	private ImageView backIdView;

	private String merchantName;
	private String introduction;
	/**
	 * Paths start empty and are filled only by a successful upload reply. submitMerchant treats an
	 * empty path as a missing image.
	 */
	private String logoPath = "";
	private String contactName;
	private String contactPhone;
	private String licensePath = "";
	private String frontIdPath = "";
	private String backIdPath = "";
	/**
	 * Holds the cropped image from onActivityResult until the upload reply arrives, when it
	 * becomes the preview of the selected slot.
	 */
	private Bitmap bitmap;
	private File photoFile;

	private HttpResponse uploadResult;

	/**
	 * Encodes the bitmap as PNG, where the quality value is ignored, then Base64-encodes the bytes
	 * and posts them as a body parameter with the token. The reply goes to uploadResult rather
	 * than httpResponse, keeping it apart from the form submission reply.
	 */
	private void uploadBitmap(Bitmap bitmap) {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.close();
			byte[] imageByte = stream.toByteArray();
			String encode = Base64.encodeToString(imageByte, 0, imageByte.length, Base64.DEFAULT);
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("token", UserManager.getInstance().getUser().getToken());
			requestParams.addBodyParameter("my_info_photo", encode);
			HttpHelper.getInstance().post("https://www.server.example/upload/member/uploadImg.do", requestParams, new HttpCallback() {

				@Override
				public void onResponse(HttpResponse response) {
					BusinessAuthenticationActivity.this.uploadResult = response;
					handler.sendEmptyMessage(1);
				}

			});
			showEmptyLoading();
		} catch (Exception e) {
			// Any failure while encoding or posting hides loading and shows a generic toast. No
			// message is sent to the handler in that case.
			hideLoading();
			AppContext.getInstance().showToast("图片添加失败");
		}
	}

	/**
	 * Starts the system crop action as request 3 with a 1:1 aspect and 250×250 output. It asks for
	 * the result inline as a data extra, which onActivityResult reads as the bitmap.
	 */
	private void cropImage(Uri imagePath) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imagePath, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		try {
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException ex) {
			LogUtils.e(ex.getMessage() + "");
			AppContext.getInstance().showToast("图片添加失败");
		}
	}

	/**
	 * Fields are trimmed, then checked in screen order so the first missing item produces its
	 * toast: name, introduction, logo, contact name, contact phone (blank, then format), licence,
	 * ID front, ID back.
	 */
	private void submitMerchant() {
		hideKeyboard();

		merchantName = merchantNameEdit.getText().toString().trim();
		introduction = introductionEdit.getText().toString().trim();
		contactName = contactNameEdit.getText().toString().trim();
		contactPhone = contactPhoneEdit.getText().toString().trim();

		if (merchantName.isEmpty()) {
			AppContext.getInstance().showToast("请输入商家名称");
			return;
		}

		if (introduction.isEmpty()) {
			AppContext.getInstance().showToast("请输入商家简介");
			return;
		}

		if (logoPath.isEmpty()) {
			AppContext.getInstance().showToast("请上传商家LOGO");
			return;
		}

		if (contactName.isEmpty()) {
			AppContext.getInstance().showToast("请输入联系人姓名");
			return;
		}

		if (contactPhone.isEmpty()) {
			AppContext.getInstance().showToast("请输入联系人手机号");
			return;
		}

		if (!PhoneValidator.validate(contactPhone)) {
			AppContext.getInstance().showToast("联系人手机号格式不正确");
			return;
		}

		if (licensePath.isEmpty()) {
			AppContext.getInstance().showToast("请上传营业执照");
			return;
		}

		if (frontIdPath.isEmpty()) {
			AppContext.getInstance().showToast("请上传法人身份证-正面照");
			return;
		}

		if (backIdPath.isEmpty()) {
			AppContext.getInstance().showToast("请上传法人身份证-反面照");
			return;
		}

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("merchantName", merchantName);
		params.addQueryStringParameter("introduction", introduction);
		params.addQueryStringParameter("companyLogo", logoPath);
		params.addQueryStringParameter("name", contactName);
		params.addQueryStringParameter("mobileNo", contactPhone);
		params.addQueryStringParameter("businessLicense", licensePath);
		params.addQueryStringParameter("icardZheng", frontIdPath);
		params.addQueryStringParameter("icardFan", backIdPath);

		HttpHelper.getInstance().post("https://www.server.example/app/api/merchant/uploadMerchant", params, new HttpCallback() {

			@Override
			public void onResponse(HttpResponse response) {
				httpResponse = response;
				handler.sendEmptyMessage(1026);
			}

		});

		showEmptyLoading();
	}

	/**
	 * Returns true only when external storage reports MEDIA_MOUNTED. Both taking a camera photo
	 * and reading it back depend on this.
	 */
	private boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	@Override
	protected void initTheme() {
		// Applies the style used by the ActionSheet before the back button and title are set up.
		setTheme(R.style.ActionSheetStyleiOS7);
		setupBackButton();
		setTitleText("商家认证申请");
	}

	@Override
	protected void handleMessage3(int what) {
		try {
			hideLoading();
			switch (what) {
			case 1:
				// Code 2 runs autoLogin. Code 1 with empty data counts as a failed upload, and any
				// other code shows the server message.
				if (uploadResult.getCode() == 2) {
					autoLogin(this);
				} else if (uploadResult.getCode() == 1) {
					if (uploadResult.getData().isEmpty()) {
						AppContext.getInstance().showToast("图片上传失败");
					} else {
						String imgPath = uploadResult.getData();
						Log.i("imgPath", "imgPath:" + imgPath);
						Log.i("selectIndex", "selectIndex:" + selectedIndex);
						// For example, tapping rl3 sets selectedIndex to 3, so the returned path
						// lands in frontIdPath and the bitmap in frontIdView. An index outside 1–4
						// stores nothing.
						if (selectedIndex == 1) {
							logoView.setImageBitmap(bitmap);
							logoPath = imgPath;
						} else if (selectedIndex == 2) {
							licenseView.setImageBitmap(bitmap);
							licensePath = imgPath;
						} else if (selectedIndex == 3) {
							frontIdView.setImageBitmap(bitmap);
							frontIdPath = imgPath;
						} else if (selectedIndex == 4) {
							backIdView.setImageBitmap(bitmap);
							backIdPath = imgPath;
						}
					}
				} else {
					AppContext.getInstance().showToast(uploadResult.getMessage());
				}
				break;
			case 1026:
				// Only code 1 moves on. The auditing screen is started before this activity is
				// finished.
				if (httpResponse.getCode() == 1) {
					ActivityNavigator.getInstance().startActivity(BusinessAuthenticationAuditingActivity.class);
					ActivityStack.getInstance().finishActivity(BusinessAuthenticationActivity.class);
				} else if (httpResponse.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(httpResponse.getMessage());
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}

	@Override
	protected void initView() {

	}

	/**
	 * Button 0 opens the gallery and button 1 the camera. Cancel and an outside touch dismiss the
	 * sheet, but selectedIndex keeps its new value.
	 */
	public void showPhotoPicker() {
		ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("照片库", "拍照").setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int which) {
						if (which == 0) {
							pickFromGallery();
						} else if (which == 1) {
							takePhoto();
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

					}
				}).show();
	}

	public void takePhoto() {
		try {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (isSdCardMounted()) {
				// With storage mounted, the camera writes to a fixed file in the external storage
				// root, and the request 1 result branch reopens that file by the same name.
				// Without mounted storage, no output file is set.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "my_info_photo.jpg")));
			}
			startActivityForResult(cameraIntent, 1);
		} catch (ActivityNotFoundException ex) {
			LogUtils.e(ex.getMessage() + "");
			AppContext.getInstance().showToast("您的手机没有拍照功能！");
		} catch (Exception e) {
			LogUtils.e(e.getMessage() + "");
			AppContext.getInstance().showToast("拍照失败,无法更新头像！");
		}
	}

	public void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Request 2 returns the picked image's URI, which is passed straight to cropping.
		startActivityForResult(intent, 2);
	}

	@OnClick({ R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.btn_submit })
	public void laiLiaoChangeClick(View v) {

		switch (v.getId()) {
		case R.id.rl1:
			selectedIndex = 1;
			showPhotoPicker();
			break;
		case R.id.rl2:
			selectedIndex = 2;
			showPhotoPicker();
			break;
		case R.id.rl3:
			selectedIndex = 3;
			showPhotoPicker();
			break;
		case R.id.rl4:
			selectedIndex = 4;
			showPhotoPicker();
			break;
		case R.id.btn_submit:
			submitMerchant();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery results are not checked against resultCode. Only a null intent or a null URI
		// stops cropping.
		if (requestCode == 2) {
			if (data != null) {
				Uri photoUri = data.getData();
				if (photoUri == null) {
					return;
				}
				cropImage(photoUri);
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			// Camera results need RESULT_OK and mounted storage, because the photo is read back
			// from the file named in takePhoto rather than from the intent.
			if (isSdCardMounted()) {
				photoFile = new File(Environment.getExternalStorageDirectory(), "my_info_photo.jpg");
				if (photoFile == null) {
					return;
				}
				Uri imagePathUri = Uri.fromFile(photoFile);
				if (imagePathUri == null) {
					return;
				}
				cropImage(imagePathUri);
			} else {
				AppContext.getInstance().showToast("未找到存储卡，无法存储照片！");
			}
		} else if (requestCode == 3) {
			if (data != null) {
				try {
					// The crop result carries the bitmap in the data extra because cropImage set
					// return-data. A null bitmap ends the flow without a toast.
					bitmap = data.getParcelableExtra("data");
					if (bitmap == null) {
						return;
					}
					uploadBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e(e.getMessage() + "");
					AppContext.getInstance().showToast("图片上传失败，请稍后重试！");
				}
			}
		}

		// Called after local handling for every request code, so the superclass also sees the
		// results.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
