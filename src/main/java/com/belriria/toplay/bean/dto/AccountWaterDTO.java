/*
 * Adds the order's name to an account entry so that a list row can show both.
 */
package com.belriria.toplay.bean.dto;

import com.belriria.toplay.bean.domain.AccountWater;

/**
 * One account entry of a month, with the name of the order it belongs to.
 */
public class AccountWaterDTO extends AccountWater {

	private static final long serialVersionUID = 1L;

	private String orderName;

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}
}
