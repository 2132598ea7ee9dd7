/*
 * Extends the order record with the activity it belongs to: number, title, cover, start time, and
 * an address split into province, city and county, plus the applied count and a minimum price.
 * Plain getters and setters carry every field except the price. The price is kept as a whole
 * number and read back either raw through getPreMinPrice or as a two-decimal amount through
 * getMinPrice.
 */
package com.belriria.toplay.bean.dto;

import com.belriria.toplay.bean.domain.Order;

import java.math.BigDecimal;
import java.util.Date;

public class OrderInfoDTO extends Order {
	private static final long serialVersionUID = 1L;

	private String activityNo;//活动编号
	private String activityTitle;//活动名称
	private String activityCover;//活动题图
	private Date activityStartTime;//活动开始时间
	private String activityAddress;//活动地址
	private String activityCounty;//活动地址区
	private String activityProvince;//活动地址省
	private String activityCity;//活动地址市 
	/**
	 * Held as a String here, unlike the Integer applyedNum in Order2ProductDTO.
	 */
	private String applyedNum;//已拼人数
	/**
	 * Whole number of hundredths; both price getters treat null as 0.
	 */
	private Long minPrice;//最低价格
	
	public String getActivityAddress() {
		return activityAddress;
	}
	public String getActivityCity() {
		return activityCity;
	}
	public String getActivityCounty() {
		return activityCounty;
	}
	public String getActivityCover() {
		return activityCover;
	}
	public String getActivityNo() {
		return activityNo;
	}
	public String getActivityProvince() {
		return activityProvince;
	}
	public Date getActivityStartTime() {
		return activityStartTime;
	}
	public String getActivityTitle() {
		return activityTitle;
	}
	public String getApplyedNum() {
		return applyedNum;
	}
	/**
	 * Divides the stored value by 100 at scale 2, e.g. 12345 becomes 123.45 and null becomes 0.00.
	 * A whole number over 100 always fits exactly in two decimals, so the half-even rounding mode
	 * never changes the result.
	 */
	public BigDecimal getMinPrice() {
		 return new BigDecimal((minPrice == null ? 0 : minPrice)).divide(new BigDecimal("100"),2,BigDecimal.ROUND_HALF_EVEN);
	}
	/**
	 * Returns the undivided stored value, or 0 when unset, e.g. 12345 where getMinPrice gives
	 * 123.45.
	 */
	public Long getPreMinPrice() {
		 return (minPrice == null ? 0 : minPrice);
	}
	public void setActivityAddress(String activityAddress) {
		this.activityAddress = activityAddress;
	}
	public void setActivityCity(String activityCity) {
		this.activityCity = activityCity;
	}
	public void setActivityCounty(String activityCounty) {
		this.activityCounty = activityCounty;
	}
	public void setActivityCover(String activityCover) {
		this.activityCover = activityCover;
	}
	public void setActivityNo(String activityNo) {
		this.activityNo = activityNo;
	}
	public void setActivityProvince(String activityProvince) {
		this.activityProvince = activityProvince;
	}
	public void setActivityStartTime(Date activityStartTime) {
		this.activityStartTime = activityStartTime;
	}
	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}
	public void setApplyedNum(String applyedNum) {
		this.applyedNum = applyedNum;
	}
	public void setMinPrice(Long minPrice) {
		this.minPrice = minPrice;
	}
	@Override
	public String toString() {
		return "OrderInfoDTO [applyedNum=" + applyedNum + ", minPrice="
				+ minPrice + ", activityNo=" + activityNo + ", activityTitle="
				+ activityTitle + ", activityCover=" + activityCover
				+ ", activityStartTime=" + activityStartTime
				+ ", activityCounty=" + activityCounty + ", activityProvince="
				+ activityProvince + ", activityCity=" + activityCity
				+ ", activityAddress=" + activityAddress + "]";
	}


	

}
