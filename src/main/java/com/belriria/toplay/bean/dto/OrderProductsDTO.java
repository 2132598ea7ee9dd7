/*
 * Extends an order product line with the buyer's display data (avatar, nickname, member number,
 * name, message) and with order, payment, apply and check-in status strings. Every field is a
 * plain string passed through unchanged except the avatar, which the getter turns into a full
 * link. toString prints the raw stored path.
 */
package com.belriria.toplay.bean.dto;

import com.belriria.toplay.bean.domain.OrderProducts;

import java.io.Serializable;

public class OrderProductsDTO extends OrderProducts implements Serializable{
	private static final long serialVersionUID = 1L;
	private String  headPath;//头像链接
	private String  nickname;//昵称
	private String leaveMsg;//留言
	private String orderName;//订单名称
	private String orderStatus;//订单状态
	private String payStatus;//支付状态
	private String memberNo;//用户编号
	private String name;//名称
	private String applyStatus;//申请状态
	private String noCheckStatus;//申请未签到状态
	private String checkStatus;//申请已签到状态

	public String getApplyStatus() {
		return applyStatus;
	}

	public String getCheckStatus() {
		return checkStatus;
	}

	public String getHeadPath() {
		if(headPath!=null&&(headPath.startsWith("http://") || headPath.startsWith("https://"))){
			return headPath;
		}
		return ((headPath==null)?"":"http://www.app-host.example/upload/"+headPath);
		
	}

	public String getLeaveMsg() {
		return leaveMsg;
	}

	public String getMemberNo() {
		return memberNo;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getNoCheckStatus() {
		return noCheckStatus;
	}

	public String getOrderName() {
		return orderName;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public void setApplyStatus(String applyStatus) {
		this.applyStatus = applyStatus;
	}

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

	/**
	 * Stores the path as given; the upload prefix is added only on read, so a full link set here
	 * stays intact.
	 */
	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public void setLeaveMsg(String leaveMsg) {
		this.leaveMsg = leaveMsg;
	}

	public void setMemberNo(String memberNo) {
		this.memberNo = memberNo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setNoCheckStatus(String noCheckStatus) {
		this.noCheckStatus = noCheckStatus;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	@Override
	public String toString() {
		return "OrderProductsDTO [headPath=" + headPath + ", nickname="
				+ nickname + ", leaveMsg=" + leaveMsg + ", orderName="
				+ orderName + ", orderStatus=" + orderStatus + ", payStatus="
				+ payStatus + ", memberNo=" + memberNo + ", name=" + name
				+ ", applyStatus=" + applyStatus + ", noCheckStatus="
				+ noCheckStatus + ", checkStatus=" + checkStatus + "]";
	}
	
}
