/*
 * Three third-party platforms, WeChat, QQ and Weibo, each paired with a short Latin-letter
 * platform string held in chName.
 */
package com.belriria.toplay.com.enums;

public enum ThirdType {
	WEIXIN("Weixin"),
	QQ("qq"),
	WEIBO("weibo");
	
	/**
	 * 中文名称
	 */
	public String chName;
	
	ThirdType(String chName){
		this.chName=chName;
	}

	public String getChName() {
		return chName;
	}

	public void setChName(String chName) {
		this.chName = chName;
	}
	
	
}
