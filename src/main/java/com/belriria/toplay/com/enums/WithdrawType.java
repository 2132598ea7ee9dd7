/*
 * Withdrawal channels, Alipay, WeChat or UnionPay, each with a Chinese label.
 */
package com.belriria.toplay.com.enums;

public enum WithdrawType {
	zhifubao("支付宝"),
	weixin("微信"),
	yinlian("银联");
	
	private String chName;
	
	WithdrawType(String chName){
		this.chName=chName;
	}
    public String getChName() {
		return chName;
	}
	public void setChName(String chName) {
		this.chName = chName;
	}
}
