/*
 * Drives a form for publishing a public activity or, when started with a non-empty activityNo,
 * loading and editing an existing one. Clicks open child screens (map, cost, labels, image picker
 * and cropper, rich-text editor, preview) and read their answers back in onActivityResult. Network
 * callbacks store their response in an inherited field and post a message code to the handler,
 * which ends in the switch of handleMessage3. On submit, validateForm runs first, then local
 * images in the introduction HTML are uploaded one at a time, each response starting the next, and
 * the form is posted after the last one. The fields index, uploadIndex and isPreview carry state
 * between these steps.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.base.ActivityDetailActivity2;
import com.belriria.toplay.bean.dto.ActivityDetailsDTO;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.util.DateTimePickerDialog;
import com.belriria.toplay.widget.ItemALayout;
import com.belriria.toplay.widget.ItemGLayout;
import com.belriria.toplay.widget.SearchAddressDialog;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.image.ImageLoader;
import com.belriria.utils.toast.AppContext;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.lbssearch.object.result.SuggestionResultObject;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布公开活动
 */
@ContentView(R.layout.activity_release_public_activity)
public class ReleasePublicActivityActivity extends ActivityDetailActivity2 {
	/**
	 * Switch image for the long-standing mode; a click swaps its drawable and flips isLongTime.
	 */
	@ViewInject(R.id.iv_time_limit)
	private ImageView timeSwitchBtn;

	/**
	 * Time picker row whose visibility also acts as the long-standing flag. validateForm and both
	 * submit methods treat VISIBLE as "times apply". GONE sends empty times with
	 * longStandingStatus "1".
	 */
	@ViewInject(R.id.ll_time_selector)
	private LinearLayout selectorLayout;

	/**
	 * Hidden entirely by switchToModifyMode.
	 */
	@ViewInject(R.id.ll_add_label)
	private LinearLayout addLabelLayout;

	/**
	 * Sent as recommendStatus, "1" when checked and "0" otherwise.
	 */
	@ViewInject(R.id.cb_promotion)
	private CheckBox ckb_promotion;

	/**
	 * 封面图
	 */
	@ViewInject(R.id.iv_cover)
	private ImageView coverImage;

	/**
	 * 图片行1
	 */
	@ViewInject(R.id.ll1)
	private LinearLayout imageRow1;

	/**
	 * 图1
	 */
	@ViewInject(R.id.iv1)
	private ImageView image1View;

	/**
	 * 图2
	 */
	@ViewInject(R.id.iv2)
	private ImageView image2View;

	/**
	 * 图片行2
	 */
	@ViewInject(R.id.ll2)
	private LinearLayout imageRow2;

	/**
	 * 图3
	 */
	@ViewInject(R.id.iv3)
	private ImageView image3View;

	/**
	 * 图4
	 */
	@ViewInject(R.id.iv4)
	private ImageView image4View;

	/**
	 * 提示
	 */
	@ViewInject(R.id.tv_tip)
	private TextView tv_tip;
	/**
	 * 位置输入框
	 */
	@ViewInject(R.id.et_address)
	private EditText addresstv;
	/**
	 * 开始时间
	 */
	@ViewInject(R.id.tv_start_time)
	private TextView startTimeTv;

	/**
	 * 结束时间
	 */
	@ViewInject(R.id.tv_end_time)
	private TextView endTimeTv;
    /**
     * 位置
     */
	@ViewInject(R.id.layout_address)
	private LinearLayout addressLayout;

	/**
	 * 开始时间
	 */
	@ViewInject(R.id.layout_time)
	private RelativeLayout startTimeLayout;

	/**
	 * Prefilled with the user's nickname in initView; validateForm reads it into sponsor.
	 */
	@ViewInject(R.id.et_nickname)
	private EditText holdnametv;
	/**
	 * Prefilled with the user's mobile number; validateForm reads it into activityMobile.
	 */
	@ViewInject(R.id.et_phone)
	private EditText holdmobiletv;

	/**
	 * Prefilled from the user's getRoom value and sent trimmed as activityWeixin.
	 */
	@ViewInject(R.id.et_weixin)
	private EditText weixinEdit;
	/**
	 * Prefilled from the user's getFloor value, or from the activity's QQ when details load, and
	 * sent as activityQq.
	 */
	@ViewInject(R.id.et_qq)
	private EditText qqEdit;

