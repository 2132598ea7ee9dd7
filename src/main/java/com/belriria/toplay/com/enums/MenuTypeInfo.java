/*
 * Fixed menu entries, each bundling a Chinese label, a menu number string and the MenuType
 * category it belongs to. The iOS and Android version entries both sit under MenuType.version and
 * differ only in label and menu number.
 */
package com.belriria.toplay.com.enums;

public enum MenuTypeInfo {
	keyWord("关键字","keyword20161103082925",MenuType.keyWord),
	IOSVersion("IOS 版本","appVer20161103082925",MenuType.version),
	AndroidVersion("安卓版本","appVer20161103082926",MenuType.version),
	aboutUs("关于我们","aboutUs20161103056235",MenuType.aboutUs);
	
	private String chName;
	private MenuType type;
	private String menuNo;
	
	MenuTypeInfo(String chName,String menuNo,MenuType type){
		this.chName=chName;
		this.type=type;
		this.menuNo=menuNo;
	}
    public String getChName() {
		return chName;
	}
    public String getMenuNo() {
		return menuNo;
	}
    public MenuType getType() {
		return type;
	}
	public void setChName(String chName) {
		this.chName = chName;
	}
	public void setMenuNo(String menuNo) {
		this.menuNo = menuNo;
	}
	public void setType(MenuType type) {
		this.type = type;
	}

}
