/*
 * buildOrderInfo joins the order's fields with fixed parameters into one '&'-separated string of
 * key="value" pairs. sign computes a Base64 SHA1withRSA signature of any string, and getSignType
 * gives the matching sign_type pair in the same quoted form.
 */
package com.belriria.toplay.pay;

import android.util.Base64;

import com.belriria.toplay.config.AppConstants;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Builds the Alipay order-info string and signs it with the merchant RSA key of AppConstants.
 * That key is an empty placeholder, so sign() yields an empty signature.
 */
public class PaySigner {

	/**
	 * The order-info string of an Alipay mobile payment.
	 */
	public static String buildOrderInfo(String subject, String body, String price, String outTradeNo, String notifyUrl) {
		String orderInfo = "partner=" + "\"" + AppConstants.ALIPAY_PARTNER_PLACEHOLDER + "\"";
		orderInfo += "&seller_id=" + "\"" + AppConstants.ALIPAY_SELLER_PLACEHOLDER + "\"";
		// Caller values are inserted as given, each inside double quotes; for example, price
		// "0.01" becomes &total_fee="0.01".
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";
		// These four pairs are the same for every order.
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	/**
	 * SHA1withRSA signature of the content, Base64; "" when the key can't be used.
	 */
	public static String sign(String content) {
		try {
			// The key text is Base64-decoded into PKCS#8 bytes before KeyFactory builds the RSA
			// private key from them.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(
					Base64.decode(AppConstants.ALIPAY_RSA_PRIVATE_KEY_PLACEHOLDER, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			// The content is signed as UTF-8 bytes, the same charset that the order info declares
			// in _input_charset.
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line, with no line breaks inside the text.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
