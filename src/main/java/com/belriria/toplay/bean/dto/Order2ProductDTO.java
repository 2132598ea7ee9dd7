/*
 * Extends the order record with the joined activity title, the applied count and the list of
 * products on the order. All are plain fields that are passed through unchanged.
 */
package com.belriria.toplay.bean.dto;

import com.belriria.toplay.bean.domain.Order;
import com.belriria.toplay.bean.domain.OrderProducts;

import java.io.Serializable;
import java.util.List;

public class Order2ProductDTO extends Order implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer applyedNum;//已报名人数
	private String activityTitle;//活动标题
	/**
	 * Package-private and never initialised here, so it stays null until setOrderProducts is
	 * called; the class does not override toString.
	 */
	List<OrderProducts> orderProducts;//订单产品列表
	public String getActivityTitle() {
		return activityTitle;
	}
	public Integer getApplyedNum() {
		return applyedNum;
	}
	public List<OrderProducts> getOrderProducts() {
		return orderProducts;
	}
	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}
	public void setApplyedNum(Integer applyedNum) {
		this.applyedNum = applyedNum;
	}
	public void setOrderProducts(List<OrderProducts> orderProducts) {
		this.orderProducts = orderProducts;
	}
	

}
