/*
 * Describes a single reward record as a serializable bean: sender, receiver, type, pay status,
 * amount, fee and timestamps. Most accessors pass fields through untouched. getCreateTime formats
 * the stored millisecond timestamp as text. getRewardAmt and getPreRewardAmt give the amount as a
 * two-decimal BigDecimal or as the raw Long, both treating null as zero.
 */
package com.belriria.toplay.bean.domain;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 打赏表
 *
 */
public class Reward implements Serializable {

	private static final long serialVersionUID = 1L;

	/** id主键 */
	private Long id;

	/** 打赏编号 */
	private String rewardNo;

	/** 打赏类型 */
	private String rewardType;

	/** 打赏类型编号 */
	private String rewardTypeNo;

	/** 用户编号 */
	private String memberNo;

	/** 接收人编号 */
	private String receiveMemberNo;

	/** 打赏金额 */
	private Long rewardAmt;

	/** 手续费 */
	private Long feeAmt;

	/** 打赏备注 */
	private String remark;

	/** 打赏状态 */
	private String payStatus;
	
	/** 创建时间 */
	private Long createTime;

	/** 更新时间 */
	private Long updateTime;

	/**
	 * Reads createTime as milliseconds since the epoch and formats it in the device's default time
	 * zone and locale. A null field is formatted as the epoch instant itself. Building a new
	 * SimpleDateFormat on each call means that non-thread-safe class is never shared. The lint
	 * suppression covers the implicit default locale. The setter takes a Long but this returns a
	 * String, so the raw value is visible only through toString.
	 */
	@SuppressLint("SimpleDateFormat") 
	public String getCreateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date(Long.valueOf(createTime == null ? 0 : createTime)));
	}

	/**
	 * Returned raw, with no division by 100, unlike getRewardAmt.
	 */
	public Long getFeeAmt() {
		return feeAmt;
	}

	public Long getId() {
		return id;
	}

	public String getMemberNo() {
		return memberNo;
	}

	public String getPayStatus() {
		return payStatus;
	}
	
	/**
	 * 原始金额
	 */
	public Long getPreRewardAmt() {
		// Raw stored amount with null read as 0, for arithmetic that must stay in whole units.
		return this.rewardAmt == null ? 0 : this.rewardAmt;
	}

	public String getReceiveMemberNo() {
		return receiveMemberNo;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * Divides the raw amount by 100 at scale 2: 250 becomes 2.50 and null becomes 0.00. The
	 * quotient is always exact, so the rounding mode never applies.
	 */
	public BigDecimal getRewardAmt() {
		// 把分转换成元
		return new BigDecimal(rewardAmt == null ? 0 : rewardAmt).divide(new BigDecimal("100"), 2,
				BigDecimal.ROUND_HALF_EVEN);
	}

	public String getRewardNo() {
		return rewardNo;
	}

	public String getRewardType() {
		return rewardType;
	}

	public String getRewardTypeNo() {
		return rewardTypeNo;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setFeeAmt(Long feeAmt) {
		this.feeAmt = feeAmt;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setMemberNo(String memberNo) {
		this.memberNo = memberNo;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public void setReceiveMemberNo(String receiveMemberNo) {
		this.receiveMemberNo = receiveMemberNo;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Takes the raw whole-number amount that getPreRewardAmt returns, not the BigDecimal from
	 * getRewardAmt.
	 */
	public void setRewardAmt(Long rewardAmt) {
		this.rewardAmt = rewardAmt;
	}

	public void setRewardNo(String rewardNo) {
		this.rewardNo = rewardNo;
	}

	public void setRewardType(String rewardType) {
		this.rewardType = rewardType;
	}

	public void setRewardTypeNo(String rewardTypeNo) {
		this.rewardTypeNo = rewardTypeNo;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public String toString() {
		return "Reward [id=" + id + ", rewardNo=" + rewardNo + ", rewardType=" + rewardType + ", rewardTypeNo="
				+ rewardTypeNo + ", memberNo=" + memberNo + ", receiveMemberNo=" + receiveMemberNo + ", rewardAmt="
				+ rewardAmt + ", feeAmt=" + feeAmt + ", remark=" + remark + ", createTime=" + createTime
				+ ", updateTime=" + updateTime + "]";
	}
	
	
}
