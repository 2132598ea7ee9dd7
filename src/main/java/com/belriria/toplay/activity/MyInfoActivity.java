/*
 * Shows the signed-in member's profile and lets the user change the avatar, the background image
 * and the sex here, and the text fields through MyInfoEditActivity. Every network callback stores
 * its response in a field and posts a message code to the handler, so all UI updates happen in
 * handleMessage3: 1004 fills the screen after loadMemberInfo, 1 follows a photo upload, and 1005
 * follows updateMember. A photo change runs pick or capture, then crop (request 3), then
 * uploadPhoto, then updateMember. photoKind is set when the row is tapped and tells each of these
 * steps whether the avatar or the background is meant. Because onResume reloads the profile, edits
 * made in MyInfoEditActivity show up on return.
 */
package com.belriria.toplay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity2;
import com.belriria.toplay.bean.app_ret.AppMemberInfoResponse;
import com.belriria.toplay.com.enums.Sex;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.util.Base64Files;
import com.belriria.toplay.util.QrCodeGenerator;
import com.belriria.utils.actionsheet.ActionSheet;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.widgets.imageview.CircleImageView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belriria.utils.image.ImageLoader;

import java.io.File;

/**
 * 玩家资料
 *
 */
@ContentView(R.layout.activity_my_info)
public class MyInfoActivity extends BaseActivity2 {
	
	// 会员头像
	@ViewInject(R.id.my_img) private CircleImageView headImage;
	
	// 背景图
	@ViewInject(R.id.iv_bg_image) private ImageView bgImage;

	// 会员名称
	@ViewInject(R.id.tv_nickname) private TextView nicknameText;
	
	// 会员性别
	@ViewInject(R.id.tv_sex) private TextView sexText;
	
	// 联系电话
	@ViewInject(R.id.tv_phone) private TextView phoneText;
	
	// 会员QQ
	@ViewInject(R.id.tv_qq) private TextView qqText;
	
	// 会员微信
	@ViewInject(R.id.tv_weixin) private TextView weixinText;
	
	/**
	 * Shows the member QR code, which is generated from the member number and cached as a file at
	 * qrPath.
	 */
	@ViewInject(R.id.iv_qrcode) private ImageView qrcodeImage;
	
	// 地址
	@ViewInject(R.id.tv_address) private TextView addressText;
	
	/**
	 * Profile parsed in the 1004 branch; it stays null until the first successful load, and the
	 * text-row clicks read from it.
	 */
	private AppMemberInfoResponse memberInfo; 
	
	/**
	 * Response of the last image upload; it is kept after the 1 branch because the 1005 branch
	 * reads its data as the new avatar path.
	 */
	private HttpResponse uploadResult;

	/**
	 * File the camera was told to write to, rebuilt in onActivityResult from the same fixed name.
	 */
	private File photoFile;
	
	/**
	 * Absolute path of the crop output, set by cropImage; uploadPhoto reads the file from it and
	 * the 1005 branch displays it, so it must still name the latest crop when the update returns.
	 */
	private String cropPath;
	
	/**
	 * Location of the cached QR image, set in the 1004 branch from the storage path and member
	 * number; showQrCode decodes whatever file it names.
	 */
	private String qrPath = "";
	
	/**
	 * 拍照标识
	 */
	private final int photoType = 1;
	
	/**
	 * 操作种类： 0 头像 ；1 背景图； 2 性别男 ； 3 性别女
	 */
	private int photoKind = 0;
	
	private boolean busy = false;

	/**
	 * 截切图片输出文件对象
	 * 
	 * @param uri
	 * @param type 1 头像（1:1），其他 背景图（4:3）
	 */
	private void cropImage(Uri uri, int type) {
		// Asks an external crop activity to cut the picked image; the result comes back to
		// onActivityResult under request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 宽高比
		intent.putExtra("aspectX", type == 1 ? 1 : 4);
		// Type 1 gives aspect 1:1 and a 250 by 250 output; any other type gives 4:3 and 800 by
		// 600. For example, photoKind 1 maps to type 2 in onActivityResult and so yields an 800 by
		// 600 background.
		intent.putExtra("aspectY", type == 1 ? 1 : 3);
		// 裁剪图片的宽高
		intent.putExtra("outputX", type == 1 ? 250 : 800);
		intent.putExtra("outputY", type == 1 ? 250 : 600);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);

