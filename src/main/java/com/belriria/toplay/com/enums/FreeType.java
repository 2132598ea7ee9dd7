/*
 * Marks something as free or paid, each constant paired with its Chinese label.
 */
package com.belriria.toplay.com.enums;

public enum FreeType{
	free("免费"),
	unFree("收费");
	
	private String chName;
	
	FreeType(String chName){
		this.chName=chName;
	}
    public String getChName() {
		return chName;
	}
	public void setChName(String chName) {
		this.chName = chName;
	}
}
