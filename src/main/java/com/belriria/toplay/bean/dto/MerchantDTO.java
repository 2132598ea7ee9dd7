/*
 * Extends the member record with two UI flags, edit mode and selection, whose getters read an
 * unset flag as false so callers never get null.
 */
package com.belriria.toplay.bean.dto;

import com.belriria.toplay.bean.domain.Member;

import java.io.Serializable;

public class MerchantDTO extends Member implements Serializable {
	private static final long serialVersionUID = 1L;
	private Boolean isEdit;//是否是编辑状态
	private Boolean isCheck;//是否被选中
	/**
	 * Returns false when the flag was never set; toString still prints the raw null.
	 */
	public Boolean getIsCheck() {
		return ((isCheck==null)?false:isCheck);
	}
	public Boolean getIsEdit() {
		return ((isEdit==null)?false:isEdit);
	}


	public void setIsCheck(Boolean isCheck) {
		this.isCheck = isCheck;
	}
	public void setIsEdit(Boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public String toString() {
		return "MerchantDTO [isEdit=" + isEdit + ", isCheck=" + isCheck
				+ "]";
	}
}
