/*
 * Names what a user follows, another user, an activity or a merchant, each with its Chinese label.
 */
package com.belriria.toplay.com.enums;

public enum CollectType {
	user2user("用户关注用户"),
	user2Activity("用户关注活动"),
	user2Shop("用户关注商家");
	
	private String chName;
	
	CollectType(String chName){
		this.chName=chName;
	}
    public String getChName() {
		return chName;
	}
	public void setChName(String chName) {
		this.chName = chName;
	}
}
