/*
 * Payment channels recorded on an order, Alipay, WeChat, bank card or other, each with a Chinese
 * label.
 */
package com.belriria.toplay.com.enums;

public enum OrderPayType {
	zhifubao("支付宝"),
	weixin("微信"),
	bankCard("银行卡"),
	other("其他");
	
	private String chName;
	
	OrderPayType(String chName){
		this.chName=chName;
	}
    public String getChName() {
		return chName;
	}
	public void setChName(String chName) {
		this.chName = chName;
	}
}
