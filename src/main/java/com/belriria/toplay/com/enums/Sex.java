/*
 * Male, female and unknown, each with its Chinese text, which is read through getText rather than
 * getChName.
 */
package com.belriria.toplay.com.enums;

/**
 * 性别枚举
 *
 */
public enum Sex {
	MALE("男"),
	FEMALE("女"),
	UNKNOWN("未知");
	
	private String text;
	Sex(String text){
		this.text = text;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
