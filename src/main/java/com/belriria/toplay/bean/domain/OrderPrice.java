/*
 * Holds one ticket price option of an activity: its numbers, name and type, two Float prices,
 * remaining count, per-person limit settings and purchase notes. Every getter and setter passes
 * its field through unchanged, so any field can be null. Unlike the other domain classes here, it
 * does not implement Serializable.
 */
package com.belriria.toplay.bean.domain;

/**
 * 订单价格
 */
public class OrderPrice {

	private Long id;
	/**
	 * 价格编号
	 */
	private String activityPriceNo;
	/**
	 * 活动编号
	 */
	private String activityNo;
	/**
	 * 当前活动价格的余票
	 */
	private Integer residue;
	/**
	 * 票价名称
	 */
	private String activityPriceName;
	/**
	 * 票价类型
	 */
	private String priceType;
	/**
	 * 活动价格
	 */
	private Float activityPrice;
	/**
	 * 活动价格D
	 */
	private Float activityPriceD;
	/**
	 * 是否有数量限制
	 */
	private Integer isNumLimit;
	/**
	 * 每人限购数量
	 */
	private Integer activityNumber;
	/**
	 * 购买须知
	 */
	private String admissionNotice; 
	
	public String getActivityNo() {
		return activityNo;
	}
	public Integer getActivityNumber() {
		return activityNumber;
	}
	public Float getActivityPrice() {
		// Float is binary floating point, so a price such as 0.1 is held only approximately, and
		// display or comparison needs rounding.
		return activityPrice;
	}
	public Float getActivityPriceD() {
		return activityPriceD;
	}
	public String getActivityPriceName() {
		return activityPriceName;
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
		// Returned as stored; the class gives its values no meaning and does not check
		// activityNumber against it.
		return isNumLimit;
	}
	public String getPriceType() {
		return priceType;
	}
	public Integer getResidue() {
		// A plain stored count; nothing here decrements it or compares it with activityNumber.
		return residue;
	}
	public void setActivityNo(String activityNo) {
		this.activityNo = activityNo;
	}
	public void setActivityNumber(Integer activityNumber) {
		this.activityNumber = activityNumber;
	}
	public void setActivityPrice(Float activityPrice) {
		this.activityPrice = activityPrice;
	}
	public void setActivityPriceD(Float activityPriceD) {
		this.activityPriceD = activityPriceD;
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
	public void setResidue(Integer residue) {
		this.residue = residue;
	}
	@Override
	public String toString() {
		// Single-quotes the String fields and leaves numbers bare, so a null String prints inside
		// quotes, e.g. activityNo='null', while a null number prints as residue=null.
		return "OrderPrice{" +
				"id=" + id +
				", activityPriceNo='" + activityPriceNo + '\'' +
				", activityNo='" + activityNo + '\'' +
				", residue=" + residue +
				", activityPriceName='" + activityPriceName + '\'' +
				", priceType='" + priceType + '\'' +
				", activityPrice=" + activityPrice +
				", activityPriceD=" + activityPriceD +
				", isNumLimit=" + isNumLimit +
				", activityNumber=" + activityNumber +
				", admissionNotice='" + admissionNotice + '\'' +
				'}';
	}
}
