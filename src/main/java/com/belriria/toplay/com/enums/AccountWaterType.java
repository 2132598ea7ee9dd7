/*
 * Lists three account ledger entry kinds, income, pre-income and expense, each carrying its
 * Chinese display label.
 */
package com.belriria.toplay.com.enums;

public enum AccountWaterType {
	shouru("收入"),
	yushouru("预收入"),
	zhichu("支出");
	
	private String chName;
	
	AccountWaterType(String chName){
		this.chName=chName;
	}
    public String getChName() {
		return chName;
	}
	public void setChName(String chName) {
		this.chName = chName;
	}
}
