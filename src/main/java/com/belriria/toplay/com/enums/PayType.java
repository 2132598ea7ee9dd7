/*
 * The two online payment methods, WeChat and Alipay, each paired with a Chinese label.
 */
package com.belriria.toplay.com.enums;

public enum PayType {
	weixin("微信支付"),
	zhifubao("支付宝支付");
	
	private String chName;
	
	PayType(String chName){
		this.chName=chName;
	}
    public String getChName() {
		return chName;
	}
	public void setChName(String chName) {
		this.chName = chName;
	}
}
