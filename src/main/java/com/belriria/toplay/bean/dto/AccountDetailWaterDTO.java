/*
 * Carries one month label, two Long totals named shouru and zhichu, and a list of AccountWaterDTO
 * entries. Each passes through its getter and setter unchanged, with no null defaults or unit
 * conversion.
 */
package com.belriria.toplay.bean.dto;

import java.io.Serializable;
import java.util.List;

public class AccountDetailWaterDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String months;
	
	private Long shouru;
	
	private Long zhichu;
	
	private List<AccountWaterDTO> waterDetails;

	public String getMonths() {
		return months;
	}

	public Long getShouru() {
		return shouru;
	}

	public List<AccountWaterDTO> getWaterDetails() {
		return waterDetails;
	}

	public Long getZhichu() {
		return zhichu;
	}

	public void setMonths(String months) {
		this.months = months;
	}

	public void setShouru(Long shouru) {
		this.shouru = shouru;
	}

	public void setWaterDetails(List<AccountWaterDTO> waterDetails) {
		this.waterDetails = waterDetails;
	}

	public void setZhichu(Long zhichu) {
		this.zhichu = zhichu;
	}

	@Override
	public String toString() {
		// Labels the months field as month= in the output, so look for that key in logs.
		return "AccountDetailWaterDTO [month=" + months + ", shouru=" + shouru + ", zhichu=" + zhichu
				+ ", waterDetails=" + waterDetails + "]";
	}
	
	
}
