/*
 * Shows one order, fetched by the number passed in the intent, and lets the user act on it
 * according to its status: pay an unpaid order through WeChat or Alipay, cancel it, delete it, or
 * open the comment screen. Every server call saves its reply in the inherited response field and
 * posts a message code (1034 detail, 1043 recommendations, 1014 WeChat parameters, 1023 payment
 * check), and handleMessage dispatches on that code. Alipay results come back on a separate
 * payHandler instead. The flag waitingForPayResult links the WeChat request to the next onResume,
 * which then checks payment instead of reloading the order.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.domain.OrderPrice;
import com.belriria.toplay.bean.domain.OrderProducts;
import com.belriria.toplay.bean.dto.ActivityDTO;
import com.belriria.toplay.bean.dto.ActivityListModeDetailDTO;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.com.enums.OrderPayType;
import com.belriria.toplay.com.enums.OrderStatus;
import com.belriria.toplay.com.enums.PayType;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.config.AppConstants;
import com.belriria.toplay.dialog.TipDialog;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.toplay.pay.PayResult;
import com.belriria.toplay.pay.PaySigner;
import com.belriria.toplay.util.QrCodeUtil;
import com.belriria.toplay.wxapi.WeixinPayParams;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.image.ImageLoader;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.widgets.listview.NoScrollListView;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.WriterException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_my_order_detail)
public class MyOrderDetailActivity extends BaseActivity {

	@ViewInject(R.id.tv_price)
	private TextView priceText;

	@ViewInject(R.id.tv_order_time)
	private TextView orderTimeText;

	@ViewInject(R.id.tv_total_price)
	private TextView totalPriceText;

	@ViewInject(R.id.rl_pay_notice)
	private RelativeLayout payNoticeLayout;

	@ViewInject(R.id.ll_ticket)
	private LinearLayout ticketLayout;

	@ViewInject(R.id.ll_pay_select)
	private LinearLayout paySelectLayout;

	@ViewInject(R.id.ll_pay_mode)
	private LinearLayout payModeLayout;

	@ViewInject(R.id.tv_status)
	private TextView statusText;

	@ViewInject(R.id.ll_recommend_list)
	private LinearLayout recommendLayout;

	@ViewInject(R.id.btn_pay)
	private Button payButton;

	@ViewInject(R.id.tv_cancel)
	private TextView cancelText;

	@ViewInject(R.id.tv_delete)
	private TextView deleteText;

	@ViewInject(R.id.tv_comment)
	private TextView commentText;

	@ViewInject(R.id.tv_ticket_no)
	private TextView ticketNoText;

	@ViewInject(R.id.tv_ticket_code)
	private TextView ticketCodeText;

	@ViewInject(R.id.tv_ticket_price)
	private TextView ticketPriceText;

	@ViewInject(R.id.iv_ticket)
	private ImageView ticketImage;
	
	@ViewInject(R.id.iv_pay)
	private ImageView payImage;
	
	@ViewInject(R.id.tv_pay)
	private TextView payText;
	
	@ViewInject(R.id.no_scroll_listview)
	private NoScrollListView activityListView;
	
	@ViewInject(R.id.no_scroll_listview_price)
	private NoScrollListView priceListView;
	
	@ViewInject(R.id.list_activity_notice)
	private NoScrollListView noticeListView;

	@ViewInject(R.id.radiogroup_1)
	private ImageView check1Image;

	@ViewInject(R.id.radiogroup_2)
	private ImageView check2Image;

	@ViewInject(R.id.radiogroup_3)
	private ImageView check3Image;

	@ViewInject(R.id.tv_order_no)
	private TextView orderNoText;

	@ViewInject(R.id.tv_title)
	private TextView titleText;

	@ViewInject(R.id.tv_time)
	private TextView timeText;

	@ViewInject(R.id.tv_address)
	private TextView addressText;

	/**
	 * Rows for the recommended-activity list; activityAdapter reads from this list, so it is
	 * refilled in place rather than replaced.
	 */
	private List<Object> activityItems = new ArrayList<Object>();
	
	/**
	 * Rows for the product cost list; bindOrderDetail refills it after bindProducts has built
	 * productAdapter over it.
	 */
	private List<Object> productItems = new ArrayList<Object>();
	
	/**
	 * Set only by a successful 1034 reply; the click, pay, cancel and delete paths read it, so
	 * they assume the detail has already loaded.
	 */
	private ActivityDTO orderDetail;

	/**
	 * Order number from the launching intent's "orderNo" extra; used for the detail request and
	 * passed on to the join-result screen.
	 */
	private String orderNo;

	private ActivityListAdapter activityAdapter;
	
	private ActivityListAdapter priceAdapter;
	
	private ActivityListAdapter productAdapter;

	private IWXAPI wxApi;

	/**
	 * True from the moment a WeChat pay request is sent until the next onResume, which uses it to
	 * tell a return from WeChat apart from an ordinary resume.
	 */
	private boolean waitingForPayResult = false;

	@Override
	protected void initViews() {
		initBackButton();
		setTitleText("订单详情");
	}

	@Override
	protected void initData() {
		orderNo = getIntent().getStringExtra("orderNo");
	}

	/**
	 * Each resume either handles a return from WeChat or reloads the order, so returning from the
	 * comment screen shows the current status.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 从微信支付返回
		if (waitingForPayResult) {
			dismissLoading();
			waitingForPayResult = false;
			// Payment is checked with the server only when AppConstants.defaultLimit is 0; any
			// other value just shows defaultText as a toast when it is non-empty.
			if (AppConstants.defaultLimit == 0) {
				checkPayStatus();
			} else {
				if (null != AppConstants.defaultText && !"".equals(AppConstants.defaultText)) {
					AppContext.getInstance().showToast(AppConstants.defaultText);
				}
			}
			// Both shared values are reset so that a later resume does not act on the same payment
			// result again.
			AppConstants.defaultText = "";
			AppConstants.defaultLimit = 999;
		} else {
			loadOrderDetail();
		}
	}

	@Override
	protected void handleMessage(int what) {
		try {
			dismissLoading();
			// The response read in each case is whatever the latest callback stored in the shared
			// field before posting its code.
			switch (what) {
			// In every case, reply code 1 means success, 2 triggers autoLogin, and anything else
			// shows the server message.
			case 1034:
				if (response.getCode() == 1) {
					orderDetail = GsonHelper.getGson().fromJson(
							response.getData().toString(),
							ActivityDTO.class);
					// Only prices with a non-empty admission notice become rows; for example,
					// three prices where one has an empty notice give two rows. If the price list
					// is null or empty, the notice list is hidden instead.
					if(null != orderDetail && null != orderDetail.getOrderPriceList() && orderDetail.getOrderPriceList().size() > 0){
						List<Object> priceItems = new ArrayList<Object>();
						for(OrderPrice price:orderDetail.getOrderPriceList()){
							if(!TextUtils.isEmpty(price.getAdmissionNotice())){
								priceItems.add(price);
							}
						}
						showNotices(priceItems);
					}else{
						noticeListView.setVisibility(View.GONE);
					}
					// Binding runs even when no notices were shown, because the rest of the screen
					// does not depend on them.
					bindOrderDetail();
				} else if (response.getCode() == 2) {
					autoLogin(MyOrderDetailActivity.this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			case 1043:
				if (response.getCode() == 1) {
					// The data is an object whose "rows" array holds the recommended activities;
					// parsing fails into the catch below if "rows" is absent.
					JSONObject jsonObject = new JSONObject(response.getData());
					List<ActivityListModeDetailDTO> list = GsonHelper.getGson()
							.fromJson(
									jsonObject.getJSONArray("rows").toString(),
									new TypeToken<List<ActivityListModeDetailDTO>>() {
									}.getType());
					activityItems.clear();
					activityItems.addAll(list);
					// activityAdapter exists here because showRecommend builds it before calling
					// loadRecommend.
					activityAdapter.notifyDataSetChanged();
				} else if (response.getCode() == 2) {
					autoLogin(MyOrderDetailActivity.this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			case 1014:
				if (response.getCode() == 1) {
					WeixinPayParams params = GsonHelper.getGson()
							.fromJson(
									response.getData().toString(),
									WeixinPayParams.class);
					// startWeixinPay sets waitingForPayResult only when it actually sends the
					// request, so the loading message stays up only in that case; after an upgrade
					// prompt, the loading started by doPay was already dismissed above.
					startWeixinPay(params);
					if (waitingForPayResult) {
						showLoadingMessage("正在支付…");
					}
				} else if (response.getCode() == 2) {
					autoLogin(MyOrderDetailActivity.this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			case 1023:
				if (response.getCode() == 1) {
					// The server has confirmed payment, so the user is sent to the join-result
					// screen and this one is closed.
					showJoinResult();
				} else if (response.getCode() == 2) {
					autoLogin(MyOrderDetailActivity.this);
				} else {
					AppContext.getInstance().showToast(response.getMessage());
				}
				break;
			}
		} catch (Exception e) {
			// Any parse or JSON error ends up here and is shown to the user as a toast rather than
			// crashing the screen.
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}
	
	/**
	 * Builds a new adapter over the filtered prices each time the detail loads, with one
	 * title-and-notice row per price.
	 */
	private void showNotices(final List<Object> notices) {
		priceAdapter = new ActivityListAdapter(notices, new ItemViewProvider() {
			@Override
			public View getView(View convertView, Object object, int position) {
				OrderPrice item = (OrderPrice) object;
				ViewHolder holder = null;
				// Standard view reuse: a new row is inflated only when no recycled view is given,
				// and its holder travels in the view's tag.
				if (convertView == null) {
					convertView = LayoutInflater.from(MyOrderDetailActivity.this).inflate(R.layout.layout_item_activity_notice, null);
					holder = new ViewHolder();
					holder.titleText = (TextView) convertView.findViewById(R.id.tv_ticket_title);
					holder.noticeText = (TextView) convertView.findViewById(R.id.tv_ticket_notice);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The title wraps the price's activity price name in parentheses after the
				// admission-notice label.
				holder.titleText.setText("入场须知("+item.getActivityPriceName()+")");
				holder.noticeText.setText(item.getAdmissionNotice());
				return convertView;
			}
		});
		noticeListView.setAdapter(priceAdapter);
	}

	/**
	 * The three rows act as a radio group: tapping one sets payChannel and lights only its check
	 * icon. The remaining ids start the order actions.
	 */
	@OnClick({ R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.btn_pay, R.id.tv_cancel,
			R.id.tv_delete, R.id.tv_comment })
	public void selectOnClick(View view) {
		switch (view.getId()) {
		case R.id.rl_1:
			// Channel 1 sends doPay to the WeChat path, 2 to Alipay and 3 to the not-yet-available
			// bank card message.
			payChannel = 1;
			check1Image.setImageResource(R.drawable.icon_check_on);
			check2Image.setImageResource(R.drawable.icon_check);
			check3Image.setImageResource(R.drawable.icon_check);
			break;
		case R.id.rl_2:
			payChannel = 2;
			check1Image.setImageResource(R.drawable.icon_check);
			check2Image.setImageResource(R.drawable.icon_check_on);
			check3Image.setImageResource(R.drawable.icon_check);
			break;
		case R.id.rl_3:
			payChannel = 3;
			check1Image.setImageResource(R.drawable.icon_check);
			check2Image.setImageResource(R.drawable.icon_check);
			check3Image.setImageResource(R.drawable.icon_check_on);
			break;
		case R.id.btn_pay:
			doPay();
			break;
		case R.id.tv_cancel:
			showCancelDialog();
			break;
		case R.id.tv_delete:
			showDeleteDialog();
			break;
		case R.id.tv_comment:
			// Uses orderDetail, so the comment button only works after the detail has loaded; it
			// is made visible only for the nocomment status.
			Bundle bundle = new Bundle();
			bundle.putString("activityNo", orderDetail.getActivityNo());
			bundle.putString("orderNo", orderDetail.getOrderNo());
			ActivityNavigator.getInstance().startActivity(
					ActivityManageCommentActivity.class, bundle);
			break;
		}
	}

	/**
	 * Posts the user's token and orderNo; the reply is handled under code 1034.
	 */
	private void loadOrderDetail() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("orderNo", orderNo);
		HttpHelper.getInstance().post("https://www.shop.example/app/api/order/getOrderDetail", params,
				new HttpCallback() {
					@Override
					public void onResponse(HttpResponse response) {
						// Stores the reply before posting the message, because handleMessage reads
						// it from the field rather than from the message.
						MyOrderDetailActivity.this.response = response;
						handler.sendEmptyMessage(1034);
					}
				});

	}

	/**
	 * Called from bindOrderDetail for every status except unpaid; it creates the adapter first so
	 * the 1043 reply has something to notify.
	 */
	private void showRecommend() {
		recommendLayout.setVisibility(View.VISIBLE);
		activityAdapter = new ActivityListAdapter(activityItems,
				new ItemViewProvider() {
					@SuppressLint("UseValueOf")
					@Override
					public View getView(View convertView, Object object,
							int position) {
						// The item is read through activityAdapter by position, so the list's rows
						// always match activityItems.
						ActivityListModeDetailDTO item = (ActivityListModeDetailDTO) activityAdapter
								.getItem(position);
						ViewHolder holder = null;
						if (convertView == null) {
							holder = new ViewHolder();
							convertView = LayoutInflater.from(MyOrderDetailActivity.this)
									.inflate(R.layout.activity_list_item, null);
							holder.image = (ImageView) convertView
									.findViewById(R.id.iv_image);
							holder.titleText = (TextView) convertView
									.findViewById(R.id.tv_title);
							holder.addressText = (TextView) convertView
									.findViewById(R.id.tv_address);
							holder.timeText = (TextView) convertView
									.findViewById(R.id.tv_time);
							holder.priceText = (TextView) convertView
									.findViewById(R.id.tv_price);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						ImageLoader.getInstance().display(holder.image,
								item.getActivityCover(),
								R.drawable.default_img);
						holder.titleText.setText(item.getActivityTitle());
						holder.addressText.setText(item.getActivityAddress());
						holder.timeText.setText("" + item.getActivityTime());
						// Free is decided by the pre-price being exactly 0L, while the label shows
						// getMinPrice; for example, a pre-price of 0 shows "免费" whatever the min
						// price is.
						if (item.getPreMinPrice().equals(new Long(0))) {
							holder.priceText.setText("免费");
						} else {
							holder.priceText.setText(item.getMinPrice() + "元");
						}
						return convertView;
					}
				});
		activityListView.setAdapter(activityAdapter);
		// Tapping a recommendation opens its activity detail screen with that activity's number.
		activityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ActivityListModeDetailDTO item = (ActivityListModeDetailDTO) activityAdapter
						.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("activityNo", item.getActivityNo());
				ActivityNavigator.getInstance().startActivity(
						ActivityDetailActivity.class, bundle);
			}
		});
		// The fetch starts only after the adapter and click listener are in place.
		loadRecommend();
	}

	private void loadRecommend() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		// Requests the first page of five recommendations: start 0, limit 5.
		params.addQueryStringParameter("start", "0");
		params.addQueryStringParameter("limit", "5");
		HttpHelper.getInstance().post("https://www.shop.example/app/api/activity/mayYouLike", params,
				new HttpCallback() {
					@Override
					public void onResponse(HttpResponse response) {
						MyOrderDetailActivity.this.response = response;
						handler.sendEmptyMessage(1043);
					}
				});
		// The loading indicator is dismissed by handleMessage when code 1043 arrives.
		showLoading();
	}

	/**
	 * Fills the screen from orderDetail, then shows only the sections and actions that fit the
	 * order status; statuses not listed below leave the optional sections in their layout default.
	 */
	@SuppressLint("UseValueOf")
	private void bindOrderDetail() {
		orderNoText.setText("订单号 " + orderDetail.getOrderNo());
		statusText.setText(orderDetail.getOrderStatus().getChName().toString());
		titleText.setText(orderDetail.getActivityTitle());
		timeText.setText(orderDetail.getActivityTime());
		addressText.setText(orderDetail.getActivityAddress());
		// As in the list rows, free is judged on the pre-price being 0L, and otherwise the
		// per-person activity price is shown.
		if (orderDetail.getPreActivityPrice().equals(new Long(0))) {
			priceText.setText("免费");
		} else {
			priceText.setText(orderDetail.getActivityPrice() + "元/人");
		}
		orderTimeText.setText("下单时间 " + orderDetail.getCreateTime());
		totalPriceText.setText("￥" + orderDetail.getRealAmt());
		ticketNoText.setText("票单号 ：" + orderDetail.getOrderNo());
		// The ticket number and the verification code both show the order number, which is also
		// what the QR code encodes.
		ticketCodeText.setText("验证码： " + orderDetail.getOrderNo());
		ticketPriceText.setText("价格：￥ " + orderDetail.getRealAmt());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The QR code is a third of the screen width; for example, a 1080-pixel-wide display gives
		// a 360-pixel code.
		int width = dm.widthPixels / 3;
		try {
			// If encoding fails, the error is only logged and the ticket image stays as it was.
			ticketImage.setImageBitmap(QrCodeUtil.createQrCode(orderDetail.getOrderNo(), width));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Must run before the product rows are filled below, because it creates productAdapter,
		// which the notify call needs.
		bindProducts();
		// Pay types are matched by their string names; a value that matches none of the three
		// leaves the pay icon and text unchanged.
		if(null != orderDetail.getPayType()){
			if(orderDetail.getPayType().toString().equals(OrderPayType.zhifubao.toString())){
				payImage.setImageResource(R.drawable.icon_pay_zhifubao);
				payText.setText("支付宝支付");
			}else if(orderDetail.getPayType().toString().equals(OrderPayType.weixin.toString())){
				payImage.setImageResource(R.drawable.icon_pay_weixin);
				payText.setText("微信支付");
			}else if(orderDetail.getPayType().toString().equals(OrderPayType.bankCard.toString())){
				payImage.setImageResource(R.drawable.icon_pay_union);
				payText.setText("银联支付");
			}
		}
		// getOrderProducts must not be null here, because addAll would throw and handleMessage
		// would turn it into a toast.
		productItems.clear();
		productItems.addAll(orderDetail.getOrderProducts());
		productAdapter.notifyDataSetChanged();
		
		/*
		 * 未支付
		 */
		if (orderDetail.getOrderStatus().toString().equals(OrderStatus.nopay.toString())) {
			// Unpaid orders show the payment notice, channel picker, cancel and pay buttons, and
			// no recommendations.
			payNoticeLayout.setVisibility(View.VISIBLE);
			paySelectLayout.setVisibility(View.VISIBLE);
			cancelText.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.VISIBLE);
		/*
		 * 已支付
		 */
		}else if(orderDetail.getOrderStatus().toString().equals(OrderStatus.pay.toString())){
			// Paid orders show the ticket, the payment mode when a pay type is known, and
			// recommendations.
			ticketLayout.setVisibility(View.VISIBLE);
			if(null != orderDetail.getPayType()){
				payModeLayout.setVisibility(View.VISIBLE);
			}
			showRecommend();
		//未评论
		}else if(orderDetail.getOrderStatus().toString().equals(OrderStatus.nocomment.toString())){
			ticketLayout.setVisibility(View.VISIBLE);
			if(null != orderDetail.getPayType()){
				payModeLayout.setVisibility(View.VISIBLE);
			}
			// Same as paid, plus the comment button.
			commentText.setVisibility(View.VISIBLE);
			showRecommend();
		//退款完成
		}else if(orderDetail.getOrderStatus().toString().equals(OrderStatus.refundComplete.toString())){
			if(null != orderDetail.getPayType()){
				payModeLayout.setVisibility(View.VISIBLE);
			}
			// Refunded orders show no ticket but can be deleted.
			deleteText.setVisibility(View.VISIBLE);
			showRecommend();
			//退款中
		}else if(orderDetail.getOrderStatus().toString().equals(OrderStatus.refund.toString())){
			ticketLayout.setVisibility(View.VISIBLE);
			if(null != orderDetail.getPayType()){
				payModeLayout.setVisibility(View.VISIBLE);
			}
			showRecommend();
			//订单被取消
		}else if(orderDetail.getOrderStatus().toString().equals(OrderStatus.nopayAndCancel.toString())){
			// The three cancelled statuses (by the user, the merchant or an admin) all allow
			// deletion and show recommendations.
			deleteText.setVisibility(View.VISIBLE);
			showRecommend();
		}else if(orderDetail.getOrderStatus().toString().equals(OrderStatus.merchantCancelOrder.toString())){
			deleteText.setVisibility(View.VISIBLE);
			showRecommend();
		}else if(orderDetail.getOrderStatus().toString().equals(OrderStatus.adminCancelOrder.toString())){
			deleteText.setVisibility(View.VISIBLE);
			showRecommend();
		}
	}
	
	/**
	 * Builds the product cost adapter over productItems; each row shows name, price or "免费", and
	 * quantity.
	 */
	private void bindProducts() {
		productAdapter = new ActivityListAdapter(productItems,
				new ItemViewProvider() {
					@SuppressLint("UseValueOf")
					@Override
					public View getView(View convertView, Object object,
							int position) {
						OrderProducts item = (OrderProducts) productAdapter
								.getItem(position);
						ViewHolder holder = null;
						if (convertView == null) {
							holder = new ViewHolder();
							convertView = LayoutInflater.from(MyOrderDetailActivity.this)
									.inflate(R.layout.order_cost_list_item, null);
							holder.priceText = (TextView) convertView
									.findViewById(R.id.tv_price);
							holder.nameText = (TextView) convertView
									.findViewById(R.id.tv_name);
							holder.numText = (TextView) convertView
									.findViewById(R.id.tv_num);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						holder.nameText.setText(item.getProductName());
						// A product counts as free when its pre-amount equals 0L; otherwise its
						// real amount is shown with the currency unit.
						if (item.getPreRealAmt().equals(new Long(0))) {
							holder.priceText.setText("免费");
						} else {
							holder.priceText.setText(item.getRealAmt() + "元");
						}
						holder.numText.setText(""+item.getProductNum());
						return convertView;
					}
				});
		priceListView.setAdapter(productAdapter);
	}

	/**
	 * Passes a success result, the activity title and orderNo to the result screen.
	 */
	private void showJoinResult() {
		Bundle bundle = new Bundle();
		bundle.putString("result", "success");
		bundle.putString("title", orderDetail.getActivityTitle());
		bundle.putString("orderNo", orderNo);
		ActivityNavigator.getInstance().startActivity(ActivityJoinResultActivity.class,
				bundle);
		// Closes this screen through the activity stack so going back from the result does not
		// return to an unpaid order.
		ActivityStack.getInstance().finishActivity(MyOrderDetailActivity.class);
	}

	/** 支付渠道（1：微信，2：支付宝，3：银联） */
	private int payChannel = 1;
	/**
	 * Shows the loading message first; each path dismisses it when it finishes, and the bank card
	 * path dismisses it at once.
	 */
	private void doPay() {
		showLoadingMessage("正在支付…");
		switch (payChannel) {
		case 1:
			requestWeixinParam();
			break;
		case 2:
			startAlipay();
			break;
		case 3:
			dismissLoading();
			AppContext.getInstance().showToast("银联支付暂未开放");
			break;

		}
	}

	/** IO: 调取微信支付参数 **/
	private void requestWeixinParam() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		// Asks the server for signed WeChat pay parameters for this order; the reply is handled
		// under code 1014.
		params.addQueryStringParameter("orderNo", orderDetail.getOrderNo());
		HttpHelper.getInstance().post("https://www.shop.example/app/api/order/weixinParam", params,
				new HttpCallback() {
					@Override
					public void onResponse(HttpResponse response) {
						MyOrderDetailActivity.this.response = response;
						handler.sendEmptyMessage(1014);
					}
				});
	}

	/** 微信支付参数，调取微信API */
	private void startWeixinPay(WeixinPayParams params) {
		// Creates the API handle each time a payment starts and stores it in wxApi.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// A supported API level below this threshold means the WeChat client cannot take the pay
		// request, so the user is asked to install or upgrade and nothing is sent.
		if (wxApi.getWXAppSupportAPI() < 570425345) {
			AppContext.getInstance().showToast("请安装或升级微信版本！");
		} else {
			PayReq request = new PayReq();
			request.appId = params.getAppId();
			request.partnerId = params.getPartnerId();
			request.prepayId = params.getPrepayId();
			request.nonceStr = params.getNonceStr();
			request.timeStamp = params.getTimeStamp();
			// Every field except packageValue comes from the server's parameters; packageValue is
			// the fixed "Sign=WXPay".
			request.packageValue = "Sign=WXPay";
			request.sign = params.getSign();
			// Set before sending, so the onResume that follows the return from WeChat checks the
			// payment.
			waitingForPayResult = true;
			wxApi.sendReq(request);
		}
	}

	/** 判断支付结果，并校验 */
	private void checkPayStatus() {
		// Confirms payment with the server for the selected channel; payChannel 3 adds no payType,
		// but doPay never reaches this for it.
		Log.i("支付成功", "===checkPayStatus===");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("orderNo", orderDetail.getOrderNo());
		switch (payChannel) {
		case 1:
			// 微信支付
			params.addQueryStringParameter("payType", PayType.weixin.toString());
			break;
		case 2:
			// 支付宝支付
			params.addQueryStringParameter("payType", PayType.zhifubao.toString());
			break;
		}
		// A successful reply (code 1023) leads to showJoinResult; the loading indicator shown
		// below is dismissed by handleMessage.
		HttpHelper.getInstance().post("https://www.shop.example/app/api/order/payDetail", params,
				new HttpCallback() {
					@Override
					public void onResponse(HttpResponse response) {
						MyOrderDetailActivity.this.response = response;
						handler.sendEmptyMessage(1023);
					}
				});
		showLoading();
	}

	/**
	 * Builds an order string from the order number, real amount and notify address, signs it, and
	 * hands it to the Alipay SDK on a background thread.
	 */
	private void startAlipay() {
		Log.i("支付宝", "===begin===");
		// 订单
		String orderInfo = PaySigner
				.buildOrderInfo("我要玩在线支付" + orderDetail.getOrderNo() + "订单",
						"我要玩在线支付" + orderDetail.getOrderNo() + "订单", orderDetail
								.getRealAmt().toString(), orderDetail
								.getOrderNo(), "http://www.shop.example/app/api/zhifubaopay/order/notifyCallBack");
		// 对订单做签名
		String sign = PaySigner.sign(orderInfo);
		// If URL encoding fails, the unencoded signature is used as it is.
		String signgg = sign;
		try {
			// 对sign 做URL编码
			signgg = URLEncoder.encode(signgg, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			dismissLoading();
			e.printStackTrace();
		}
		Log.i("sign", signgg);
		// 支付
		Log.i("支付宝", "===begin2===");
		// The final pay string is the order info, then the quoted, URL-encoded sign, then the sign
		// type string.
		final String payInfo = orderInfo + "&sign=\"" + signgg + "\"&"
				+ PaySigner.getSignType();
		Log.i("payInfo", payInfo);
		// PayTask.pay returns only when the Alipay flow ends, so it runs on its own thread and
		// reports through payHandler.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(MyOrderDetailActivity.this);
				// 调用支付接口
				String result = alipay.pay(payInfo);

				// Message code 1 is the only one payHandler acts on; the raw result string goes in
				// obj.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				payHandler.sendMessage(msg);
				Log.i("支付宝", "===begin3===");
			}
		};
		// 异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Receives the Alipay result string and decides whether to confirm with the server or just end
	 * the loading state.
	 */
	Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				Log.i("支付宝", "===begin4===");
				// PayResult parses the raw string, and only its resultStatus is used here.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 9000 leads to a server check through checkPayStatus, 8000 shows a toast that the
				// result is still being confirmed, and every other status only dismisses the
				// loading.
				if (TextUtils.equals(resultStatus, "9000")) {// 支付成功
					Log.i("支付宝", "===begin5===");
					// checkPayStatus is started from a new thread here, and any exception it
					// throws only dismisses the loading.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								checkPayStatus();
							} catch (Exception e) {
								dismissLoading();
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					Log.i("支付宝", "===begin6===");
					if (TextUtils.equals(resultStatus, "8000")) {
						dismissLoading();
						AppContext.getInstance().showToast("支付结果确认中");
					} else {
						dismissLoading();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};
	
	/**
	 * Asks for confirmation and then asks the server to cancel the user's join of this activity
	 * for this order.
	 */
	private void showCancelDialog() {
		tipDialog = new TipDialog(this, "确定取消活动？", "确定取消活动？");
		tipDialog.setCancelable(false);
		tipDialog.showWithOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request and a loading indicator is shown until the
				// reply arrives.
				tipDialog.dismiss();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("token", UserManager.getInstance()
						.getUser().getToken());
				params.addQueryStringParameter("orderNo", orderDetail.getOrderNo());
				params.addQueryStringParameter("activityNo", orderDetail.getActivityNo());
				HttpHelper.getInstance().post(
						"https://www.shop.example/app/api/myActivity/cancelMyJoinActivity",
						params, new HttpCallback() {
							@Override
							public void onResponse(HttpResponse response) {
								try {
									dismissLoading();
									if (response.getCode() == 1) {
										AppContext.getInstance().showToast("取消活动成功");
										// On success the screen is updated in place: the cancel
										// button is hidden and the status shows the cancelled
										// name, without reloading the order.
										cancelText.setVisibility(View.GONE);
										statusText.setText(OrderStatus.nopayAndCancel.getChName().toString());
									} else {
										AppContext.getInstance()
												.showToast(response.getMessage());
									}
								} catch (Exception e) {
									e.printStackTrace();
									AppContext.getInstance().showToast(e.getMessage());
								}
							}
						});
				showLoading();
			}
		});
	}
	
	/**
	 * Asks for confirmation, then deletes the order on the server and closes this screen if that
	 * succeeds.
	 */
	private void showDeleteDialog() {
		tipDialog = new TipDialog(this, "确定删除订单？", "确定删除订单？");
		tipDialog.setCancelable(false);
		tipDialog.showWithOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("token", UserManager.getInstance()
						.getUser().getToken());
				params.addQueryStringParameter("orderNo", orderDetail.getOrderNo());
				HttpHelper.getInstance().post(
						"https://www.shop.example/app/api/order/delOrder",
						params, new HttpCallback() {
							@Override
							public void onResponse(HttpResponse response) {
								try {
									dismissLoading();
									if (response.getCode() == 1) {
										AppContext.getInstance().showToast("删除订单成功");
										// The order no longer exists, so the screen is closed
										// rather than refreshed.
										ActivityStack.getInstance().finishActivity(MyOrderDetailActivity.class);
									} else {
										AppContext.getInstance()
												.showToast(response.getMessage());
									}
								} catch (Exception e) {
									e.printStackTrace();
									AppContext.getInstance().showToast(e.getMessage());
								}
							}
						});
				showLoading();
			}
		});
	}

}
