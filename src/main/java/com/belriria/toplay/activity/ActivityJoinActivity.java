/*
 * Lets the signed-in user sign up for the activity passed in the intent: it shows the activity, a
 * list of price tiers with plus and minus steppers, and three payment options, then creates an
 * order and pays for it. Each server call posts over HTTP, stores the reply in the inherited
 * response field and signals handler with 1013 (order created), 1014 (WeChat parameters) or 1023
 * (payment confirmed), which handleMessage dispatches. A free order goes straight to the result
 * page. Otherwise pay2 starts WeChat or Alipay, whose results come back through onResume or
 * payHandler and end in checkPayStatus.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.pay.PayResult;
import com.belriria.toplay.pay.PaySigner;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.app_resp.AppOrderPayResp;
import com.belriria.toplay.bean.domain.ActivityPrice;
import com.belriria.toplay.bean.dto.ActivityDetailsDTO;
import com.belriria.toplay.bean.dto.ActivityPriceDTO;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.com.enums.PayType;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.config.AppConstants;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.toplay.wxapi.WeixinPayParams;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.image.ImageLoader;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.validator.PhoneValidator;
import com.belriria.utils.widgets.listview.NoScrollListView;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_activity_join)
public class ActivityJoinActivity extends BaseActivity
{
	@ViewInject(R.id.no_scroll_listview)
	private NoScrollListView				listView;
	/**
	 * Built in initPriceList, which initData calls before it fills priceItems and notifies the
	 * adapter.
	 */
	private ActivityListAdapter				adapter;
	@ViewInject(R.id.radiogroup_1)
	private ImageView						radioIcon1;
	@ViewInject(R.id.radiogroup_2)
	private ImageView						radioIcon2;
	@ViewInject(R.id.radiogroup_3)
	private ImageView						radioIcon3;
	@ViewInject(R.id.tv_title)
	private TextView						titleView;
	@ViewInject(R.id.iv_image)
	private ImageView						coverImage;
	@ViewInject(R.id.tv_time)
	private TextView						timeView;
	@ViewInject(R.id.tv_address)
	private TextView						addressView;
	@ViewInject(R.id.et_phone)
	private TextView						phoneView;
	@ViewInject(R.id.et_name)
	private TextView						nameView;
	@ViewInject(R.id.tv_total_price)
	private TextView						totalPriceView;
	@ViewInject(R.id.tv_total_num)
	private TextView						totalNumView;
	private ActivityDetailsDTO				activity;
	/**
	 * Holds ActivityPriceDTO rows, typed as Object for the adapter; each row's buyNum is changed
	 * in place by the steppers and is the only source for the totals and the order payload.
	 */
	private List<Object>					priceItems	= new ArrayList<Object>();
	/**
	 * 1 is WeChat, 2 is Alipay and 3 is the third option, which btn_pay refuses; it starts at 1.
	 */
	private int								payType		= 1;
	private Integer							buyCount	= 0;
	/**
	 * Display only; recomputed from totalPrice after every stepper change.
	 */
	private BigDecimal						totalAmount	= new BigDecimal(0);
	private List<ActivityPrice>				selectedPrices	= new ArrayList<ActivityPrice>();
	private String							phone;
	private String							userName;
	/**
	 * Set when order creation succeeds (1013); payByAlipay, payByWeixin, checkPayStatus and
	 * openResultPage all read it, so they must run after that reply.
	 */
	private AppOrderPayResp					order;
	/**
	 * Set just before the WeChat request so that onResume knows the user is returning from WeChat
	 * with a result to handle.
	 */
	private boolean							payPending	= false;;
	private IWXAPI wxApi;

	/**
	 * Every branch reads the shared response field, which the HTTP callback assigned just before
	 * it sent the code. Code 1 is success, code 2 triggers autoLogin, and any other code shows the
	 * server's message. A parse or other exception is shown as a toast.
	 */
	@Override
	protected void handleMessage(int type)
	{
		try
		{
			// Runs first so every reply, failures included, clears the loading message shown
			// before the request.
			dismissLoading();
			switch (type)
			{
				case 1013:
				{
					if (response.getCode() == 1)
					{
						order = GsonHelper.getGson().fromJson(response.getData().toString(), AppOrderPayResp.class);
						Log.i("============", order.toString());
						// A preTotalFee of 0, for example when only free tiers were chosen, means
						// there is nothing to pay, so no payment flow starts.
						if(order.getPreTotalFee()==0)
						{
							openResultPage();
						}else
						{
							pay2();
						}
						
					}
					else if (response.getCode() == 2)
					{
						autoLogin(this);
					}
					else
						AppContext.getInstance().showToast(response.getMessage());
					break;
				}
				case 1014:
				{
					if (response.getCode() == 1)
					{
						// The reply's data holds the signed WeChat request fields, which go
						// straight into a PayReq.
						WeixinPayParams params = GsonHelper.getGson().fromJson(response.getData().toString(), WeixinPayParams.class);
						startWeixinPay(params);
					}
					else if (response.getCode() == 2)
					{
						autoLogin(this);
					}
					else
						AppContext.getInstance().showToast(response.getMessage());
					break;
				}
				case 1023:
				{
					if (response.getCode() == 1)
					{
						// 1023 answers checkPayStatus; success means the server confirmed the
						// payment.
						openResultPage();
					}
					else if(response.getCode() == 2)
					{
						autoLogin(this);
					}
					else
						AppContext.getInstance().showToast(response.getMessage());
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AppContext.getInstance().showToast(e.getMessage());
		}
	}

	@Override
	protected void initTitle()
	{
		setTitleText("我要报名");

		initBackButton();
	}

	@Override
	protected void initData()
	{
		// The intent must carry an ActivityDetailsDTO under "object"; if it is missing, activity
		// is null and the lines below throw.
		activity = (ActivityDetailsDTO) getIntent().getSerializableExtra("object");
		// The adapter must exist before the tiers are added and notifyDataSetChanged is called
		// below.
		initPriceList();

		titleView.setText(activity.getActivityTitle());
		timeView.setText(activity.getActivityTime());
		addressView.setText(activity.getActivityAddress());
		// Name and phone are prefilled from the logged-in user; submitOrder reads the fields
		// again, so edits are kept.
		nameView.setText(UserManager.getInstance().getUser().getNickname());
		phoneView.setText(UserManager.getInstance().getUser().getMobileNo());
		ImageLoader.getInstance().display(coverImage, activity.getActivityCover(),R.drawable.default_img);
		priceItems.addAll(activity.getActivityPriceList());
		adapter.notifyDataSetChanged();
	}

	@OnClick(
	{ R.id.rl_1, R.id.rl_2, R.id.rl_3, R.id.btn_pay })
	public void selectOnClick(View view)
	{
		switch (view.getId())
		{
			case R.id.rl_1:
			{
				payType = 1;
				radioIcon1.setImageResource(R.drawable.icon_check_on);
				radioIcon2.setImageResource(R.drawable.icon_check);
				radioIcon3.setImageResource(R.drawable.icon_check);
				break;
			}
			case R.id.rl_2:
			{
				payType = 2;
				radioIcon1.setImageResource(R.drawable.icon_check);
				radioIcon2.setImageResource(R.drawable.icon_check_on);
				radioIcon3.setImageResource(R.drawable.icon_check);
				break;
			}
			case R.id.rl_3:
			{
				payType = 3;
				radioIcon1.setImageResource(R.drawable.icon_check);
				radioIcon2.setImageResource(R.drawable.icon_check);
				radioIcon3.setImageResource(R.drawable.icon_check_on);
				break;
			}
			case R.id.btn_pay:
			{
				// Option 3 only shows a toast and never creates an order.
				if (payType == 3)
				{
					AppContext.getInstance().showToast("银联支付暂未开放");
				}
				else
				{
					submitOrder();
				}
				break;
			}
		}
	}

	private void startWeixinPay(WeixinPayParams params)
	{
		Log.i("==weixin_pay==",params.toString());
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		// 低于此版本的微信不支持支付
		if (wxApi.getWXAppSupportAPI() < 570425345)
		{
			AppContext.getInstance().showToast("请安装或升级微信版本！");
		}
		else
		{
			// This loading message stays up until onResume dismisses it when the user returns from
			// WeChat.
			showLoadingMessage("正在支付…");
			PayReq req = new PayReq();
			req.appId = params.getAppId();
			req.partnerId = params.getPartnerId();
			req.prepayId = params.getPrepayId();
			req.nonceStr = params.getNonceStr();
			req.timeStamp = params.getTimeStamp();
			req.packageValue = "Sign=WXPay";
			req.sign = params.getSign();
			// Must be set before sendReq, because leaving for WeChat and coming back triggers
			// onResume.
			payPending = true;
			wxApi.sendReq(req);
		}
	}

	/**
	 * Checks in order: total count above 0, phone not blank, phone format, name not blank. The
	 * first failure shows a toast and stops. Only when all pass is the order posted.
	 */
	private void submitOrder()
	{
		phone = phoneView.getText().toString();
		userName = nameView.getText().toString();
		if (totalCount() == 0)
		{
			AppContext.getInstance().showToast("请添加报名人数");
		}
		else if (phone.trim().isEmpty())
		{
			AppContext.getInstance().showToast("请输入手机号");
		}
		else if (!PhoneValidator.validate(phone))
		{
			AppContext.getInstance().showToast("手机号格式不正确");
		}
		else if (userName.trim().isEmpty())
		{
			AppContext.getInstance().showToast("请输入姓名");
		}
		else
		{
			// Cleared so that a second submit does not send the tiers twice.
			selectedPrices.clear();
			// Every tier is sent, including tiers with a buyNum of 0.
			for (int i = 0; i < priceItems.size(); i++)
			{
				ActivityPrice price = new ActivityPrice();
				ActivityPriceDTO dto = (ActivityPriceDTO) priceItems.get(i);
				price.setActivityPriceNo(dto.getActivityPriceNo());
				price.setActivityPriceName(dto.getActivityPriceName());
				// The order carries preActivityPrice, while the on-screen total in totalPrice uses
				// activityPrice.
				price.setActivityPrice(dto.getPreActivityPrice());
				price.setActivityNumber(dto.getBuyNum());

				selectedPrices.add(price);
			}
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("mobileNo", phone);
			params.addQueryStringParameter("name", userName);
			params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
			params.addQueryStringParameter("activityNo", activity.getActivityNo());
			// All tiers go as one JSON array string in a single parameter.
			params.addQueryStringParameter("priceListJson", new Gson().toJson(selectedPrices));

			HttpHelper.getInstance().post("https://www.service.example/api/order/addOrder", params, new HttpCallback()
			{
				@Override
				public void onResponse(HttpResponse result)
				{
					response = result;
					handler.sendEmptyMessage(1013);
				}
			});

			// Shown after the post call returns; handleMessage dismisses it when 1013 arrives.
			showLoadingMessage("");
		}
	}

	// buyCount is the count of the row last touched; the order and its total count all rows
	private int totalCount()
	{
		// Sums buyNum over every tier, so 2 adults plus 1 child give 3; submitOrder refuses 0.
		int total = 0;
		for (Object item : priceItems)
		{
			total += ((ActivityPriceDTO) item).getBuyNum();
		}
		return total;
	}

	private BigDecimal totalPrice()
	{
		// Adds activityPrice × buyNum for each tier in BigDecimal, so 50 × 2 + 30 × 1 gives
		// exactly 130.
		BigDecimal total = new BigDecimal(0);
		for (Object item : priceItems)
		{
			ActivityPriceDTO dto = (ActivityPriceDTO) item;
			total = total.add(dto.getActivityPrice().multiply(new BigDecimal(dto.getBuyNum())));
		}
		return total;
	}

	private void initPriceList()
	{
		adapter = new ActivityListAdapter(priceItems, new ItemViewProvider()
		{
			@SuppressLint("UseValueOf")
			@Override
			public View getView(View convertView, Object data, int position)
			{
				// The tier is looked up by position. The stepper listeners below capture it and
				// this holder, and they are attached again on every bind, so a recycled row always
				// acts on its current tier.
				final ActivityPriceDTO priceDto = (ActivityPriceDTO) adapter.getItem(position);
				final ViewHolder holder;
				if (convertView == null)
				{
					holder = new ViewHolder();
					convertView = LayoutInflater.from(ActivityJoinActivity.this).inflate(R.layout.activity_cost_list_item, null);
					holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
					holder.iconView = (ImageView) convertView.findViewById(R.id.iv_image);
					holder.btnMinus = (ImageView) convertView.findViewById(R.id.iv_jian);
					holder.btnPlus = (ImageView) convertView.findViewById(R.id.iv_jia);
					holder.numEdit = (EditText) convertView.findViewById(R.id.et_num);

					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}

				// Only the first row shows the icon.
				holder.iconView.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
				// A preActivityPrice equal to Long 0 labels the tier as free; otherwise
				// activityPrice is shown per person.
				if (priceDto.getPreActivityPrice().equals(new Long(0)))
				{
					// An activityNumber of 0 means the tier has no cap, so no remaining count is
					// shown; otherwise residue is appended.
					if(priceDto.getActivityNumber() == 0 )
					{
						holder.priceText.setText("免费(" + priceDto.getActivityPriceName() + ")");
					}
					else
					{
						holder.priceText.setText("免费(" + priceDto.getActivityPriceName() + ") 剩余"+priceDto.getResidue()+"张");
					}
					
				}
				else
				{
					if(priceDto.getActivityNumber() == 0 )
					{
						holder.priceText.setText(priceDto.getActivityPrice() + "元/人" + "(" + priceDto.getActivityPriceName() + ")");
					}
					else
					{
						holder.priceText.setText(priceDto.getActivityPrice() + "元/人" + "(" + priceDto.getActivityPriceName() + ") 剩余"+priceDto.getResidue()+"张");
					}
					
				}
				// Each bind resets the field from buyNum, so typed but unstepped text is not kept
				// on the row.
				holder.numEdit.setText(priceDto.getBuyNum() + "");

				holder.btnMinus.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The count is read from the field, and empty text counts as 0. It is
						// decremented only above 0, so buyNum never goes negative.
						buyCount = Integer.parseInt(holder.numEdit.getText().toString().isEmpty() ? "0" : holder.numEdit.getText().toString());
						if (buyCount > 0)
						{
							buyCount -= 1;
							priceDto.setBuyNum(buyCount);
							holder.numEdit.setText("" + String.valueOf(buyCount));
							// The totals cover every tier, not just this row.
							totalAmount = totalPrice();
							totalNumView.setText("×" + String.valueOf(totalCount()));
							totalPriceView.setText("￥" + String.valueOf(totalAmount));
						}
					}
				});

				holder.btnPlus.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						buyCount = Integer.parseInt(holder.numEdit.getText().toString().isEmpty() ? "0" : holder.numEdit.getText().toString());
						// A tier with no cap can be incremented without limit.
						if(priceDto.getActivityNumber()==0)
						{
							buyCount += 1;
							priceDto.setBuyNum(buyCount);
							holder.numEdit.setText("" + String.valueOf(buyCount));
							totalAmount = totalPrice();
							totalNumView.setText("×" + String.valueOf(totalCount()));
							totalPriceView.setText("￥" + String.valueOf(totalAmount));
						}
						else
						{
							// The residue caps capped tiers: with a residue of 3, a field showing
							// 2 can go to 3, and at 3 nothing changes. A residue of 0 or below
							// blocks every increment.
							if(priceDto.getResidue()>=0 && buyCount<priceDto.getResidue())
							{
								buyCount += 1;
								priceDto.setBuyNum(buyCount);
								holder.numEdit.setText("" + String.valueOf(buyCount));
								totalAmount = totalPrice();
								totalNumView.setText("×" + String.valueOf(totalCount()));
								totalPriceView.setText("￥" + String.valueOf(totalAmount));
							}
						}
						
					}
				});

				return convertView;
			}
		});
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				
			}
		});
	}
	
	/**
	 * Passes "success", the title and the order number to ActivityJoinResultActivity. It then
	 * finishes this screen so that Back does not return to a paid form. It needs order to be set.
	 */
	private void openResultPage()
	{
		Bundle params = new Bundle();
		params.putString("result", "success");
		params.putString("title", activity.getActivityTitle());
		params.putString("orderNo", order.getOrderNo());
		ActivityNavigator.getInstance().startActivity(ActivityJoinResultActivity.class, params);
		ActivityStack.getInstance().finishActivity(ActivityJoinActivity.class);
	}

	/**
	 * Receives the Alipay result string from payThread on the main thread, as message 1.
	 */
	Handler	payHandler	= new Handler()
						{
							@Override
							public void handleMessage(Message msg)
							{
								switch (msg.what)
								{
									case 1:
									{
										Log.i("支付宝", "===begin4===");
										// 支付任务返回的原生支付结果
										PayResult payResult = new PayResult((String) msg.obj);

										String resultStatus = payResult.getResultStatus();
										// 判断resultStatus 为9000则代表支付成功
										if (TextUtils.equals(resultStatus, "9000"))
										{
											Log.i("支付宝", "===begin5===");
											// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
											new Thread(new Runnable()
											{
												@Override
												public void run()
												{
													try
													{
														
														checkPayStatus();
													}
													catch (Exception e)
													{
														dismissLoading();
														e.printStackTrace();
													}
												}
											}).start();
										}
										else
										{
											Log.i("支付宝", "===begin6===");
											// "8000" means the result is still being confirmed, so
											// only a toast is shown. Any other status just clears
											// loading, with no message.
											if (TextUtils.equals(resultStatus, "8000"))
											{
												dismissLoading();
												AppContext.getInstance().showToast("支付结果确认中");
											}
											else
											{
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
	 * Option 3 never reaches here because btn_pay blocks it; the loading message is shown before
	 * either payment path starts.
	 */
	private void pay2()
	{
		showLoadingMessage("正在支付…");
		switch (payType)
		{
			case 1:
			{
				payByWeixin();
				break;
			}
			case 2:
			{
				payByAlipay();
				break;
			}
		}
	}

	private void payByAlipay()
	{
		Log.i("支付宝", "===begin===");
		// Subject and body are the same text built from the order number, and the amount is the
		// order's totalFee.
		String orderInfo = PaySigner.buildOrderInfo("我要玩在线支付" + order.getOrderNo() + "订单", "我要玩在线支付" + order.getOrderNo() + "订单", order.getTotalFee().toString(),
				order.getOrderNo(), "http://www.service.example/api/zhifubaopay/order/notifyCallBack");
		String sign = PaySigner.sign(orderInfo);
		try
		{
			// If encoding fails, loading is dismissed but the unencoded sign is still used below.
			sign = URLEncoder.encode(sign, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			dismissLoading();
			e.printStackTrace();
		}
		Log.i("sign", sign);
		final String payInfo;
		Log.i("支付宝", "===begin2===");
		// payInfo is the order info, then &sign="encoded sign", then the sign type string from
		// PaySigner.
		payInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&" + PaySigner.getSignType();
		Log.i("payInfo", payInfo);
		Runnable payRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// PayTask.pay blocks until the user finishes in Alipay, so it runs on this
				// background thread and hands its result to payHandler.
				PayTask alipay = new PayTask(ActivityJoinActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				payHandler.sendMessage(msg);
				Log.i("支付宝", "===begin3===");
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * The server builds and signs the WeChat request for the order; its reply arrives as 1014.
	 */
	private void payByWeixin()
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("orderNo", order.getOrderNo());

		HttpHelper.getInstance().post("https://www.service.example/api/order/weixinParam", params, new HttpCallback()
		{
			@Override
			public void onResponse(HttpResponse result)
			{
				response = result;
				handler.sendEmptyMessage(1014);
			}
		});
	}
	
	/**
	 * Asks the server whether the order is paid, naming the channel from payType; the reply
	 * arrives as 1023. A payType outside 1 and 2 adds no channel.
	 */
	private void checkPayStatus()
	{
		Log.i("支付成功", "===checkPayStatus===");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
		params.addQueryStringParameter("orderNo", order.getOrderNo());
		switch (payType)
		{
			case 1:
			{
				params.addQueryStringParameter("payType", PayType.weixin.toString());
				break;
			}
			case 2:
			{
				params.addQueryStringParameter("payType", PayType.zhifubao.toString());
				break;
			}
		}
		
		HttpHelper.getInstance().post("https://www.service.example/api/order/payDetail", params, new HttpCallback()
		{
			@Override
			public void onResponse(HttpResponse result)
			{
				response = result;
				handler.sendEmptyMessage(1023);
			}
		});
		
		showLoading();
	}

	/**
	 * Acts only when payPending shows a WeChat payment was started. A defaultLimit of 0 in
	 * AppConstants leads to a server check; otherwise any non-empty defaultText is shown. Both
	 * values are then reset so a later resume does not reuse this result.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// 从微信支付返回后根据回调结果处理
		if (payPending)
		{
			dismissLoading();
			payPending = false;

			Log.i("Constants.WEIXINERRCODE", ":" + AppConstants.defaultLimit);
			Log.i("Constants.WEIXINMESS", ":" + AppConstants.defaultText);
			if (AppConstants.defaultLimit == 0)
			{
				checkPayStatus();
			}
			else if(AppConstants.defaultText !=null && !"".equals(AppConstants.defaultText))
			{
				AppContext.getInstance().showToast(AppConstants.defaultText);
			}
			AppConstants.defaultText = "";
			AppConstants.defaultLimit = 999;
		}
	}
	

}
