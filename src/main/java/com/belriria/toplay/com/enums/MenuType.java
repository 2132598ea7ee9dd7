/*
 * Categories of menu entries, from keyword through service phone, each paired with a Chinese
 * label; MenuTypeInfo files its fixed entries under these.
 */
package com.belriria.toplay.com.enums;

public enum MenuType {
	keyWord("关键字"),
	version("版本信息"),
    activityMarks("活动标签"),
    aboutUs("关于我们"),
    hotCitys("添加热门城市"),
    service_tel("客服电话");
	
	private String chName;
	
	MenuType(String chName){
		this.chName=chName;
	}
    public String getChName() {
		return chName;
	}
	public void setChName(String chName) {
		this.chName = chName;
	}

}
