/*
 * Lets the user build a list of image entries from the camera or the gallery, shown in a grid, and
 * hands the list back to the caller under "imgPaths" when the screen finishes. A tap on the add
 * cell opens an action sheet, and the result arrives in onActivityResult under request code 1
 * (camera) or 2 (gallery). The image then goes to startCrop (request code 3) and on to
 * uploadPhoto. The HTTP callback stores uploadResponse and posts message 1, and handleMessage3
 * appends the returned value to imagePaths. Because imagePaths is the adapter's own list, every
 * change to it is followed by notifyDataSetChanged.
 */
package com.belriria.toplay.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ImageChooseAdapter;
import com.belriria.toplay.base.BaseActivity2;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.util.Base64Files;
import com.belriria.toplay.util.UriPathResolver;
import com.belriria.utils.actionsheet.ActionSheet;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_image_choose)
public class ImageChooseActivity extends BaseActivity2 implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		ImageChooseAdapter.OnRemoveClickListener {

	/**
	 * The adapter keeps whatever list this field holds when initView runs, so every later change
	 * is made in place (add or remove) rather than by reassigning the field.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	private ImageChooseAdapter imageAdapter;
	/**
	 * Assigned only when the camera result arrives; it points at the fixed file that takePhoto
	 * asked the camera to write.
	 */
	private File photoFile;
	private boolean cropEnabled;
	/**
	 * Written by the upload callback and read by handleMessage3 after message 1, so it carries the
	 * server reply from the callback to the handler.
	 */
	private HttpResponse uploadResponse;
	/**
	 * Set by startCrop before the crop activity starts; the crop result under request code 3
	 * uploads whatever the crop activity wrote to this path.
	 */
	private String cropOutputPath;
	private final int defaultRequestCode = 1;

	@ViewInject(R.id.gv_images)
	private GridView gridView;

	@Override
	protected void initTheme() {
		setTheme(R.style.ActionSheetStyleiOS7);

		Intent intent = getIntent();
		// Defaults to true when the caller passes no "crop" extra.
		cropEnabled = intent.getBooleanExtra("crop", true);
		imagePaths = intent.getStringArrayListExtra("imgList");

	}

	@Override
	protected void handleMessage3(int message) {
		hideLoading();
		switch (message) {

		// Message 1 is posted only by uploadPhoto's callback, once uploadResponse has been filled.
		case 1: {
			// Code 2 triggers autoLogin and adds nothing. Code 1 with a non-empty data string
			// appends that server-supplied string, not a local path. Code 1 with empty data shows
			// the failure toast, and any other code shows the server's message.
			if (uploadResponse.getCode() == 2) {
				autoLogin(this);
				break;
			}

			if (uploadResponse.getCode() == 1) {
				if (uploadResponse.getData().isEmpty()) {
					AppContext.getInstance().showToast("图片上传失败");
					break;
				}

				String imgPath = uploadResponse.getData();
				imagePaths.add(imgPath);
				imageAdapter.notifyDataSetChanged();
			} else {
				AppContext.getInstance().showToast(uploadResponse.getMessage());
			}

			break;
		}

		}

	}

	@Override
	protected void initView() {
		imageAdapter = new ImageChooseAdapter(imagePaths, this);
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);

