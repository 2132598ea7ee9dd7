/*
 * Carries an order number and a fee kept as a whole number of hundredths, which is exposed both
 * raw and scaled down by 100, with an unset fee read as 0.
 */
package com.belriria.toplay.bean.app_resp;

import java.io.Serializable;
import java.math.BigDecimal;

public class AppOrderPayResp implements Serializable {

	private static final long serialVersionUID = -4559110700141295803L;

	private String orderNo;
	private Long totalFee;
	
	public String getOrderNo() {
		return orderNo;
	}
	public Long getPreTotalFee() {
		return totalFee==null?0:totalFee;
	}
	/**
	 * Dividing a long by 100 at scale 2 is always exact: 1999 gives 19.99, and a null fee gives
	 * 0.00.
	 */
	public BigDecimal getTotalFee() {
		return new BigDecimal(totalFee==null?0:totalFee).divide(new BigDecimal("100"),2,BigDecimal.ROUND_HALF_EVEN);
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public void setTotalFee(Long totalFee) {
		this.totalFee = totalFee;
	}

	@Override
	public String toString() {
		return "AppOrderPayResp [orderNo=" + orderNo + ", totalFee=" + totalFee + "]";
	}
	
}
