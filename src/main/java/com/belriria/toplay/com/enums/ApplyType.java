/*
 * Approval state of an application, waiting, passed or rejected, each with a Chinese label read
 * through getChName.
 */
package com.belriria.toplay.com.enums;

public enum ApplyType {
	apply_wait("等待审批"),
	apply_pass("申请通过"),
	apply_no_pass("申请不通过");
	
	private String chName;
	
	ApplyType(String chName){
		this.chName=chName;
	}
    public String getChName() {
		return chName;
	}
	public void setChName(String chName) {
		this.chName = chName;
	}
}
