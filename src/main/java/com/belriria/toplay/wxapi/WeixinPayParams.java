/*
 * Carries the six values of a payment request the server has prepared, from the parsed answer to
 * the client payment call. The getters and setters do no checks, so any field may be null. Being
 * Serializable, an instance can travel in an Intent or Bundle as a Serializable extra.
 */
package com.belriria.toplay.wxapi;

import java.io.Serializable;

/**
 * The WeChat pay request the server prepared (weixinParam answer), copied into a PayReq.
 */
public class WeixinPayParams implements Serializable {

	/**
	 * Fixed, so serialized instances read back against this class as long as its fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	private String appId;
	private String partnerId;
	private String prepayId;
	private String nonceStr;
	private String timeStamp;
	private String sign;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public String toString() {
		return "WeixinPayParams [appId=" + appId + ", partnerId=" + partnerId + ", prepayId=" + prepayId
				+ ", nonceStr=" + nonceStr + ", timeStamp=" + timeStamp + ", sign=" + sign + "]";
	}
}
