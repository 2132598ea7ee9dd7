/*
 * Holds a user order as a Serializable bean: prices and amounts, payment and order state, shop and
 * buyer details, shipping data, points, coupon and balance usage, and an activity check-in time.
 * Most getters return fields untouched. The exceptions format the two timestamps as "yyyy-MM-dd
 * HH:mm" strings, replace null names with empty strings, and expand a relative avatar path into a
 * full URL under the upload base. Setters store values unchanged, so the time getters and their
 * Long setters do not round-trip.
 */
package com.belriria.toplay.bean.domain;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用户订单
 */
public class Order implements Serializable{

	/**
	 * Fixed serialization id; it must stay 1L for earlier serialized orders to keep loading.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id
	 */
	private Long id;
	/**
	 * 订单编号
	 */
	private String orderNo;
	/**
	 * 订单类型
	 */
	private String orderType;
	/**
	 * 订单分类
	 */
	private String orderCategory;
	/**
	 * 商品原价
	 */
	private Long originalPrice;
	/**
	 * 实际商品金额
	 */
	private Long realPrice;
	/**
	 * 商品最终应付价格
	 */
	private Long dueAmt;
	/**
	 * 实付金额
	 */
	private Long realAmt;
	/**
	 * 订单状态
	 */
	private String orderStatus;
	/**
	 * 支付方式
	 */
	private String payType;
	/**
	 * 支付状态
	 */
	private String payStatus;
	/**
	 * 店铺编号
	 */
	private String shopNo;
	/**
	 * 店铺名称
	 */
	private String shopName;
	/**
	 * 会员编号
	 */
	private String memberNo;
	/**
	 * 会员名称
	 */
	private String memberName;
	/**
	 * 昵称
	 */
	private String nickname;
	/**
	 * 头像
	 */
	private String memberHeadPath;
	/**
	 * 收货地址
	 */
	private String address;
	/**
	 * 收货人
	 */
	private String receiver;
	/**
	 * 收货人移动电话
	 */
	private String receiverMobile;
	/**
	 * 收货人固话电话
	 */
	private String receiverPhone;
	/**
	 * 物流费用
	 */
	private Long logisticsFee;
	/**
	 * 物流类型
	 */
	private String logisticsType;
	/**
	 * 物流单号
	 */
	private String logisticsNo;
	/**
	 * 买家留言
	 */
	private String leaveMsg;
	/**
	 * 备注信息
	 */
	private String remark;
	/**
	 * 删除标识
	 */
	private String deleteStatus;
	/**
	 * 创建时间
	 */
	private Long createTime;
	/**
	 * 更新时间
	 */
	private Long updateTime;
	
	/**
	 * 订单的商品名称
	 */
	private String orderName;
	
	/**
	 * 送出积分
	 */
	private Integer getScore;
	/**
	 * 使用的积分
	 */
	private Integer score;
	/**
	 * 使用积分金额
	 */
	private Long scoreAmt;
	/**
	 * 优惠券编号
	 */
	private String couponNo;
	/**
	 * 优惠券金额
	 */
	private Long couponAmt;

