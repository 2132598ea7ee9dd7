/*
 * Refund policy choices, refundable before the activity starts, before it ends, or not at all,
 * each with a Chinese label.
 */
package com.belriria.toplay.com.enums;

public enum RefundType {
	refundbeforegamestart("活动开始前几天可退款"),
	refundbeforegameend("活动结束前几天可退款 "),
	norefund("不支持退款");
	
	private String chName;
	
	RefundType(String chName){
		this.chName=chName;
	}
    public String getChName() {
		return chName;
	}
	public void setChName(String chName) {
		this.chName = chName;
	}
}
