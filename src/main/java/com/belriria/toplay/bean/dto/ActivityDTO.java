/*
 * Extends Activity with pricing, order and rating data for one activity: an order number, status,
 * pay type and a list of OrderProducts. Money fields are held as whole-number Longs, or as numeric
 * text for realAmt. The BigDecimal getters divide them by 100 at scale 2 and read null as zero.
 * getPreActivityPrice keeps the raw price for arithmetic. Setters store values as given, so the
 * raw and decimal views differ only in how they are read.
 */
package com.belriria.toplay.bean.dto;

import com.belriria.toplay.bean.domain.Activity;
import com.belriria.toplay.bean.domain.OrderProducts;
import com.belriria.toplay.com.enums.OrderPayType;
import com.belriria.toplay.com.enums.OrderStatus;

import java.math.BigDecimal;
import java.util.List;

public class ActivityDTO extends Activity{

	private static final long serialVersionUID = 1L;

	/** 菜单名称 */
	private String activityPriceName;
	
	/** 订单*/
	List<OrderProducts> orderProducts;
	
	/** 价格类型 */
	private String priceType;

	/** 单价 */
	private Long activityPrice;
	
	/**
	 * Returned as set, with no null default.
	 */
	private Integer isNumLimit;

	/** 活动 价格(人)最大数量 */
	private Integer activityNumber;

	/** 入数 */
	private Long rushu;

	/** 合计 */
	private Long heji;

	/** 退款 */
	private Long tuikuan;
	
	/** 好评 */
	private Integer goodDesc;
	
	/** 差评 */
	private Integer badDesc;
	
	/** 收藏 */
	private Integer collectCount;

	/** 订单号 */
	private String orderNo;
	
	/** 订单状态 */
	private OrderStatus orderStatus;
	
	/** 支付类型 */
	private OrderPayType payType;

	/**
	 * Kept as a String of whole units rather than a Long. getRealAmt parses it, so it must hold an
	 * integer written in digits.
	 */
	private String realAmt;
	/**
	 * Stored and returned as given text; nothing here parses it.
	 */
	private String num;

	/** 入场须知 */
	private String admissionNotice;
	
	
	public Integer getActivityNumber() {
		return activityNumber;
	}

	/**
	 * Whole-number price divided by 100 at scale 2: 1999 becomes 19.99 and null becomes 0.00. The
	 * quotient is exact, so HALF_EVEN never rounds.
	 */
	public BigDecimal getActivityPrice() {
		//把分转换成元
		return new BigDecimal(activityPrice == null ? 0 : activityPrice).divide(new BigDecimal("100"), 2, BigDecimal.ROUND_HALF_EVEN);
	}
	
	public String getActivityPriceName() {
		return activityPriceName;
	}

	public String getAdmissionNotice() {
		return admissionNotice;
	}

	public Integer getBadDesc() {
		return badDesc;
	}

	public Integer getCollectCount() {
		return collectCount;
	}

	public Integer getGoodDesc() {
		return goodDesc;
	}

	/**
	 * Same conversion as getActivityPrice: 50000 becomes 500.00 and null becomes 0.00.
	 */
	public BigDecimal getHeji() {
		//把分转换成元
		return new BigDecimal(heji == null ? 0 : heji).divide(new BigDecimal("100"), 2, BigDecimal.ROUND_HALF_EVEN);
	}

	public Integer getIsNumLimit() {
		return isNumLimit;
	}

	public String getNum() {
		return num;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public List<OrderProducts> getOrderProducts() {
		return orderProducts;
	}

	public OrderStatus getOrderStatus() {
		return orderStatus;
	}

	public OrderPayType getPayType() {
		return payType;
	}

	/**
	 * 原金额
	 */
	public Long getPreActivityPrice() {
		return this.activityPrice == null ? 0 : this.activityPrice;
	}

	public String getPriceType() {
		return priceType;
	}

	/**
	 * Parses the stored text with Long.parseLong before dividing by 100: "1999" gives 19.99 and
	 * null gives 0.00. An empty string, a decimal such as "19.99" or any non-digit text throws
	 * NumberFormatException.
	 */
	public BigDecimal getRealAmt() {
		//把分转换成元
		return new BigDecimal(realAmt == null ? 0 : Long.parseLong(realAmt)).divide(new BigDecimal("100"), 2, BigDecimal.ROUND_HALF_EVEN);
	}

	/**
	 * Defaults null to 0 but, unlike the money getters, returns the raw Long without dividing.
	 */
	public Long getRushu() {
		return rushu == null ? 0 : rushu;
	}
	
	/**
	 * Same conversion as getActivityPrice: 1500 becomes 15.00 and null becomes 0.00.
	 */
	public BigDecimal getTuikuan() {
		//把分转换成元
		return new BigDecimal(tuikuan == null ? 0 : tuikuan).divide(new BigDecimal("100"), 2, BigDecimal.ROUND_HALF_EVEN);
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

	public void setAdmissionNotice(String admissionNotice) {
		this.admissionNotice = admissionNotice;
	}

	public void setBadDesc(Integer badDesc) {
		this.badDesc = badDesc;
	}

	public void setCollectCount(Integer collectCount) {
		this.collectCount = collectCount;
	}

	public void setGoodDesc(Integer goodDesc) {
		this.goodDesc = goodDesc;
	}

	public void setHeji(Long heji) {
		this.heji = heji;
	}

	public void setIsNumLimit(Integer isNumLimit) {
		this.isNumLimit = isNumLimit;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setOrderProducts(List<OrderProducts> orderProducts) {
		this.orderProducts = orderProducts;
	}

	public void setOrderStatus(OrderStatus orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setPayType(OrderPayType payType) {
		this.payType = payType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public void setRealAmt(String realAmt) {
		this.realAmt = realAmt;
	}

	public void setRushu(Long rushu) {
		this.rushu = rushu;
	}

	public void setTuikuan(Long tuikuan) {
		this.tuikuan = tuikuan;
	}

	@Override
	public String toString() {
		// Prints the stored raw values, so amounts appear undivided and realAmt appears as its
		// text.
		return "ActivityDTO{" +
				"activityPriceName='" + activityPriceName + '\'' +
				", orderProducts=" + orderProducts +
				", priceType='" + priceType + '\'' +
				", activityPrice=" + activityPrice +
				", isNumLimit=" + isNumLimit +
				", activityNumber=" + activityNumber +
				", rushu=" + rushu +
				", heji=" + heji +
				", tuikuan=" + tuikuan +
				", goodDesc=" + goodDesc +
				", badDesc=" + badDesc +
				", collectCount=" + collectCount +
				", orderNo='" + orderNo + '\'' +
				", orderStatus=" + orderStatus +
				", payType=" + payType +
				", realAmt='" + realAmt + '\'' +
				", num='" + num + '\'' +
				", admissionNotice='" + admissionNotice + '\'' +
				'}';
	}
}
