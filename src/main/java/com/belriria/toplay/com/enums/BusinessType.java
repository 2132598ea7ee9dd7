/*
 * Names what a comment targets, an activity, a user or a merchant, plus feedback, each with its
 * Chinese label.
 */
package com.belriria.toplay.com.enums;

public enum BusinessType {
	comment2Activity("评论活动"),
	comment2User("评论用户"),
	comment2Shop("评论商家"),
	tickling("反馈");
	
	private String chName;
	
	BusinessType(String chName){
		this.chName=chName;
	}
    public String getChName() {
		return chName;
	}
	public void setChName(String chName) {
		this.chName = chName;
	}
}