		// Crop output goes to a folder under external storage, which is created on first use.
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/puti/crop");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// A millisecond timestamp gives each crop its own file name.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		cropPath = file.getAbsolutePath();
		// 输出路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPath)));
		// 输出格式
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// Without a crop activity on the device the flow stops here with a toast, and no upload
		// happens.
		try {
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException ex) {
			LogUtils.e(ex.getMessage() + "");
			AppContext.getInstance().showToast("图片添加失败");
		}
	}
	
	/**
	 * Sends a profile change to the member update endpoint. Callers pass one non-null value
	 * (avatar path, sex, or background path as psignature) and set photoKind first, so the 1005
	 * branch knows which view to refresh.
	 */
	private void updateMember(String headPath, String nickname, String sex,String psignature) {
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("headPath", headPath);
		params.addQueryStringParameter("nickname", nickname);
		params.addQueryStringParameter("sex", sex);
		params.addQueryStringParameter("psignature", psignature);
		
		HttpHelper.getInstance().post("https://api.example/api/member/updateMember", params, new HttpCallback() {
			
			@Override
			public void onResponse(HttpResponse response) {
				// httpResponse is shared with the loadMemberInfo callback; the message code, not
				// the field, tells handleMessage3 which request the response belongs to.
				httpResponse = response;
				handler.sendEmptyMessage(1005);
			}
		});
		// The loading view shown here is hidden at the top of handleMessage3.
		showEmptyLoading();
	}
	
	/**
	 * Encodes the cropped file as Base64 and posts it as a body parameter; the reply arrives in
	 * uploadResult under message 1. Any exception while reading or encoding the file shows a toast
	 * and sends nothing.
	 */
	private void uploadPhoto(String sourcePath) {
		try {
			final String headPath = Base64Files.fileToBase64(sourcePath);
			
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", UserManager.getInstance().getUser().getToken());
			params.addBodyParameter("my_info_photo", headPath);
			
			HttpHelper.getInstance().post("https://api.example/upload/member/uploadImg.do", params, new HttpCallback() {
				
				@Override
				public void onResponse(HttpResponse response) {
					uploadResult = response;
					handler.sendEmptyMessage(1);
				}
			});
			showEmptyLoading();
		} catch (Exception e) {
			hideLoading();
			AppContext.getInstance().showToast("图片添加失败");
		}
	}
	
	@Override
	protected void  initTheme() {
		setTheme(R.style.ActionSheetStyleiOS7);
		setupBackButton();
		setTitleText("玩家资料");
	}
	
	/**
	 * Runs on the handler for every message code the callbacks post. hideLoading comes first so
	 * the spinner is dropped on every path, and the catch turns any exception in a branch into a
	 * toast.
	 */
	@Override
	protected void handleMessage3(int what) {
		try {
			hideLoading();
			switch (what) {
			case 1:
				// Reply code 2 triggers autoLogin, code 1 continues, and any other code shows the
				// server message.
				if (uploadResult.getCode() == 2)
					autoLogin(this);
				else if (uploadResult.getCode() == 1) {
					// An empty path in a code 1 reply is treated as a failed upload.
					if (uploadResult.getData().isEmpty()) {
						AppContext.getInstance().showToast(photoKind == 0 ? "头像更新失败" : "背景图更新失败");
						return;
					}
					
					// The uploaded path becomes headPath for the avatar or psignature for the
					// background; photoKind still holds the value set when the row was tapped.
					if (photoKind == 0) {
						updateMember(uploadResult.getData(), null, null,null);
					} else {
						updateMember(null, null, null, uploadResult.getData());
					}
				}else {
					AppContext.getInstance().showToast(uploadResult.getMessage());
				}
				break;
			case 1004:
				
				if (httpResponse.getCode() == 1) {
					// 会员详细
					memberInfo = GsonHelper.getGson().fromJson(httpResponse.getData().toString(), AppMemberInfoResponse.class);
					com.belriria.utils.image.ImageLoader.getInstance().display(headImage, memberInfo.getHeadPath(), R.drawable.default_member_photo);
					// The background image URL is read from the psignature field, the same field
					// the background upload writes.
					com.belriria.utils.image.ImageLoader.getInstance().display(bgImage, memberInfo.getPsignature() , R.drawable.default_img);
					
					// 会员名称
					nicknameText.setText(memberInfo.getNickname());
					
					// 会员性别
					sexText.setText(memberInfo.getSex().getText());
					
					// 联系电话
					phoneText.setText(memberInfo.getMobileNo());
					
					// 会员QQ
					qqText.setText(memberInfo.getFloor());
					
					// 会员微信
					weixinText.setText(memberInfo.getRoom());
					
					// The file name includes the member number, so member number 1001 gives
					// qr_1001.jpg; each member gets one cached code per storage path.
					qrPath = getStoragePath(this) + File.separator + "qr_" + memberInfo.getMemberNo() + ".jpg";
					if (!new File(qrPath).exists()) {
						// Generation runs off the main thread. The image is shown only when
						// generation reports success, and through runOnUiThread because views may
						// only be touched on the UI thread.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
								
								// Encodes the member number into an 800 by 800 image, together
								// with the launcher icon, and writes it to qrPath.
								if (QrCodeGenerator.generateQrCode(memberInfo.getMemberNo(), 800, 800, bitmap, qrPath)) {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											ImageLoader.getInstance().displayImage("file://" + qrPath, qrcodeImage);
										}
									});
								}
							}
						}).start();
					} else {
						// An existing file is reused without being generated again.
						ImageLoader.getInstance().displayImage("file://" + qrPath, qrcodeImage);
					}
					
					addressText.setText(memberInfo.getAddress());
				} else if (httpResponse.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(httpResponse.getMessage());
				}
				break;
			case 1005:
				// On code 1, photoKind picks what to refresh locally instead of reloading the
				// whole profile.
				if (httpResponse.getCode() == 1) {
					if (photoKind == 0) {
						// The cached user gets the server path from the upload, while the view
						// shows the local cropped file, so nothing has to be downloaded.
						UserManager.getInstance().getUser().setHeadPath(uploadResult.getData());
						ImageLoader.getInstance().displayImage("file://" + cropPath, headImage);
					} else if (photoKind == 1) {
						ImageLoader.getInstance().displayImage("file://" + cropPath, bgImage);
					} else if (photoKind == 2) {
						sexText.setText("男");
					} else if (photoKind == 3) {
						sexText.setText("女");
					}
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
		
	}
	
	/**
	 * 选择性别
	 */
	public void showSexDialog() {
		// Index 0 is the male button and index 1 the female button; cancel or an outside touch
		// sends no request.
		ActionSheet.createBuilder(MyInfoActivity.this, getSupportFragmentManager())
				 .setCancelButtonTitle("取消")
				 .setOtherButtonTitles("男" ,"女")
				 .setCancelableOnTouchOutside(true)
				 .setListener(new ActionSheet.ActionSheetListener() {
					
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						if (index == 0) {
							// photoKind 2 or 3 is set before the request so the 1005 branch writes
							// the matching label.
							photoKind = 2;
							updateMember(null, null, Sex.MALE.toString(), null);
						} else if (index == 1) {
							photoKind = 3;
							updateMember(null, null, Sex.FEMALE.toString(), null);
						}
						
					}
					
					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
						
					}
				 }).show();
	}
	
	/**
	 * 选择图片来源
	 */
	public void showPhotoDialog() {
		ActionSheet.createBuilder(MyInfoActivity.this, getSupportFragmentManager())
				 .setCancelButtonTitle("取消")
				 .setOtherButtonTitles("照片库","拍照")
				 .setCancelableOnTouchOutside(true)
				 .setListener(new ActionSheet.ActionSheetListener() {
					
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						// Gallery uses request code 2 and camera uses request code photoType; both
						// results lead to cropImage.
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
	
	/**
	 * 调用系统相机进行拍照
	 */
	public void takePhoto() {
		try {
			// When external storage is mounted, the camera writes to a fixed file that is
			// overwritten on each capture and that onActivityResult reopens by the same name.
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// 判断存储卡是否可以用，可用进行存储
			if (isSdCardMounted()) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "my_info_photo.jpg")));
			}
			startActivityForResult(intent, photoType);
		} catch (ActivityNotFoundException e) {
			LogUtils.e("" + e.getMessage());
			AppContext.getInstance().showToast("您的手机没有拍照功能！");
		} catch (Exception e) {
			LogUtils.e("" + e.getMessage());
			AppContext.getInstance().showToast("拍照失败,无法更新头像！");
		}
	}
	
	/**
	 * 从相册获取
	 */
	public void pickFromGallery() {
		// The picked image Uri comes back in onActivityResult under request code 2.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 2);
	}
	
	/**
	 * 控件点击事件
	 * 
	 * @param v
	 */
	@OnClick(
			 {R.id.ll_member_photo,
			 R.id.ll_bg_image,
			 R.id.ll_nickname,
			 R.id.ll_sex, 
			 R.id.ll_qrcode, 
			 R.id.tv_address,
			 R.id.ll_qq,
			 R.id.ll_weixin})
 	public void laiLiaoChangeClick(View v) {
		// Text rows open MyInfoEditActivity with a type and the current content; they read
		// memberInfo, so they rely on an earlier load having succeeded. The photo rows set
		// photoKind before the dialog, and the whole pick, crop and upload chain then reads it.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.tv_address:
				bundle.putString("type", "address");
				bundle.putString("content", memberInfo.getAddress());
		 		ActivityNavigator.getInstance().startActivity(MyInfoEditActivity.class, bundle);
				break;
			case R.id.ll_weixin:
				bundle.putString("type", "weixin");
				bundle.putString("content", memberInfo.getRoom());
		 		ActivityNavigator.getInstance().startActivity(MyInfoEditActivity.class, bundle);
				break;
			case R.id.ll_qq:
				bundle.putString("type", "qq");
				bundle.putString("content", memberInfo.getFloor());
		 		ActivityNavigator.getInstance().startActivity(MyInfoEditActivity.class, bundle);
				break;
			case R.id.ll_qrcode:
				showQrCode();
				break;
			case R.id.ll_member_photo:
				photoKind = 0;
				showPhotoDialog();
				break;
			case R.id.ll_bg_image:
				photoKind = 1;
				showPhotoDialog();
				break;
			case R.id.ll_nickname:
				bundle.putString("type", "nickname");
				bundle.putString("content", memberInfo.getNickname());
		 		ActivityNavigator.getInstance().startActivity(MyInfoEditActivity.class, bundle);
				break;
			case R.id.ll_sex:
				showSexDialog();
				break;
			default:
				break;
		}
		
	}
 	
 	/**
	 * sd卡是否可用
	 * 
	 * @return
	 */
	private boolean isSdCardMounted() {
		// Returns true only when the state is exactly MEDIA_MOUNTED, so read-only media counts as
		// unavailable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
 	
 	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		// Gallery result: only a non-null intent carrying a Uri goes on to cropping.
 		if (requestCode == 2) { // 相册选择返回
			if (data != null) {
				Uri tempUri = data.getData();
				if (tempUri == null)
					return;
				// photoKind 0 crops as type 1 (square avatar); every other value crops as type 2
				// (4:3 background).
				cropImage(tempUri, photoKind == 0 ? 1 : 2);
			}
		} else if (requestCode == photoType && resultCode == Activity.RESULT_OK) { // 拍照返回
			// Camera result: the image is read from the fixed file named in takePhoto, so nothing
			// is taken from data.
			if (isSdCardMounted()) {
				photoFile = new File(Environment.getExternalStorageDirectory(), "my_info_photo.jpg");
				if (photoFile == null)
					return;
				Uri uri = Uri.fromFile(photoFile);
				if (uri == null)
					return;
				cropImage(uri, photoKind == 0 ? 1 : 2);
			} else {
				AppContext.getInstance().showToast("未找到存储卡，无法存储照片！");
			}
			
		} else if (requestCode == 3) {
			// Crop result: uploads the file at the cropPath that was set when the crop started.
			if (data != null) {
				try {
					uploadPhoto(cropPath);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e("" + e.getMessage());
					AppContext.getInstance().showToast("图片上传失败，请稍后重试！");
				}
			}
		}
 		
 		super.onActivityResult(requestCode, resultCode, data);
 	}
 	
 	/**
 	 * Kept as a field so the close button's listener can dismiss it.
 	 */
 	protected AlertDialog mapDialog;
 	
 	private void showQrCode() {
		mapDialog = new AlertDialog.Builder(this,R.style.dialog_share).create();
		mapDialog.setCancelable(true);
		// The content view is set on the dialog's window after show, replacing the standard alert
		// layout.
		mapDialog.show();
		Window window = mapDialog.getWindow();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.qrcode_tip, null);
		final ImageView qrcodeImg=(ImageView)layout.findViewById(R.id.iv_qrcode);
		ImageView close = (ImageView) layout.findViewById(R.id.iv_close);
		// decodeFile yields null when the QR file is absent, which leaves the image empty.
		qrcodeImg.setImageBitmap(BitmapFactory.decodeFile(qrPath));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapDialog.dismiss();
			}
		});
		window.setContentView(layout);
 	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the screen after returning from MyInfoEditActivity.
		loadMemberInfo();
	}

	/**
	 * Fetches the member by token and member number; the reply is parsed in the 1004 branch.
	 */
	private void loadMemberInfo() {
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("memberNo", UserManager.getInstance().getUser().getMemberNo());
		HttpHelper.getInstance().post("https://api.example/api/member/member", params, new HttpCallback() {
			@Override
			public void onResponse(HttpResponse response) {
				httpResponse = response;
				handler.sendEmptyMessage(1004);
			}
		});
		showEmptyLoading();
	}
}