		// Because this is set to true, gallery picks in onActivityResult go through startCrop and
		// upload instead of being added as local file paths.
		cropEnabled = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the adapter's add cell reacts to taps; taps on image cells are ignored here.
		if (imageAdapter.isAddPosition(position)) {
			showPickDialog();
		}
	}

	@Override
	public void onRemoveClick(int position) {
		// Positions at or beyond the list size are ignored, so a stale remove callback cannot
		// throw.
		if (imagePaths.size() > position) {
			imagePaths.remove(position);
			imageAdapter.notifyDataSetChanged();
		}
	}

	public void showPickDialog() {
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles(new String[] { "拍照", "相册" })
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						// Index counts only the other buttons: 0 is the camera and 1 is the
						// gallery. Cancel goes to onDismiss, which does nothing.
						if (index == 0) {
							takePhoto();
						} else if (index == 1) {
							pickFromGallery();
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
					}
				}).show();
	}

	public void takePhoto() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The output extra is set only when external storage is mounted. The camera then
			// writes to my_info_photo.jpg in the storage root, and onActivityResult reads that
			// same fixed path back.
			if (isExternalStorageMounted()) {
				File f = new File(Environment.getExternalStorageDirectory(),
						"my_info_photo.jpg");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			}
			startActivityForResult(intent, defaultRequestCode);
		} catch (ActivityNotFoundException e) {
			LogUtils.e("" + e.getMessage());
			AppContext.getInstance().showToast("您的手机没有拍照功能！");
		} catch (Exception e) {
			LogUtils.e("" + e.getMessage());
			AppContext.getInstance().showToast("拍照失败,无法更新图片！");
		}
	}

	public void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Request code 2 routes the result to the gallery branch of onActivityResult.
		startActivityForResult(intent, 2);
	}

	@OnClick({ R.id.iv_left, R.id.iv_right })
	public void selectOnClick(View view) {
		switch (view.getId()) {
		// Both title buttons only finish, and the overridden finish returns the current list.
		case R.id.iv_left:
		case R.id.iv_right:
			this.finish();
			break;
		}
	}

	private boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Asks a crop activity for a 3:2 crop scaled to 900x600 JPEG. The output goes to a new file
	 * named <millis>.jpg under puti/crop on external storage, and the result comes back under
	 * request code 3.
	 */
	private void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", 900);
		intent.putExtra("outputY", 600);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);

		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath(), "/puti/crop");
		// The directory is created on first use so the crop activity has somewhere to write.
		if (!file.exists()) {
			file.mkdirs();
		}

		cropOutputPath = new File(file, System.currentTimeMillis() + ".jpg")
				.getAbsolutePath();

		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(cropOutputPath)));
		// This replaces the outputFormat value put earlier, since the last put wins. For the JPEG
		// enum constant, toString gives its name, JPEG.
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		try {
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException ex) {
			LogUtils.e(ex.getMessage() + "");
			AppContext.getInstance().showToast("图片添加失败");
		}
	}

	@Override
	public void finish() {
		// Every path through finish sets RESULT_OK with the current list, including the title
		// buttons.
		Intent intent = new Intent();
		intent.putStringArrayListExtra("imgPaths",
				(ArrayList<String>) imagePaths);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	// Request codes: 1 = camera, 2 = gallery, 3 = crop
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The result code is not checked here. A cancelled pick comes back with a null intent or
		// null data, and both return early.
		if (requestCode == 2) {
			if (intent == null) {
				return;
			}

			Uri uri = intent.getData();
			if (uri == null) {
				return;
			}

			if (cropEnabled) {
				startCrop(uri);
			} else {
				String path = UriPathResolver.getPath(this, uri);
				imagePaths.add("file://" + path);
				imageAdapter.notifyDataSetChanged();
			}
			return;
		} else if (requestCode == 1 && resultCode == -1) {

			if (isExternalStorageMounted()) {
				// The file is rebuilt from the same fixed name that takePhoto passed as the camera
				// output.
				photoFile = new File(Environment.getExternalStorageDirectory(),
						"my_info_photo.jpg");
				if (photoFile == null) {
					return;
				}

				Uri uri = Uri.fromFile(photoFile);
				if (uri == null) {
					return;
				}

				startCrop(uri);
			} else {
				AppContext.getInstance().showToast("未找到存储卡，无法存储照片！");
			}
			return;
		} else if (requestCode == 3) {
			// Only a non-null intent is checked before uploading the file at cropOutputPath.
			if (intent == null) {
				return;
			}

			try {
				uploadPhoto(cropOutputPath);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("" + e.getMessage());
				AppContext.getInstance().showToast("图片上传失败，请稍后重试！");
			}
			return;
		}
		return;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long press anywhere toggles removal mode on the adapter.
		imageAdapter.setRemovable(!imageAdapter.isRemovable());
		return false;
	}

	/**
	 * Reads the file as Base64 and posts it with the user's token as my_info_photo. The loading
	 * indicator is shown after the request is queued. Any exception while encoding or building the
	 * request hides loading and shows a toast.
	 */
	private void uploadPhoto(String photoPath) {
		try {
			String photoStr = Base64Files.fileToBase64(photoPath);

			RequestParams params = new RequestParams();
			params.addBodyParameter("token", UserManager.getInstance().getUser().getToken());
			params.addBodyParameter("my_info_photo", photoStr);

			HttpHelper.getInstance().post("https://www.app-server.example/upload/member/uploadImg.do", params,
					new HttpCallback() {

						@Override
						public void onResponse(HttpResponse response) {
							uploadResponse = response;
							// UI work is deferred to handleMessage3 through the handler instead of
							// being done inside the callback.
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
	public void onBackPressed() {
		// When removal mode is on and the adapter has more than one item, back leaves removal
		// mode; otherwise it closes the screen normally.
		if (imageAdapter.isRemovable() && imageAdapter.getCount() > 1) {
			imageAdapter.setRemovable(!imageAdapter.isRemovable());
		} else {
			super.onBackPressed();
		}
	}
}