	/**
	 * Reopens the address search dialog whenever the address box becomes empty, so the address is
	 * picked from suggestions rather than typed. The other two callbacks do nothing.
	 */
	protected TextWatcher addressTextWatcher = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence s,int start,int count,int after){
        }
        @Override
        public void onTextChanged(CharSequence s,int start,int before,int count){
        	// Trimming makes text that is only whitespace count as empty too.
        	if (TextUtils.isEmpty(s.toString().trim())) {
				showAddressPicker();
			}
        }
        @Override
        public void afterTextChanged(Editable s){

        }
    };

	/**
	 * 位置
	 */
	@ViewInject(R.id.tv_address)
	private TextView addressTv;

	/**
	 * 费用
	 */
	@ViewInject(R.id.tv_cost)
	private TextView tvCost;

	/**
	 * 勾
	 */
	@ViewInject(R.id.radio2)
	private ImageView gouIv;

	/**
	 * Underlined in initView; a tap calls showServiceTerms.
	 */
	@ViewInject(R.id.tv_agreement)
	private TextView tv_agreement;

	/**
	 * Replaced with the edit-mode title by switchToModifyMode.
	 */
	@ViewInject(R.id.title)
	private TextView tv_title;

	/**
	 * Prompt shown while no label is set; hidden as soon as any chip is filled, and shown again
	 * when all three tags are cleared.
	 */
	@ViewInject(R.id.tv_add_label)
	private TextView addLabelTv;

	/**
	 * Each chip pairs with tvLabelN and selectedTagN. Empty chips are set INVISIBLE rather than
	 * GONE, so the remaining chips keep their positions.
	 */
	@ViewInject(R.id.rl_rable1)
	private RelativeLayout labelLayout1;
	@ViewInject(R.id.rl_rable2)
	private RelativeLayout labelLayout2;
	@ViewInject(R.id.rl_rable3)
	private RelativeLayout labelLayout3;

	/**
	 * Texts of the three chips, always written together with the matching selectedTag field.
	 */
	@ViewInject(R.id.tv_label1)
	private TextView tvLabel1;
	@ViewInject(R.id.tv_label2)
	private TextView tvLabel2;
	@ViewInject(R.id.tv_label3)
	private TextView tvLabel3;

	/**
	 * 活动标题
	 */
	@ViewInject(R.id.activity_name)
	private ItemGLayout goActivityTitle;

	/**
	 * 添加图片
	 */
	@ViewInject(R.id.layout_add)
	private LinearLayout llAddImage;

	/**
	 * 介绍
	 */
	@ViewInject(R.id.activity_description)
	private ItemALayout goActivityIntroduce;

	/**
	 * 活动介绍的HTML内容
	 */
	private String introduceHtml;

	/**
	 * 活动介绍中的图片
	 */
	private List<String> imageList = new ArrayList<String>();

	/**
	 * 上传到第几张图片
	 */
	private int uploadIndex = 0;

	/**
	 * 是否是修改界面
	 */
	private boolean modify = false;

	/**
	 * Handler target for all network results. The callbacks store their response first, then send
	 * a code: 1 for a cover or gallery upload, 2 for an introduction image, 1008 for publish, 1012
	 * for loaded details, 1088 for an edit and 1089 for a saved preview. In every case code 2
	 * calls autoLogin, code 1 is success, and anything else toasts the server message.
	 */
	@Override
	protected void handleMessage3(int msg) {
		// Any exception here, for example a null from a DTO getter, ends as a toast with its
		// message instead of escaping the handler.
		try {
			// Clears the loader that showEmptyLoading started before the request.
			hideLoading();
			switch (msg) {

			// Result of uploadPhoto for the slot chosen in index, which the cover or image click
			// set before the picker opened.
			case 1:
				if (uploadResponse.getCode() == 2) {
					autoLogin(this);
				} else if (uploadResponse.getCode() == 1) {
					// A success code with empty data still counts as a failed upload. The return
					// leaves the method without touching any slot.
					if (uploadResponse.getData().isEmpty()) {
						AppContext.getInstance().showToast("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25");
						return;
					}

					String imagePath = uploadResponse.getData();
					Log.i("===selectIndex==3", index+"");
					// Slot 0 is the cover. It shows the cropped bitmap, hides the add placeholder
					// and stores the server path in firstImagePath, which validateForm requires.
					if (index == 0) {
						coverImage.setImageBitmap(photoBitmap);
						llAddImage.setVisibility(View.GONE);
						firstImagePath = imagePath;
					} else if (index == 1) {
						imageRow1.setVisibility(View.VISIBLE);
						image1View.setImageBitmap(photoBitmap);
						image1View.setVisibility(View.VISIBLE);
						if (this.secondImagePath.isEmpty()) {
							tv_tip.setText("\u8fd8\u52695\u5f20\u56fe\u7247\u53ef\u4ee5\u4e0a\u4f20");
						}
						this.secondImagePath = imagePath;
					} else if (index == 2) {
						image2View.setImageBitmap(photoBitmap);
						image2View.setVisibility(View.VISIBLE);
						if (thirdImagePath.isEmpty()) {
							tv_tip.setText("\u8fd8\u52694\u5f20\u56fe\u7247\u53ef\u4ee5\u4e0a\u4f20");
						}
						thirdImagePath = imagePath;

					} else if (index == 3) {

						imageRow2.setVisibility(View.VISIBLE);
						image3View.setImageBitmap(photoBitmap);
						image3View.setVisibility(View.VISIBLE);
						if (fourthImagePath.isEmpty()) {
							tv_tip.setText("\u8fd8\u52693\u5f20\u56fe\u7247\u53ef\u4ee5\u4e0a\u4f20");
						}
						fourthImagePath = imagePath;
					} else if (index == 4) {

						imageRow2.setVisibility(View.VISIBLE);
						image4View.setImageBitmap(photoBitmap);
						image4View.setVisibility(View.VISIBLE);
						if (fifthImagePath.isEmpty()) {
							tv_tip.setText("\u8fd8\u52692\u5f20\u56fe\u7247\u53ef\u4ee5\u4e0a\u4f20");
						}
						fifthImagePath = imagePath;
					} else if (index == 5) {
						if (sixthImagePath.isEmpty()) {
							tv_tip.setText("\u8fd8\u52691\u5f20\u56fe\u7247\u53ef\u4ee5\u4e0a\u4f20");
						}
						sixthImagePath = imagePath;
					} else if (index == 6) {
						if (seventhImagePath.isEmpty()) {
							tv_tip.setText("\u8fd8\u52690\u5f20\u56fe\u7247\u53ef\u4ee5\u4e0a\u4f20");
						}
						seventhImagePath = imagePath;
					}

				} else {
					AppContext.getInstance().showToast(uploadResponse.getMessage());
				}
				break;

			// One introduction image has finished uploading. The returned name is prefixed with
			// the upload base URL and swapped into introduceHtml for the old local path, and the
			// list entry is replaced. uploadIndex then advances, and either the next entry is
			// uploaded or the submission that started the chain is resumed through isPreview.
			case 2:
				if (uploadResponse.getCode() == 2) {
					autoLogin(this);
				} else if (uploadResponse.getCode() == 1) {
					if (uploadResponse.getData().isEmpty()) {
						AppContext.getInstance().showToast("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25");
						return;
					}
					String thisImagePath = "http://www.service.example/upload/"+uploadResponse.getData();
					String oldImagePath = imageList.get(uploadIndex);
					// String.replace swaps every occurrence, so a local image used twice in the
					// HTML needs only one upload.
					introduceHtml = introduceHtml.replace(oldImagePath, thisImagePath);
					imageList.set(uploadIndex, thisImagePath);
					uploadIndex ++;
					// Example: with three local images and uploadIndex 0, the first response moves
					// to 1 and uploads item 1, and the second moves to 2 and uploads item 2. The
					// third sets uploadIndex to 3, so the submit method runs again, skips its scan
					// and posts.
					if (uploadIndex < imageList.size() ) {
						uploadImageFile(imageList.get(uploadIndex));
					}else{
						if (isPreview) {
							submitPreview();
						}else{
							submitActivity();
						}
					}
				} else {
					AppContext.getInstance().showToast(uploadResponse.getMessage());
				}

				break;
			// Publish succeeded: a toast is shown and this screen is finished through
			// ActivityStack.
			case 1008:
				if (httpResponse.getCode() == 1) {
					AppContext.getInstance().showToast("\u53d1\u5e03\u516c\u5f00\u6d3b\u52a8\u6210\u529f");
					ActivityStack.getInstance().finishActivity(ReleasePublicActivityActivity.class);
				} else if (httpResponse.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(httpResponse.getMessage());
				}

				break;
			// Details loaded. The data is parsed into an ActivityDetailsDTO; start and end arrive
			// as epoch milliseconds in strings and are formatted with dateFormat for the time
			// views.
			case 1012:
				if (httpResponse.getCode() == 1) {
					activityDetails = GsonHelper.getGson().fromJson(httpResponse.getData().toString(), ActivityDetailsDTO.class);
					activityStartTime = dateFormat.format(new Date(Long.valueOf(activityDetails.getActivityStartTime()).longValue()));
					startTimeTv.setText(activityStartTime);
					activityEndTime = dateFormat.format(new Date(Long.valueOf(activityDetails.getActivityEndTime()).longValue()));
					endTimeTv.setText(activityEndTime);
					activityTitle = activityDetails.getActivityTitle();
					goActivityTitle.getValue().setText(activityTitle);
					if (!TextUtils.isEmpty(activityDetails.getActivityQq())) {
						qqEdit.setText(activityDetails.getActivityQq());
					}
					// The null check comes first because getLongStandingStatus is unboxed in the
					// comparison. Status 1 hides the time row, which makes submission
					// long-standing, and shows the switch as on.
					if (activityDetails.getLongStandingStatus() != null && activityDetails.getLongStandingStatus() == 1) {
						selectorLayout.setVisibility(View.GONE);
						com.belriria.utils.image.ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_switch_on, timeSwitchBtn);
					}
					activityIntroduction = activityDetails.getActivityIntroduction();
					// introduceHtml must hold the loaded HTML so that the editor reopens with it
					// and validateForm finds an introduction.
					introduceHtml = activityIntroduction;
					// Only a marker is shown; the HTML itself stays in introduceHtml.
					goActivityIntroduce.getmValue().setText("\u5df2\u586b\u5199");

					// Tags are a comma-separated string, and only the first three are used.
					// Example: "a,b" sets tag1 "a" and tag2 "b" and leaves tag3 as it was.
					String actMark = activityDetails.getActivityMark();
					if (!actMark.isEmpty()) {
						String[] actMarks = actMark.split(",");
						if (actMarks.length>2) {
							selectedTag3 = actMarks[2];
						}
						if (actMarks.length>1) {
							selectedTag2 = actMarks[1];
						}
						if (actMarks.length>0) {
							selectedTag1 = actMarks[0];
						}
						addLabelTv.setVisibility(View.GONE);
						labelLayout1.setVisibility(selectedTag1.isEmpty() ? View.INVISIBLE : View.VISIBLE);
						tvLabel1.setText(selectedTag1);
						labelLayout2.setVisibility(selectedTag2.isEmpty() ? View.INVISIBLE : View.VISIBLE);
						tvLabel2.setText(selectedTag2);
						labelLayout3.setVisibility(selectedTag3.isEmpty() ? View.INVISIBLE : View.VISIBLE);
						tvLabel3.setText(selectedTag3);
					}

					// Location is kept as strings, ready for the request parameters. A null from
					// either getter throws and ends in the outer catch.
					longitude = activityDetails.getLongitude().toString();
					latitude = activityDetails.getLatitude().toString();
					city = activityDetails.getActivityCity();
					address = activityDetails.getActivityAddress();
					addressTv.setText(address);
					addresstv.setText(address);

					sponsor = activityDetails.getSponsor();
					holdnametv.setText(sponsor);
					refundType = activityDetails.getRefundType();
					// Concatenation turns the numeric day count into the string form that the cost
					// screen and the request use.
					refundDays = "" + activityDetails.getRefundDays();
					Gson gson = new Gson();
					// The price list is serialized back to JSON, the form in which it is passed to
					// SetJoinCostActivity and sent on submit.
					priceListJson = gson.toJson(activityDetails.getActivityPriceList());
					tvCost.setText("\u5df2\u8bbe\u7f6e");

					preActivityVideoPath = activityDetails.getPreActivityVideoPath();
					if (!preActivityVideoPath.isEmpty()) {
						activityVideoPath = activityDetails.getActivityVideoPath();
						Message message = new Message();
						message.what = 1;
					}

					// The stored path of the cover goes into firstImagePath for submission, while
					// the view displays getActivityCover.
					firstImagePath = activityDetails.getPreActivityCover();
					ImageLoader.getInstance().display(coverImage, activityDetails.getActivityCover(),
							R.drawable.default_img);
					llAddImage.setVisibility(View.GONE);

					// Gallery paths fill the slots from secondImagePath through seventhImagePath
					// in order, and index ends at the number of paths. Example: three paths set
					// index to 3. Only the first two get thumbnails, loaded from the upload base
					// URL plus the path.
					String activityImgPath = activityDetails.getActivityImgPath();
					if (!activityImgPath.isEmpty()) {
						String[] activityImgPaths = activityImgPath.split(",");
						if (activityImgPaths.length > 0) {
							index = 1;
							this.secondImagePath = activityImgPaths[0];
							ImageLoader.getInstance().display(image1View, "http://www.service.example/upload/"+activityImgPaths[0], R.drawable.default_img);

						}
						if (activityImgPaths.length > 1) {
							index = 2;
							thirdImagePath = activityImgPaths[1];
							ImageLoader.getInstance().display(image2View, "http://www.service.example/upload/"+activityImgPaths[1], R.drawable.default_img);
						}
						if (activityImgPaths.length > 2) {
							index = 3;
							fourthImagePath=activityImgPaths[2];
						}
						if (activityImgPaths.length > 3) {
							index = 4;
							fifthImagePath=activityImgPaths[3];
						}
						if (activityImgPaths.length > 4) {
							index = 5;
							sixthImagePath=activityImgPaths[4];
						}
						if (activityImgPaths.length > 5) {
							index = 6;
							seventhImagePath=activityImgPaths[5];
						}
					}
				} else if (httpResponse.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(httpResponse.getMessage());
				}
				break;
			// Edit succeeded: same handling as publish, with a different toast.
			case 1088:
				if (httpResponse.getCode() == 1) {
					AppContext.getInstance().showToast("\u4fee\u6539\u6d3b\u52a8\u6210\u529f");
					ActivityStack.getInstance().finishActivity(ReleasePublicActivityActivity.class);
				} else if (httpResponse.getCode() == 2) {
					autoLogin(this);
				} else {
					AppContext.getInstance().showToast(httpResponse.getMessage());
				}

				break;
			// Preview saved. The preview page is opened with the member's mobile number in its
			// URL, under request code 133. If it returns result 101, onActivityResult publishes.
			case 1089:
				if (httpResponse.getCode() == 1) {
					//打开预览页面
					String url = String.format("http://www.service.example/app/weixin/homePage/toPreviewActDetail?memberMobileNo=%s",
							UserManager.getInstance().getUser().getMobileNo());
					Bundle extras = new Bundle();
					extras.putString("url", url);
					Intent intent = new Intent(this, PreviewActivity.class);
					intent.putExtras(extras);
					startActivityForResult(intent, 133);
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

	/**
	 * 是否为预览
	 */
	private boolean isPreview = false;

	/**
	 * Sets defaults before any details load. Both times start at the current moment, the address
	 * comes from saved preferences when present, and the contact fields come from the current
	 * user. The intent extras decide between loading details and switching to edit mode.
	 */
	@SuppressLint("SimpleDateFormat") @Override
	protected void initView() {
		activityStartTime = dateFormat.format(new Date());
		activityEndTime = dateFormat.format(new Date());

		startTimeTv.setText(activityStartTime);
		endTimeTv.setText(activityEndTime);

		tv_agreement.setText(Html.fromHtml("<u>"+"\u300a\u6211\u8981\u73a9\u670d\u52a1\u534f\u8bae\u300b"+"</u>"));

		// The address, coordinates and city are taken from preferences only when a saved address
		// exists; otherwise these fields keep their inherited values.
		if (!ActivityNavigator.getInstance().getPreferences().getString("myAddress", "").isEmpty()) {
			address = ActivityNavigator.getInstance().getPreferences().getString("myAddress", "");
			addresstv.setText(address);
			latitude = ActivityNavigator.getInstance().getPreferences().getString("myLongitude", "");
			longitude = ActivityNavigator.getInstance().getPreferences().getString("myLatitude", "");
			city = ActivityNavigator.getInstance().getPreferences().getString("myCity", "");
		}
		String nickname = UserManager.getInstance().getUser().getNickname();
		holdnametv.setText(nickname);
		String mobileNo = UserManager.getInstance().getUser().getMobileNo();
		holdmobiletv.setText(mobileNo);
		String qq = UserManager.getInstance().getUser().getFloor();
		qqEdit.setText(qq);
		String weixin = UserManager.getInstance().getUser().getRoom();
		weixinEdit.setText(weixin);

		// Callers must always pass an activityNo extra, an empty one for a new activity, because
		// isEmpty is called on it without a null check.
		activityNo= getIntent().getStringExtra("activityNo");
		modify = getIntent().getBooleanExtra("modify", false);

		if (!activityNo.isEmpty()) {
			loadActivityDetails();
		}
		// Both listeners are attached after the address text is prefilled, so that setText cannot
		// open the picker.
		addresstv.setOnFocusChangeListener(focusChangeListener);
		addresstv.addTextChangedListener(addressTextWatcher);

		// Called last, so the sections it hides stay hidden whatever initView showed earlier.
		if (modify) {
			switchToModifyMode();
		}
	}

	/**
	 * 位置获得焦点的改变回调监听
	 * */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		// Focusing an empty address box opens the search dialog and drops focus, so the user never
		// starts typing into it directly.
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// 获得焦点且内容为空时弹出地址选择
				if (TextUtils.isEmpty(((EditText)v).getText().toString().trim())) {
					showAddressPicker();
					v.clearFocus();
				}
			}
		}
	};

	/**
	 * Results are told apart by request code. The map (100), cost (101), label (102) and preview
	 * (133) screens must also return their own result codes. The image flows are 1 for camera, 2
	 * for gallery, 3 for crop, 4 for the cover chooser and 5 for the rich editor. super is called
	 * last for every code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// parseLocationResult fills address and related fields from the map result, and both
		// address views then show the new address.
		if (requestCode == 100 && resultCode == 200) {
			try {
				parseLocationResult(data);
				addressTv.setText(address);
				addresstv.setText(address);
			} catch (Exception e) {
				e.printStackTrace();
				AppContext.getInstance().showToast("\u53d1\u751f\u672a\u77e5\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u4f4d\u7f6e");
			}
		}else if (requestCode == 101 && resultCode == 201) {
			try {
				refundType = data.getStringExtra("refundType");
				refundDays = data.getStringExtra("refundDays");
				// The key "privceListJson" is spelled as it stands, and the cost screen must use
				// the same key both ways.
				priceListJson = data.getStringExtra("privceListJson");
				tvCost.setText("\u5df2\u8bbe\u7f6e");
			} catch (Exception e) {
				e.printStackTrace();
				AppContext.getInstance().showToast("\u53d1\u751f\u672a\u77e5\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u8bbe\u7f6e");
			}
		}else if (requestCode == 102 && resultCode == 202) {
			// All three tags are reset first, so fewer returned labels clear the stale ones.
			// Example: "a" gives tag1 "a" and empty tag2 and tag3. With null or empty labels the
			// tags are cleared but the chip views are left unchanged.
			try {
				selectedTag1 ="";
				selectedTag2 ="";
				selectedTag3 ="";
				String strLabels = data.getStringExtra("labels");
				if (strLabels != null && !strLabels.isEmpty()) {
					String[] list = strLabels.split(",");
					if (list.length>=1) {
						selectedTag1 = list[0];
					}
					if (list.length>=2) {
						selectedTag2 = list[1];
					}
					if (list.length>=3) {
						selectedTag3 = list[2];
					}

					addLabelTv.setVisibility(View.GONE);
					labelLayout1.setVisibility(selectedTag1.isEmpty() ? View.INVISIBLE : View.VISIBLE);
					tvLabel1.setText(selectedTag1);
					labelLayout2.setVisibility(selectedTag2.isEmpty() ? View.INVISIBLE : View.VISIBLE);
					tvLabel2.setText(selectedTag2);
					labelLayout3.setVisibility(selectedTag3.isEmpty() ? View.INVISIBLE : View.VISIBLE);
					tvLabel3.setText(selectedTag3);
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppContext.getInstance().showToast("\u53d1\u751f\u672a\u77e5\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u8bbe\u7f6e");
			}
		} else if (requestCode == 2) {
			if (data != null) {
				Uri uri = data.getData();
				if (uri == null) {
					return;
				}
				cropImage(uri);
			}
		} else if (requestCode == 1) {
			if (isSdCardMounted()) {
				photoFile = new File(Environment.getExternalStorageDirectory(), "my_info_photo.jpg");
				if (photoFile == null) {
					return;
				}
				Uri uri = Uri.fromFile(photoFile);
				if (uri == null) {
					return;
				}
				cropImage(uri);
			} else {
				AppContext.getInstance().showToast("\u672a\u627e\u5230\u5b58\u50a8\u5361\uff0c\u65e0\u6cd5\u5b58\u50a8\u7167\u7247\uff01");
			}
		} else if (requestCode == 3) {//剪切照片
			Log.i("===selectIndex==2", index+"");
			if (data != null) {
				try {
					photoBitmap = data.getParcelableExtra("data");
					if (photoBitmap == null) {
						return;
					}
					uploadPhoto(photoBitmap);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e(e.getMessage()+"");
					AppContext.getInstance().showToast("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
				}
			}
		} else if (requestCode == 4) {
			List<String> list = getImagePaths(data);
			if (list!=null && list.size()>0) {
				ImageLoader.getInstance().display(coverImage, "http://www.service.example/upload/"+list.get(0), R.drawable.default_img);
				llAddImage.setVisibility(View.GONE);
			}else{
				coverImage.setImageResource(R.color.bg_publish_cover);
				llAddImage.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == 5 && data != null) {
			introduceHtml = data.getStringExtra("html_content");
			if (!TextUtils.isEmpty(introduceHtml)) {
				goActivityIntroduce.setValue("\u5df2\u586b\u5199");
				imageList = data.getStringArrayListExtra("html_images");
			}else{
				goActivityIntroduce.setValue("");
			}
		}else if (requestCode == 133 && resultCode == 101) {
			isPreview = false;
			submitActivity();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Single click handler bound through the annotation to every listed view id.
	 */
	@OnClick({R.id.ll_preview, R.id.ll_submit, R.id.iv_left, R.id.iv_right, R.id.address_arrow, R.id.ll_join_cost, R.id.iv1, R.id.iv2,
			R.id.iv3, R.id.iv4, R.id.tv_start_time, R.id.tv_end_time, R.id.activity_description, R.id.ll_add_label, R.id.iv_cover, R.id.ll_select_address, R.id.iv_label_delete3,
			R.id.iv_label_delete2, R.id.iv_label_delete1, R.id.radio2, R.id.tv_agreement, R.id.iv_time_limit})
	public void selectOnClick(View v) {
		switch (v.getId()) {
		
		// Each image slot stores its index before the source dialog opens, so the crop and upload
		// results land in that slot.
		case R.id.iv1:
			index = 1;
			showImageSourceDialog();
			break;
		case R.id.iv2:
			index = 2;
			showImageSourceDialog();
			break;
		case R.id.iv3:
			index = 3;
			showImageSourceDialog();
			break;
		case R.id.iv4:
			index = 4;
			showImageSourceDialog();
			break;
		// Publish directly, without preview.
		case R.id.ll_submit:
			isPreview = false;
			submitActivity();
			break;
		case R.id.iv_left:
			ActivityStack.getInstance().finishActivity(ReleasePublicActivityActivity.class);
			break;
		// Opens the senior release screen on top of this one.
		case R.id.iv_right:
			ActivityNavigator.getInstance().startActivity(ReleaseSeniorActivityActivity.class);
			break;
		// Opens the map picker for request code 100 and also shows a new search dialog at the same
		// time.
		case R.id.ll_select_address:
				Intent intent = new Intent(this, SelectAdressByMapActivity.class);
				startActivityForResult(intent, 100);
				SearchAddressDialog mSearchAddressDialog = new SearchAddressDialog(this);
				mSearchAddressDialog.show();
			break;
		case R.id.address_arrow:
			Intent intent1 = new Intent(this, SelectAdressByMapActivity.class);
			startActivityForResult(intent1, 100);
			break;
		// The cover chooser receives the non-empty paths of the cover and of slots two to six;
		// seventhImagePath is not offered.
		case R.id.iv_cover:
			index = 0;
			Intent intent2 = new Intent(this, ImageChooseActivity.class);
			List<String> chooseList = new ArrayList<String>();
			if (!TextUtils.isEmpty(firstImagePath)) {
				chooseList.add(firstImagePath);
			}
			if (!TextUtils.isEmpty(secondImagePath)) {
				chooseList.add(secondImagePath);
			}
			if (!TextUtils.isEmpty(thirdImagePath)) {
				chooseList.add(thirdImagePath);
			}
			if (!TextUtils.isEmpty(fourthImagePath)) {
				chooseList.add(fourthImagePath);
			}
			if (!TextUtils.isEmpty(fifthImagePath)) {
				chooseList.add(fifthImagePath);
			}
			if (!TextUtils.isEmpty(sixthImagePath)) {
				chooseList.add(sixthImagePath);
			}
			intent2.putStringArrayListExtra("imgList", (ArrayList<String>) chooseList);
			startActivityForResult(intent2, 4);

			break;
		// The editor receives the current HTML and image list, so reopening it continues the
		// earlier edit.
		case R.id.activity_description:
			Intent introductionIntent = new Intent(this, RichEditorActivity.class);
			if (!TextUtils.isEmpty(introduceHtml)) {
				introductionIntent.putExtra("html_content", introduceHtml);
			}
			introductionIntent.putStringArrayListExtra("html_images", (ArrayList<String>) imageList);
			startActivityForResult(introductionIntent, 5);
			break;
		// The new drawable is picked from the state before the flip. The time row is then hidden
		// or shown, and that visibility decides whether the times are sent.
		case R.id.iv_time_limit:
			long imageId = isLongTime ? R.drawable.icon_switch_off : R.drawable.icon_switch_on;
			
			com.belriria.utils.image.ImageLoader.getInstance().displayImage("drawable://"+imageId, timeSwitchBtn);
			isLongTime = !isLongTime;
			if (isLongTime) {
				selectorLayout.setVisibility(View.GONE);
			}else{
				selectorLayout.setVisibility(View.VISIBLE);
			}
			break;
		// The text view's current value seeds the picker. validateForm later reads the times from
		// the text views, not from these fields.
		case R.id.tv_start_time:
			hideKeyboard();
			activityStartTime = startTimeTv.getText().toString();
			DateTimePickerDialog startTimeDialog = new DateTimePickerDialog(this,activityStartTime);
			startTimeDialog.show2(startTimeTv);
			break;
		case R.id.tv_end_time:
			hideKeyboard();
			activityEndTime = endTimeTv.getText().toString();
			DateTimePickerDialog endTimeDialog = new DateTimePickerDialog(this,activityEndTime);
			endTimeDialog.show2(endTimeTv);
			break;

		// The cost screen gets the current refund values and price JSON, and its answer comes back
		// under 101/201.
		case R.id.ll_join_cost:
		Intent costIntent = new Intent(this, SetJoinCostActivity.class);
		costIntent.putExtra("refundType", refundType);
		costIntent.putExtra("refundDays", refundDays);
		costIntent.putExtra("privceListJson", priceListJson);
		startActivityForResult(costIntent, 101);
		break;
	// The label screen gets the three current tags, and its answer comes back under 102/202.
	case R.id.ll_add_label:
		Intent labelIntent = new Intent(this, SelectLabelActivity.class);
		labelIntent.putExtra("label1", selectedTag1);
		labelIntent.putExtra("label2", selectedTag2);
		labelIntent.putExtra("label3", selectedTag3);
		startActivityForResult(labelIntent, 102);
		break;

	
	// Removing a chip hides it and clears both its text and its tag. The add prompt returns once
	// all three tags are "".
	case R.id.iv_label_delete3:
		labelLayout3.setVisibility(View.INVISIBLE);
		tvLabel3.setText("");
		selectedTag3 = "";
		if (selectedTag1=="" && selectedTag2=="" && selectedTag3=="") {
			addLabelTv.setVisibility(View.VISIBLE);
		}
		break;
	case R.id.iv_label_delete2:
		labelLayout2.setVisibility(View.INVISIBLE);
		tvLabel2.setText("");
		selectedTag2 = "";
		if (selectedTag1=="" && selectedTag2=="" && selectedTag3=="") {
			addLabelTv.setVisibility(View.VISIBLE);
		}
		break;
	case R.id.iv_label_delete1:
		labelLayout1.setVisibility(View.INVISIBLE);
		tvLabel1.setText("");
		selectedTag1 = "";
		if (selectedTag1=="" && selectedTag2=="" && selectedTag3=="") {
			addLabelTv.setVisibility(View.VISIBLE);
		}
		break;

	// Agreement tick; validateForm refuses to submit while enabled is false.
	case R.id.radio2:
		enabled = !enabled;
		gouIv.setImageResource(enabled ? R.drawable.icon_gou_on : R.drawable.icon_gou);
		break;
	case R.id.tv_agreement:
		showServiceTerms();
		break;
	// Marks the flow as preview so that an upload chain resumes into submitPreview.
	case R.id.ll_preview:
		//先提交图片,所有url完成上传后再提交活动数据
		isPreview = true;
		submitPreview();
		break;
	default:
		break;
	}
	}

	/**
	 * 提交活动之前要验证活动数据
	 */
	private boolean validateForm() {
		boolean error = true;//有错误
		
		activityTitle = goActivityTitle.getValue().getText().toString().trim();
		activityIntroduction = introduceHtml;
		activityStartTime = startTimeTv.getText().toString().trim();
		activityEndTime = endTimeTv.getText().toString().trim();
		sponsor = holdnametv.getText().toString().trim();
		activityMobile = holdmobiletv.getText().toString().trim();
		
		if (firstImagePath.isEmpty()) {
			AppContext.getInstance().showToast("\u8bf7\u4e0a\u4f20\u5c01\u9762\u56fe\u7247");
		}else if (activityTitle.isEmpty()) {
			AppContext.getInstance().showToast("\u8bf7\u8f93\u5165\u6d3b\u52a8\u6807\u9898");
		}else if (TextUtils.isEmpty(activityIntroduction) ) {
			AppContext.getInstance().showToast("\u8bf7\u8f93\u5165\u6d3b\u52a8\u4ecb\u7ecd");
		}else if (activityStartTime.isEmpty() && selectorLayout.getVisibility() == View.VISIBLE) {
			AppContext.getInstance().showToast("\u8bf7\u9009\u62e9\u6d3b\u52a8\u5f00\u59cb\u65f6\u95f4");
		}else if (activityEndTime.isEmpty() && selectorLayout.getVisibility() == View.VISIBLE) {
			AppContext.getInstance().showToast("\u8bf7\u9009\u62e9\u6d3b\u52a8\u7ed3\u675f\u65f6\u95f4");
		}else if (address.isEmpty()) {
			AppContext.getInstance().showToast("\u8bf7\u9009\u62e9\u6d3b\u52a8\u4f4d\u7f6e");
		}else if (sponsor.isEmpty()) {
			AppContext.getInstance().showToast("\u8bf7\u8f93\u5165\u6635\u79f0");
		}else if (activityMobile.isEmpty()) {
			AppContext.getInstance().showToast("\u8bf7\u8f93\u5165\u7535\u8bdd");
		}else if (!enabled) {
			AppContext.getInstance().showToast("\u8bf7\u52fe\u9009\u6211\u8981\u73a9\u670d\u52a1\u534f\u8bae");
		}else if(getTypesText().isEmpty()){
			AppContext.getInstance().showToast("\u8bf7\u6dfb\u52a0\u6d3b\u52a8\u6807\u7b7e");
		}else{
			error = false;//没有错误
		}
		
		return error;
	}

	/**
	 * 上传完所有图片后,检查是否全是网络路径再执行提交
	 */
	private void submitPreview() {
		hideKeyboard();
		if (validateForm()) {
			return;//如果有错误，不再验证后面步骤
		}
		if (imageList.size() > 0 && uploadIndex < imageList.size()) {
			for (String url : imageList) {
				if (TextUtils.isEmpty(url) || !url.startsWith("http") ) {
					uploadImageFile(imageList.get(uploadIndex));
					break;
				}
				uploadIndex ++;
			}
		}
		// Reached with uploadIndex at the list size only when nothing is left to upload; an empty
		// imageList always passes.
		if (uploadIndex >= imageList.size()) {
			RequestParams requestParams = new RequestParams();
			requestParams.addQueryStringParameter("activityType", "public_activity");
			requestParams.addQueryStringParameter("memberMobileNo", UserManager.getInstance().getUser().getMobileNo());
			requestParams.addQueryStringParameter("activityTitle", activityTitle);
			requestParams.addQueryStringParameter("activityAddress", address);
			requestParams.addQueryStringParameter("activityCity", city);
			requestParams.addQueryStringParameter("activityIntroduction", activityIntroduction);
			requestParams.addQueryStringParameter("activityStartTime", selectorLayout.getVisibility() == View.VISIBLE ? activityStartTime : "");
			requestParams.addQueryStringParameter("activityEndTime", selectorLayout.getVisibility() == View.VISIBLE ? activityEndTime : "");
			requestParams.addQueryStringParameter("longitude", longitude);
			requestParams.addQueryStringParameter("latitude", latitude);
			requestParams.addQueryStringParameter("activityCover", firstImagePath);
			requestParams.addQueryStringParameter("activityImgPath", getImagePathsText());
			requestParams.addQueryStringParameter("activityVideoPath", preActivityVideoPath);
			requestParams.addQueryStringParameter("activityMark", getTypesText());
			requestParams.addQueryStringParameter("refundType", refundType);
			requestParams.addQueryStringParameter("refundDays", refundDays);
			requestParams.addQueryStringParameter("priceListJson", priceListJson);
			requestParams.addQueryStringParameter("sponsor", sponsor);//取界面输入昵称
			requestParams.addQueryStringParameter("activityMobile", activityMobile);//取界面输入电话
			requestParams.addQueryStringParameter("activityWeixin", weixinEdit.getText().toString().trim());
			requestParams.addQueryStringParameter("activityQq", qqEdit.getText().toString().trim());
			requestParams.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
			requestParams.addQueryStringParameter("recommendStatus", ckb_promotion.isChecked() ? "1" : "0");
			// 0 means not long-standing and 1 means long-standing, derived from the time row as in
			// validateForm.
			requestParams.addQueryStringParameter("longStandingStatus", selectorLayout.getVisibility() == View.VISIBLE ? "0" : "1");//活动长期有效状态：0否 1是

			HttpHelper.getInstance().post("https://www.service.example/app/weixin/homePage/savePreviewActDetail", requestParams, new HttpCallback() {

				@Override
				public void onResponse(HttpResponse resp) {
					httpResponse = resp;
					// Reset so that the next submission scans the image list from its start again.
					uploadIndex = 0;
					handler.sendEmptyMessage(1089);
				}
			});
			// The loader is shown after the request starts and is hidden at the top of
			// handleMessage3.
			showEmptyLoading();
		}
	}
	
	/**
	 * 上传完所有图片后,检查是否全是网络路径再执行提交
	 */
	private void submitActivity() {
		hideKeyboard();
		if (validateForm()) {
			return;//如果有错误，不再验证后面步骤
		}
		if (imageList.size() > 0 && uploadIndex < imageList.size()) {
			for (String url : imageList) {
				if (TextUtils.isEmpty(url) || !url.startsWith("http") ) {
					uploadImageFile(imageList.get(uploadIndex));
					break;
				}
				uploadIndex ++;
			}
		}
		if (uploadIndex >= imageList.size()) {
			RequestParams requestParams = new RequestParams();
			requestParams.addQueryStringParameter("activityTitle", activityTitle);
			requestParams.addQueryStringParameter("activityAddress", address);
			requestParams.addQueryStringParameter("activityCity", city);
			requestParams.addQueryStringParameter("activityIntroduction", activityIntroduction);
			requestParams.addQueryStringParameter("activityStartTime", selectorLayout.getVisibility() == View.VISIBLE ? activityStartTime : "");
			requestParams.addQueryStringParameter("activityEndTime", selectorLayout.getVisibility() == View.VISIBLE ? activityEndTime : "");
			requestParams.addQueryStringParameter("longitude", longitude);
			requestParams.addQueryStringParameter("latitude", latitude);
			requestParams.addQueryStringParameter("activityCover", firstImagePath);
			requestParams.addQueryStringParameter("activityImgPath", getImagePathsText());
			requestParams.addQueryStringParameter("activityVideoPath", preActivityVideoPath);
			requestParams.addQueryStringParameter("activityMark", getTypesText());
			requestParams.addQueryStringParameter("refundType", refundType);
			requestParams.addQueryStringParameter("refundDays", refundDays);
			requestParams.addQueryStringParameter("priceListJson", priceListJson);
			requestParams.addQueryStringParameter("sponsor", sponsor);//取界面输入昵称
			requestParams.addQueryStringParameter("activityMobile", activityMobile);//取界面输入电话
			requestParams.addQueryStringParameter("activityWeixin", weixinEdit.getText().toString().trim());
			requestParams.addQueryStringParameter("activityQq", qqEdit.getText().toString().trim());
			requestParams.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
			requestParams.addQueryStringParameter("recommendStatus", ckb_promotion.isChecked() ? "1" : "0");
			requestParams.addQueryStringParameter("longStandingStatus", selectorLayout.getVisibility() == View.VISIBLE ? "0" : "1");//活动长期有效状态：0否 1是
			
		    // A new activity goes to the add endpoint. In edit mode the update endpoint is used
		    // and activityNo identifies the record.
		    String urlAppend = "activity/addPublicActivity";
			if (modify) {
				urlAppend = "activity/updateActDetails";
				requestParams.addQueryStringParameter("activityNo", activityNo);
			}
			
			HttpHelper.getInstance().post("https://www.service.example/app/api/"+urlAppend, requestParams, new HttpCallback() {

				@Override
				public void onResponse(HttpResponse resp) {
					httpResponse = resp;
					uploadIndex = 0;
					// The code must match modify so that handleMessage3 shows the matching success
					// toast.
					if (modify) {
						handler.sendEmptyMessage(1088);
					}else{
						handler.sendEmptyMessage(1008);
					}
				}
			});
			showEmptyLoading();
		}
	}
	
	/**
	 * 进入修改界面
	 */
	private void switchToModifyMode(){
		addressLayout.setVisibility(View.GONE);
		startTimeLayout.setVisibility(View.GONE);
		addLabelLayout.setVisibility(View.GONE);
		selectorLayout.setVisibility(View.GONE);
		tv_title.setText("\u4fee\u6539\u6d3b\u52a8");
	}
	
	/**
	 * 显示地址选择对话框
	 */
	private void showAddressPicker(){
		// The dialog is created once and reused, and its listener is set only at creation.
		if (pickerDialog == null) {
			pickerDialog = new SearchAddressDialog(this);
			pickerDialog.setOnSuggestionSelectedListener(suggestionListener);
		}
        pickerDialog.show();
        // Clearing focus keeps the focus listener from reopening the dialog straight away.
        addresstv.clearFocus();
	}
	
	/**
	 * 搜索对话框选择地址回调
	 */
	private SearchAddressDialog.OnSuggestionSelectedListener suggestionListener = new SearchAddressDialog.OnSuggestionSelectedListener() {
		
		// Fills the address box and the address field with "title(address)", or just the title
		// when the address is empty. The city is stored without its last character, so "Abc"
		// becomes "Ab". Because the box is non-empty afterwards, the text watcher does not reopen
		// the picker.
		@Override
		public void onSuggestionSelected(SuggestionResultObject.SuggestionData suggestionData) {
			if (!suggestionData.address.isEmpty()) {
				addresstv.setText(suggestionData.title+"("+suggestionData.address+")");	
			}else{
				addresstv.setText(suggestionData.title);	
			}
			longitude = String.valueOf(suggestionData.location.lat);
			latitude =  String.valueOf(suggestionData.location.lng);
			city = suggestionData.city;
			// The emptiness check avoids substring(0, -1) on an empty city.
			if (!TextUtils.isEmpty(city)) {
				city = city.substring(0,city.length()-1);
			}
			if (!suggestionData.address.isEmpty()) {
				address=suggestionData.title+"("+suggestionData.address+")";
			}else{
				address=suggestionData.title;
			}
		}
	};
	
}
