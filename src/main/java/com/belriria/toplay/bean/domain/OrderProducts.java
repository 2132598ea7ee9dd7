/*
 * Holds one product line of an order as a serializable bean: order, shop and product identifiers,
 * display text, a quantity, and money and timestamps kept as Long values. Each accessor reads or
 * writes only its own field. The real-amount pair is the one exception. getRealAmt turns the
 * stored whole-number amount into a two-decimal BigDecimal, while getPreRealAmt hands back the raw
 * Long. Both read a null field as zero.
 */
package com.belriria.toplay.bean.domain;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 订单商品
 */
public class OrderProducts implements Serializable {

	/**
	 * Fixed, so serialized instances stay compatible with this class while the field layout does.
	 */
	private static final long serialVersionUID = 1L;
	
	/** id主键 */
	private Long id;
	
	/** 订单商品编号	主键 */
	private String orderProductNo;
	
	/** 订单编号 */
	private String orderNo;
	
	/** 店铺编号 */
	private String shopNo;
	
	/** 店铺名称 */
	private String shopName;
	
	/** 订单商品状态 */
	private String productOrderStatus;
	
	/** 菜单编号 */
	private String menuNo;
	
	/** 商品编号 */
	private String productNo;
	
	/** 商品名称 */
	private String productName;
	
	/** 商品颜色规格 */
	private String productColorSize;
	
	/** 商品单位 */
	private String unit;
	
	/** 商品图片 */
	private String productImg;
	
	/** 数量 */
	private Integer productNum;
	
	/** 原价 */
	private Long originalPrice;
	
	/** 实际金额 */
	private Long realAmt;
	
	/** 备注 */
	private String remark;
	
	/** 创建时间 */
	private Long createTime;
	
	/** 更新时间 */
	private Long updateTime;

	public Long getCreateTime() {
		return createTime;
	}

	public Long getId() {
		return id;
	}

	public String getMenuNo() {
		return menuNo;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getOrderProductNo() {
		return orderProductNo;
	}

	/**
	 * Returned raw, with no division by 100 and no null default, unlike the real amount.
	 */
	public Long getOriginalPrice() {
		return originalPrice;
	}

	/**
	 * 原金额
	 */
	public Long getPreRealAmt() {
		// Raw stored amount for arithmetic in whole units. A null field yields 0 rather than null,
		// so callers can unbox it without a check.
		return this.realAmt == null ? 0 : this.realAmt;
	}
	
	public String getProductColorSize() {
		return productColorSize;
	}

	public String getProductImg() {
		return productImg;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductNo() {
		return productNo;
	}

	/**
	 * May be null; no default is applied here.
	 */
	public Integer getProductNum() {
		return productNum;
	}

	public String getProductOrderStatus() {
		return productOrderStatus;
	}

	/**
	 * Divides the stored whole-number amount by 100 at scale 2: 12345 gives 123.45, 5 gives 0.05,
	 * and null gives 0.00. Any long divided by 100 fits exactly in two decimals, so HALF_EVEN
	 * never changes a digit. The setter takes a Long while this returns a BigDecimal, so copy the
	 * value between objects through getPreRealAmt instead.
	 */
	public BigDecimal getRealAmt() {
		//把分转换成元
		return new BigDecimal(realAmt == null ? 0 : realAmt).divide(new BigDecimal("100"),2,BigDecimal.ROUND_HALF_EVEN);
	}

	public String getRemark() {
		return remark;
	}

	public String getShopName() {
		return shopName;
	}

	public String getShopNo() {
		return shopNo;
	}

	public String getUnit() {
		return unit;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setMenuNo(String menuNo) {
		this.menuNo = menuNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setOrderProductNo(String orderProductNo) {
		this.orderProductNo = orderProductNo;
	}

	public void setOriginalPrice(Long originalPrice) {
		this.originalPrice = originalPrice;
	}

	public void setProductColorSize(String productColorSize) {
		this.productColorSize = productColorSize;
	}

	public void setProductImg(String productImg) {
		this.productImg = productImg;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public void setProductNum(Integer productNum) {
		this.productNum = productNum;
	}

	public void setProductOrderStatus(String productOrderStatus) {
		this.productOrderStatus = productOrderStatus;
	}

	/**
	 * Expects the raw whole-number amount, the same unit getPreRealAmt returns, not the decimal
	 * value from getRealAmt.
	 */
	public void setRealAmt(Long realAmt) {
		this.realAmt = realAmt;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public String toString() {
		// Prints realAmt as the raw stored number, not the divided value getRealAmt returns.
		return "OrderProducts [id=" + id + ", orderProductNo=" + orderProductNo + ", orderNo=" + orderNo
				+ ", shopNo=" + shopNo + ", shopName=" + shopName + ", productOrderStatus=" + productOrderStatus
				+ ", menuNo=" + menuNo + ", productNo=" + productNo + ", productName=" + productName
				+ ", productColorSize=" + productColorSize + ", unit=" + unit + ", productImg=" + productImg
				+ ", productNum=" + productNum + ", originalPrice=" + originalPrice + ", realAmt=" + realAmt
				+ ", remark=" + remark + ", createTime=" + createTime + ", updateTime=" + updateTime + "]";
	}
	
}
