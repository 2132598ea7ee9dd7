/*
 * Invite screen that sends the share text, title, image URL and target URL received by intent to
 * several channels. Social platforms go through share2; SMS, email and the clipboard use system
 * services; the fans channel posts to the server; and the QR channel opens a popup. Only the fans
 * request replies through the handler, with message 1075, which dismisses the loading spinner and
 * reports the result.
 */
package com.belriria.toplay.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.util.QrCodeGenerator;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

@ContentView(R.layout.activity_invite_friends)
public class InviteFriendsActivity extends BaseActivity {

	/**
	 * These empty defaults are overwritten in initViews by getStringExtra, which returns null for
	 * any extra the caller did not supply.
	 */
	private String shareText = "", shareTitle = "", shareImageUrl = "",
			shareTargetUrl = "";
	/**
	 * Assigned by each new QrCodePopup, then written by its background thread and read back on the
	 * UI thread.
	 */
	private String qrImagePath;
	private Context context = this;

	@ViewInject(R.id.ll_qrcode)
	private LinearLayout qrCodeLayout;

	@Override
	protected void handleMessage(int message) {
		try {
			dismissLoading();

			switch (message) {
			case 1075: {
				if (response.getCode() == 1) {
					AppContext.getInstance().showToast("发送成功");
				} else if (response.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}

	@Override
	protected void initTitle() {
		initBackButton();
		setTitleText("邀请好友");
	}

	@Override
	protected void initViews() {
		shareText = getIntent().getStringExtra("shareText");
		shareTitle = getIntent().getStringExtra("shareTitle");
		// Read under the key shareImagUrl, so the caller must use exactly that key.
		shareImageUrl = getIntent().getStringExtra("shareImagUrl");
		shareTargetUrl = getIntent().getStringExtra("shareTargetUrl");
	}

	@OnClick({ R.id.ll_weixin, R.id.ll_pengyouquan, R.id.ll_qq, R.id.ll_xinlang, R.id.ll_duanxin, R.id.ll_fans, R.id.ll_email, R.id.ll_copy, R.id.ll_qrcode })
	public void selectOnClick(View view) {

		switch (view.getId()) {
		case R.id.ll_weixin: {
			share2(shareText, shareTitle, shareImageUrl, shareTargetUrl,
					SHARE_MEDIA.WEIXIN, shareListener);
			break;
		}
		case R.id.ll_pengyouquan: {
			share2(shareText, shareTitle,
					shareImageUrl, shareTargetUrl, SHARE_MEDIA.WEIXIN_CIRCLE,
					shareListener);
			break;
		}
		case R.id.ll_qq: {
			share2(shareText, shareTitle, shareImageUrl, shareTargetUrl,
					SHARE_MEDIA.QQ, shareListener);
			break;
		}
		case R.id.ll_xinlang: {
			share2(shareText, shareTitle,
					shareImageUrl, shareTargetUrl, SHARE_MEDIA.SINA,
					shareListener);
			break;
		}
		case R.id.ll_duanxin: {
			// No recipient is given, and the body is the title followed directly by the URL with
			// no separator: title "Join" and URL "x/y" give "Joinx/y".
			sendSms("", shareTitle + shareTargetUrl);
			break;
		}
		case R.id.ll_fans: {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("token", UserManager.getInstance().getUser()
					.getToken());
			params.addQueryStringParameter("messageTitle", shareTitle);
			// The target URL is sent as the message content to the user's fans.
			params.addQueryStringParameter("messageContent", shareTargetUrl);

			HttpHelper.getInstance().post(
					"https://www.app-server.example/woyaowan/api/sysMessage/pushMsg2Fans",
					params,
					new HttpCallback() {

						@Override
						public void onResponse(HttpResponse response) {
							InviteFriendsActivity.this.response = response;
							handler.sendEmptyMessage(1075);
						}
					});
			// The spinner is shown after the request is queued; handleMessage dismisses it when
			// message 1075 arrives.
			showLoading();
			break;
		}
		case R.id.ll_email: {
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			// The mailto: data limits the chooser to email apps; when none is installed a toast is
			// shown instead.
			intent.setData(Uri.parse("mailto:"));

			intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
			intent.putExtra(Intent.EXTRA_TEXT, shareTargetUrl);

			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				AppContext.getInstance().showToast("未找到邮件应用");
			}
			break;
		}
		case R.id.ll_copy: {

			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Only the target URL is copied, not the share text or title.
			ClipData clip = ClipData.newPlainText("text", shareTargetUrl);
			clipboard.setPrimaryClip(clip);
			AppContext.getInstance().showToast("复制链接成功");
			break;
		}
		case R.id.ll_qrcode: {
			// The constructor shows the popup itself, so no reference is kept.
			new QrCodePopup(context, qrCodeLayout);
			break;
		}
		}
	}

	/**
	 * Full-screen popup that shows itself when constructed. It builds a 1000x1000 QR image of
	 * shareTargetUrl with the launcher icon on a background thread, saves it to the cache
	 * directory, then decodes the file on the UI thread. Tapping the rl layout dismisses it.
	 */
	public class QrCodePopup extends PopupWindow {

		ImageView qrImageView;

		public QrCodePopup(Context context, View parent) {

			View contentView = View.inflate(context, R.layout.view_qrcode, null);

			Animation animation = AnimationUtils.loadAnimation(context,
					R.anim.fade_in);
			contentView.startAnimation(animation);

			int w = ViewGroup.LayoutParams.MATCH_PARENT;
			int h = ViewGroup.LayoutParams.MATCH_PARENT;
			setWidth(w);
			setHeight(h);
			// A background drawable is set so that outside touches and the back key can dismiss
			// the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(contentView);
			// Anchored to qrCodeLayout's window; with match_parent width and height it covers the
			// whole screen.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			qrImageView = (ImageView) contentView.findViewById(R.id.iv_qrcode);
			RelativeLayout rl = (RelativeLayout) contentView.findViewById(R.id.rl);

			// Each popup writes to a new file, such as <cache>/qr_<millis>.jpg, so repeated opens
			// never reuse an older image.
			qrImagePath = getCacheDirPath(InviteFriendsActivity.this)
					+ File.separator + "qr_" + System.currentTimeMillis()
					+ ".jpg";

			// Generate the QR image off the UI thread, then show it
			new Thread(new Runnable() {

				@Override
				public void run() {
					boolean isGenerateQrSuccess = QrCodeGenerator
							.generateQrCode(shareTargetUrl,
									1000,
									1000,
									BitmapFactory.decodeResource(
											getResources(),
											R.drawable.ic_launcher),
									qrImagePath);
					// When generation fails nothing is shown, and the image view stays empty.
					if (isGenerateQrSuccess) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The image is decoded from the saved file, and setImageBitmap
								// must run on the UI thread, which is why runOnUiThread is used.
								qrImageView.setImageBitmap(BitmapFactory
										.decodeFile(qrImagePath));
							}
						});
					}
				}
			}).start();

			rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dismiss();
				}
			});
		}
	}
}
