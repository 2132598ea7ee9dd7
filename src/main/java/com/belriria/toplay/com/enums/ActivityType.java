/*
 * Three activity kinds, private, promotional and public, each paired with the Chinese label
 * returned by getChName.
 */
package com.belriria.toplay.com.enums;

/*活动的类别*/
public enum ActivityType {
	private_activity("私人活动"),
	sale_activity("促销活动"),
	public_activity("公开活动");
	
	private String chName;
	
	ActivityType(String chName){
		this.chName=chName;
	}
    public String getChName() {
		return chName;
	}
	public void setChName(String chName) {
		this.chName = chName;
	}
}
