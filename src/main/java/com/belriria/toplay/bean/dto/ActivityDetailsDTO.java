/*
 * Adds to Activity the details shown for one activity: its publisher, ratings, collection state,
 * status flags, price list, and counts of applications and rewards. Count and price getters turn
 * stored numbers into display text. The getPre methods return the same fields as raw numbers, with
 * null read as zero. getApplyedNum, getRewardNum and getMinPrice also write 0 back into a null
 * field, so after one of them runs that field is no longer null.
 */
package com.belriria.toplay.bean.dto;

import com.belriria.toplay.bean.domain.Activity;
import com.belriria.toplay.bean.domain.ApplyMember;

import java.math.BigDecimal;
import java.util.List;

/**
 * 活动详情
 *
 */
public class ActivityDetailsDTO extends Activity {

	private static final long serialVersionUID = 1L;

	/**
	 * 发布人
	 */
	private MemberDTO orgMember;
	
	/**
	 * 活动发布人的好评和差评
	 */
	private Integer goodDesc;
	
	/**
	 * Read as 0 when null by getBadDesc, like goodDesc.
	 */
	private Integer badDesc;
	
	/**
	 * Read as 0 when null by getIsCollect; the field itself is left unchanged.
	 */
	private Integer isCollect;
	
	private Integer collectNum;
	
	/**
	 * 是否开始
	 */
	private String isStart;
	
	/**
	 * 是否结束
	 */
	private String isOver;
	
	/**
	 * 是否进行中
	 */
	private String isUnderWay;
	
	/**
	 * 产品数量
	 */
	private Integer productNum;
	
	/**
	 * 活动价格int类型数量
	 */
	private Integer priceListNum;
	
	/**
	 * Whole-number price that getMinPrice divides by 100; getPreMinPrice returns it raw.
	 */
	private Long minPrice;
	
	private List<ActivityPriceDTO> activityPriceList;
	
	private Integer applyedNum;
	
	private ApplyMember applyedMember;
	
	private Integer rewardNum;
	
	public List<ActivityPriceDTO> getActivityPriceList() {
		return activityPriceList;
	}

	public ApplyMember getApplyedMember() {
		return applyedMember;
	}

	/**
	 * Replaces a null count with 0 in the field. It then returns "暂无" for 0 and the number as text
	 * otherwise: null and 0 both give "暂无", and 7 gives "7".
	 */
	public String getApplyedNum() {
		applyedNum = applyedNum == null ? 0 : applyedNum;
		return applyedNum == 0 ? "暂无" : applyedNum + "";
	}

	public Integer getBadDesc() {
		return badDesc == null ? 0 : badDesc;
	}

	/**
	 * Unlike the rating getters, returns null when unset.
	 */
	public Integer getCollectNum() {
		return collectNum;
	}

	public Integer getGoodDesc() {
		return goodDesc == null ? 0 : goodDesc;
	}

	public Integer getIsCollect() {
		return isCollect == null ? 0 : isCollect;
	}

	public String getIsOver() {
		return isOver;
	}

	public String getIsStart() {
		return isStart;
	}

	public String getIsUnderWay() {
		return isUnderWay;
	}

	/**
	 * Appends 起 only when more than one price exists, then 元. minPrice 1500 with priceListNum 3
	 * gives "15.00起元", and with priceListNum 1 gives "15.00元". A null minPrice gives "0.00元". A
	 * null priceListNum is stored back as 0.
	 */
	public String getMinPrice() {
		priceListNum = priceListNum == null ? 0 : priceListNum;
		String temp = priceListNum > 1 ? "起" : "";
		return new BigDecimal(minPrice == null ? 0 : minPrice).divide(new BigDecimal("100"), 2,
				BigDecimal.ROUND_HALF_EVEN).toString() + temp + "元";
	}

	public MemberDTO getOrgMember() {
		return orgMember;
	}
	
	/**
	 * Raw count for arithmetic, since getApplyedNum returns text.
	 */
	public Integer getPreApplyedNum() {
		return this.applyedNum == null ? 0 : this.applyedNum;
	}

	public Long getPreMinPrice() {
		return this.minPrice == null ? 0 : this.minPrice;
	}

	public Integer getPreRewardNum() {
		return this.rewardNum == null ? 0 : this.rewardNum;
	}

	public Integer getPriceListNum() {
		return priceListNum == null ? 0 : priceListNum;
	}

	/**
	 * Returned as set; may be null.
	 */
	public Integer getProductNum() {
		return productNum;
	}

	/**
	 * Same rule as getApplyedNum: a null count becomes 0 in the field, and 0 shows as "暂无".
	 */
	public String getRewardNum() {
		rewardNum = rewardNum == null ? 0 : rewardNum;
		return rewardNum == 0 ? "暂无" : rewardNum + "";
	}

	public void setActivityPriceList(List<ActivityPriceDTO> activityPriceList) {
		this.activityPriceList = activityPriceList;
	}

	public void setApplyedMember(ApplyMember applyedMember) {
		this.applyedMember = applyedMember;
	}

	public void setApplyedNum(Integer applyedNum) {
		this.applyedNum = applyedNum;
	}

	public void setBadDesc(Integer badDesc) {
		this.badDesc = badDesc;
	}

	public void setCollectNum(Integer collectNum) {
		this.collectNum = collectNum;
	}

	public void setGoodDesc(Integer goodDesc) {
		this.goodDesc = goodDesc;
	}

	public void setIsCollect(Integer isCollect) {
		this.isCollect = isCollect;
	}

	public void setIsOver(String isOver) {
		this.isOver = isOver;
	}

	public void setIsStart(String isStart) {
		this.isStart = isStart;
	}

	public void setIsUnderWay(String isUnderWay) {
		this.isUnderWay = isUnderWay;
	}

	public void setMinPrice(Long minPrice) {
		this.minPrice = minPrice;
	}

	public void setOrgMember(MemberDTO orgMember) {
		this.orgMember = orgMember;
	}

	public void setPriceListNum(Integer priceListNum) {
		this.priceListNum = priceListNum;
	}

	public void setProductNum(Integer productNum) {
		this.productNum = productNum;
	}

	public void setRewardNum(Integer rewardNum) {
		this.rewardNum = rewardNum;
	}
	
	
}
