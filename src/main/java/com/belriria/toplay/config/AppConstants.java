package com.belriria.toplay.config;

/**
 * App-wide values. The pay fields relay the WeChat pay result back to the screen that started
 * the payment: 999 means "no result yet", 0 means paid; the screen resets them after reading.
 */
public class AppConstants {

	/** WeChat pay result code (0 paid), read by ActivityDetailActivity. */
	public static int weixinErrCode = 999;
	/** WeChat pay result message, read by ActivityDetailActivity. */
	public static String weixinMessage = "";

	/** WeChat pay result code (0 paid), read by ActivityJoinActivity and MyOrderDetailActivity. */
	public static int defaultLimit = 999;
	/** WeChat pay result message, read by ActivityJoinActivity and MyOrderDetailActivity. */
	public static String defaultText = "";

	/** Alipay partner id of the merchant: not known to this app, placeholder. */
	public static final String ALIPAY_PARTNER_PLACEHOLDER = "";
	/** Alipay seller account of the merchant: not known to this app, placeholder. */
	public static final String ALIPAY_SELLER_PLACEHOLDER = "";
	/** Merchant RSA private key (PKCS#8, Base64) for Alipay orders: not known to this app, placeholder. */
	public static final String ALIPAY_RSA_PRIVATE_KEY_PLACEHOLDER = "";
}
