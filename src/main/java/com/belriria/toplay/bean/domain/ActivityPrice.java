/*
 * Describes one price option of an activity, such as a named ticket type, linked to its activity
 * through activityNo. The price is stored as a Long in fen. getActivityPrice turns it into yuan at
 * two decimals for display, while getPreActivityPrice returns the raw fen value with null read as
 * zero. Count and name getters also replace null with 0 or an empty string; the remaining fields
 * are returned unchanged.
 */
package com.belriria.toplay.bean.domain;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * class function: 活动价格实体
 */
public class ActivityPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id; // 唯一标识码
	private String activityPriceNo; // 活动价格编号
	private String activityNo; // 活动编号
	private String activityPriceName; // 活动价格名称
	private String priceType; // 价格类型
	private Long activityPrice; // 活动价格,单位（分）
	/**
	 * Kept as a plain Integer flag; this class gives none of its values a meaning, and
	 * activityNumber is stored separately.
	 */
	private Integer isNumLimit; // 是否限制数量
	private Integer activityNumber; // 活动数量上限
	private String admissionNotice; // 入场须知

	public String getActivityNo() {
		return activityNo;
	}

	/**
	 * Null reads as 0, so an unset limit cannot be told apart from a limit of zero through this
	 * getter.
	 */
	public Integer getActivityNumber() {
		return activityNumber == null ? 0 : activityNumber;
	}

	/**
	 * Divides fen by 100 at scale 2, so 1990 becomes 19.90 and null becomes 0.00. Integer fen
	 * never need more than two decimals, so the half-even rounding never alters a value.
	 */
	public BigDecimal getActivityPrice() {
		return new BigDecimal(activityPrice == null ? 0 : activityPrice).divide(new BigDecimal("100"), 2, BigDecimal.ROUND_HALF_EVEN);
	}

	public String getActivityPriceName() {
		return activityPriceName == null ? "" : activityPriceName;
	}

	public String getActivityPriceNo() {
		return activityPriceNo;
	}

	public String getAdmissionNotice() {
		return admissionNotice;
	}

	public Long getId() {
		return id;
	}

	public Integer getIsNumLimit() {
		return isNumLimit;
	}

	/**
	 * Returns the unconverted fen amount, for example 1990 for a 19.90 price, for callers that
	 * compute or send whole-fen values; null becomes 0.
	 */
	public Long getPreActivityPrice() {
		return activityPrice == null ? 0 : activityPrice;
	}

	public String getPriceType() {
		return priceType;
	}

	public void setActivityNo(String activityNo) {
		this.activityNo = activityNo;
	}

	public void setActivityNumber(Integer activityNumber) {
		this.activityNumber = activityNumber;
	}

	public void setActivityPrice(Long activityPrice) {
		this.activityPrice = activityPrice;
	}

	public void setActivityPriceName(String activityPriceName) {
		this.activityPriceName = activityPriceName;
	}

	public void setActivityPriceNo(String activityPriceNo) {
		this.activityPriceNo = activityPriceNo;
	}

	public void setAdmissionNotice(String admissionNotice) {
		this.admissionNotice = admissionNotice;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIsNumLimit(Integer isNumLimit) {
		this.isNumLimit = isNumLimit;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	@Override
	public String toString() {
		// Prints the raw fields, so the price appears in fen and nulls appear as the text null.
		return "ActivityPrice{" + "id=" + id + ", activityPriceNo='" + activityPriceNo + '\'' + ", activityNo='" + activityNo + '\'' + ", activityPriceName='"
				+ activityPriceName + '\'' + ", priceType='" + priceType + '\'' + ", activityPrice=" + activityPrice + ", isNumLimit=" + isNumLimit + ", activityNumber="
				+ activityNumber + ", admissionNotice='" + admissionNotice + '\'' + '}';
	}
}