	/**
	 * 使用余额
	 */
	private Long balance;
	/**
	 * 活动签到时间
	 */
	private Long checkTime;
	
 
	public String getAddress() {
		return address;
	}
	public Long getBalance() {
		return balance;
	}
	public String getCheckTime() {
		// Null gives "" here, whereas getCreateTime formats a null as the epoch. A non-null value
		// is read as epoch milliseconds and shown to the minute in the default time zone, so 60000
		// under UTC gives "1970-01-01 00:01".
		return checkTime==null?"": new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.valueOf(checkTime)));
	}
	public Long getCouponAmt() {
		return couponAmt;
	}
	public String getCouponNo() {
		return couponNo;
	}
	/**
	 * Same lint suppression as in Message; the formatter uses the device default locale.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getCreateTime() {
		//long到sting时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// A null createTime falls back to 0 and shows the epoch, e.g. "1970-01-01 00:00" under
		// UTC, rather than the empty string that getCheckTime returns.
		Date date = new Date(Long.valueOf(createTime==null?0l:createTime));
		return sdf.format(date);
	}
	public String getDeleteStatus() {
		return deleteStatus;
	}
	public Long getDueAmt() {
		// Returned as stored; nothing in this class derives dueAmt or realAmt from the price,
		// coupon, points or balance fields, so whoever sets them must keep them consistent.
		return dueAmt;
	}
	public Integer getGetScore() {
		// By JavaBeans naming this method exposes a property called getScore, matching the field,
		// while getScore() below reads the separate score field.
		return getScore;
	}
	public Long getId() {
		return id;
	}
	public String getLeaveMsg() {
		return leaveMsg;
	}
	public Long getLogisticsFee() {
		return logisticsFee;
	}
	public String getLogisticsNo() {
		return logisticsNo;
	}
	public String getLogisticsType() {
		return logisticsType;
	}
	public String getMemberHeadPath() {
		if (memberHeadPath!=null && (memberHeadPath.startsWith("http://") || memberHeadPath.startsWith("https://"))) {
			return memberHeadPath;
		}
		return memberHeadPath==null?"":"http://www.media-host.example/upload/"+ memberHeadPath;
	}
	public String getMemberName() {
		// Null becomes "" so the name can be shown directly; nickname follows the same rule.
		return memberName==null?"":memberName;
	}
	public String getMemberNo() {
		return memberNo;
	}
	public String getNickname() {
		return nickname==null?"":nickname;
	}
	public String getOrderCategory() {
		return orderCategory;
	}
	public String getOrderName() {
		return orderName;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public String getOrderType() {
		return orderType;
	}
	public Long getOriginalPrice() {
		return originalPrice;
	}
	public String getPayStatus() {
		return payStatus;
	}
	public String getPayType() {
		return payType;
	}
	public Long getRealAmt() {
		// The amount fields are Long and may be null; unboxing one into a long throws
		// NullPointerException.
		return realAmt;
	}
	public Long getRealPrice() {
		return realPrice;
	}
	public String getReceiver() {
		return receiver;
	}
	public String getReceiverMobile() {
		return receiverMobile;
	}
	public String getReceiverPhone() {
		return receiverPhone;
	}
	public String getRemark() {
		return remark;
	}
	public Integer getScore() {
		return score;
	}
	public Long getScoreAmt() {
		return scoreAmt;
	}
	public String getShopName() {
		return shopName;
	}
	public String getShopNo() {
		return shopNo;
	}
	public Long getUpdateTime() {
		return updateTime;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	public void setBalance(Long balance) {
		this.balance = balance;
	}
	public void setCheckTime(Long checkTime) {
		// Expects epoch milliseconds, the unit that getCheckTime formats.
		this.checkTime = checkTime;
	}
	public void setCouponAmt(Long couponAmt) {
		this.couponAmt = couponAmt;
	}
	public void setCouponNo(String couponNo) {
		this.couponNo = couponNo;
	}
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
	public void setDeleteStatus(String deleteStatus) {
		this.deleteStatus = deleteStatus;
	}
	public void setDueAmt(Long dueAmt) {
		this.dueAmt = dueAmt;
	}
	public void setGetScore(Integer getScore) {
		this.getScore = getScore;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setLeaveMsg(String leaveMsg) {
		this.leaveMsg = leaveMsg;
	}
	public void setLogisticsFee(Long logisticsFee) {
		this.logisticsFee = logisticsFee;
	}
	public void setLogisticsNo(String logisticsNo) {
		this.logisticsNo = logisticsNo;
	}
	public void setLogisticsType(String logisticsType) {
		this.logisticsType = logisticsType;
	}
	public void setMemberHeadPath(String memberHeadPath) {
		// Accepts either a relative path or an absolute http(s) URL, since getMemberHeadPath
		// handles both.
		this.memberHeadPath = memberHeadPath;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public void setMemberNo(String memberNo) {
		this.memberNo = memberNo;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setOrderCategory(String orderCategory) {
		this.orderCategory = orderCategory;
	}
	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public void setOriginalPrice(Long originalPrice) {
		this.originalPrice = originalPrice;
	}
	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public void setRealAmt(Long realAmt) {
		this.realAmt = realAmt;
	}
	public void setRealPrice(Long realPrice) {
		this.realPrice = realPrice;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public void setReceiverMobile(String receiverMobile) {
		this.receiverMobile = receiverMobile;
	}
	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setScore(Integer score) {
		this.score = score;
	}
	public void setScoreAmt(Long scoreAmt) {
		this.scoreAmt = scoreAmt;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}
	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}
	
	@Override
	public String toString() {
		// Prints the raw fields, so times appear as numbers, the avatar path as stored, and unset
		// fields as null.
		return "Order [id=" + id + ", orderNo=" + orderNo + ", orderType="
				+ orderType + ", orderCategory=" + orderCategory
				+ ", originalPrice=" + originalPrice + ", realPrice="
				+ realPrice + ", dueAmt=" + dueAmt + ", realAmt=" + realAmt
				+ ", orderStatus=" + orderStatus + ", payType=" + payType
				+ ", payStatus=" + payStatus + ", shopNo=" + shopNo
				+ ", shopName=" + shopName + ", memberNo=" + memberNo
				+ ", memberName=" + memberName + ", nickname=" + nickname
				+ ", memberHeadPath=" + memberHeadPath + ", address=" + address
				+ ", receiver=" + receiver + ", receiverMobile="
				+ receiverMobile + ", receiverPhone=" + receiverPhone
				+ ", logisticsFee=" + logisticsFee + ", logisticsType="
				+ logisticsType + ", logisticsNo=" + logisticsNo
				+ ", leaveMsg=" + leaveMsg + ", remark=" + remark
				+ ", deleteStatus=" + deleteStatus + ", createTime="
				+ createTime + ", updateTime=" + updateTime + ", orderName="
				+ orderName + ", getScore=" + getScore + ", score=" + score
				+ ", scoreAmt=" + scoreAmt + ", couponNo=" + couponNo
				+ ", couponAmt=" + couponAmt + ", balance=" + balance
				+ ", checkTime=" + checkTime + "]";
	}
}
