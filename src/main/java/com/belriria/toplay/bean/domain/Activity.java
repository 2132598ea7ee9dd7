/*
 * Describes one activity listing: its identity, type, sponsor, schedule, media, contact details,
 * location, booking limits, counters, status and the attached OrderPrice list. Many text getters
 * return an empty string instead of null so views can bind them directly. Media getters prefix
 * stored relative paths with a fixed upload base address, and the cover getters keep only the
 * first of several comma-separated images. Times are epoch milliseconds, formatted on demand by
 * getActivityTime and getCreateTime. Two getters, getActivityVideoPath and getHadApplyCount, also
 * write their defaulted value back into the field.
 */
package com.belriria.toplay.bean.domain;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.belriria.toplay.com.enums.ActivityType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Activity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Three known status values, compared with equals in the isStatus methods. Any other status,
	 * including null, makes all three checks false.
	 */
	public static final String STATUS_COMMON = "common";
	public static final String STATUS_CLOSED = "close";
	public static final String STATUS_END = "end";

	private Long id; // 主键
	private String activityNo; // 活动编号
	private ActivityType activityType; // 活动类型
	private String activityMemberNo; // 发起会员编号
	private String sponsor; // 赞助商
	private String activityTitle; // 活动标题
	private String activityCover; // 活动封面
	private String activityMark; // 标签
	private Long activityStartTime; // 活动开始时间
	private Long activityEndTime; // 活动结束时间
	private Long applyStartTime; // 报名开始时间
	private Long applyEndTime; // 报名结束时间
	private String activityImgPath; // 活动图片
	private String activityVideoPath; // 活动视频
	private String activityIntroduction; // 活动简介
	private String activityNeed; // 报名所需要信息
	private String refundType; // 退款方式
	private String activityMobile; // 活动联系人电话
	private String activityWeixin; // 活动联系人weixin
	private String activityQq; // 活动联系人QQ
	private String activityCounty; // 活动区县
	private String activityProvince; // 活动省份
	private String activityCity; // 活动城市
	private String activityAddress; // 活动详细地址
	/**
	 * Coordinates are kept as BigDecimal and returned without a default, so they may be null when
	 * no location was set.
	 */
	private BigDecimal longitude; // 经度
	private BigDecimal latitude; // 纬度
	/**
	 * Read by isLongTimeSale, where only the value 1 counts as true.
	 */
	private Integer longStandingStatus; // 是否长期热销 0=否，1=是
	private Integer refundDays; // 按开始时间前天数退款
	private Integer applyCount; // 报名人数上限
	private Integer hadApplyCount; // 活动已报名人数
	private Integer sort; // 辅助排序字段
	private Integer pageView; // 浏览量
	private Integer shareCount; // 分享次数
	private Long reward; // 奖励积分数
	private String activityRemark; // 备注
	/**
	 * The whole list is held as a single string; this class does not split or parse it.
	 */
	private String likeIdList; // 喜欢会员编码列表
	private String status; // 状态（common"正常"，close"关闭"，end"结束"）

	private Long createTime; // 创建时间
	private Long updateTime; // 修改时间

	/**
	 * Not defaulted: getOrderPriceList returns null when no list was set, and the setter keeps the
	 * caller's list reference.
	 */
	private List<OrderPrice> orderPriceList;

	public String getActivityAddress() {
		return activityAddress;
	}

	public String getActivityCity() {
		return activityCity == null ? "" : activityCity;
	}

	public String getActivityCounty() {
		return activityCounty;
	}

	/**
	 * A null cover gives an empty string. Otherwise the base upload address is joined to the first
	 * comma-separated entry from getPreActivityCover, so "a.jpg,b.jpg" yields the base followed by
	 * "a.jpg".
	 */
	public String getActivityCover() {
		return activityCover == null ? "" : "http://www.app-server.example/upload/" + getPreActivityCover();
	}

	public Long getActivityEndTime() {
		return activityEndTime;
	}

	public String getActivityImgPath() {
		return activityImgPath == null ? "" : activityImgPath;
	}

	public String getActivityIntroduction() {
		return activityIntroduction == null ? "" : activityIntroduction;
	}

	public String getActivityMark() {
		return activityMark == null ? "" : activityMark;
	}

	public String getActivityMemberNo() {
		return activityMemberNo;
	}

	public String getActivityMobile() {
		return activityMobile == null ? "" : activityMobile;
	}

	public String getActivityNeed() {
		return activityNeed;
	}

	public String getActivityNo() {
		return activityNo;
	}

	public String getActivityProvince() {
		return activityProvince;
	}

	public String getActivityQq() {
		return activityQq == null ? "" : activityQq;
	}

	public String getActivityRemark() {
		return activityRemark;
	}

	public Long getActivityStartTime() {
		return activityStartTime;
	}

	/**
	 * Picks one of three shapes by which times are present: "start至end" when both are set,
	 * "start开始" for start only, and "end结束" for end only. The "+ 0" unboxes each Long into a
	 * primitive for Date. When both times are null, or formatting throws, the exception is printed
	 * and the initial empty string is returned.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getActivityTime() {
		String activityTime = "";
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			if (activityStartTime != null && activityEndTime != null) { // 有开始和结束时间
				activityTime = simpleDateFormat.format(new Date(activityStartTime + 0)) + "至" + simpleDateFormat.format(new Date(activityEndTime + 0));
			} else if (activityStartTime != null) { // 只有开始时间
				activityTime = simpleDateFormat.format(new Date(activityStartTime + 0)) + "开始";
			} else if (activityEndTime != null) { // 只有结束时间
				activityTime = simpleDateFormat.format(new Date(activityEndTime + 0)) + "结束";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return activityTime;
	}

	public String getActivityTitle() {
		return activityTitle == null ? "" : activityTitle;
	}

	public ActivityType getActivityType() {
		return activityType;
	}

	/**
	 * Writes an empty string back into the field when it was null, then returns an empty string
	 * for an empty path, or the path behind the upload base address. getPreActivityVideoPath gives
	 * the raw path without the prefix.
	 */
	public String getActivityVideoPath() {
		activityVideoPath = activityVideoPath == null ? "" : activityVideoPath;
		return activityVideoPath.isEmpty() ? "" : "http://www.app-server.example/upload/" + activityVideoPath;
	}

	public String getActivityWeixin() {
		return activityWeixin == null ? "" : activityWeixin;
	}

	/**
	 * Null reads as 0, so an unset limit and a limit of zero look the same to callers.
	 */
	public Integer getApplyCount() {
		return applyCount == null ? 0 : applyCount;
	}

	public Long getApplyEndTime() {
		return applyEndTime;
	}

	public Long getApplyStartTime() {
		return applyStartTime;
	}

	// 封面可能含多张图片，以逗号分隔，取第一张
	public String getCoverSmart() {
		int index = 0;
		// Returns null or empty input unchanged, so null stays null here. The assignment inside
		// the condition stores the comma position so that substring can reuse it: "a.jpg,b.jpg"
		// gives "a.jpg", and a leading comma such as ",b.jpg" gives an empty string.
		return TextUtils.isEmpty(activityCover) ? activityCover : ((index = activityCover.indexOf(",")) > -1) ? activityCover.substring(0, index) : activityCover;
	}

	/**
	 * Uses a fuller year-month-day pattern than AccountIncomeDetail's short form. A null time
	 * formats epoch zero in the device time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getCreateTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(new Date(createTime == null ? 0 : createTime));
	}

	/**
	 * Stores 0 back into the field when it was null, then returns "暂无" for zero and the decimal
	 * text otherwise, so 12 gives "12". The getter returns a String while the setter takes an
	 * Integer.
	 */
	public String getHadApplyCount() {
		hadApplyCount = hadApplyCount == null ? 0 : hadApplyCount;
		return hadApplyCount == 0 ? "暂无" : hadApplyCount + "";
	}

	public Long getId() {
		return id;
	}

	public BigDecimal getLatitude() {
		return latitude;
	}

	public String getLikeIdList() {
		return likeIdList;
	}

	public Integer getLongStandingStatus() {
		return longStandingStatus;
	}

	public BigDecimal getLongitude() {
		return longitude;
	}

	public List<OrderPrice> getOrderPriceList() {
		return orderPriceList;
	}

	public Integer getPageView() {
		return pageView == null ? 0 : pageView;
	}

	/**
	 * Gives the first cover entry without the address prefix; getActivityCover builds its address
	 * from this value.
	 */
	public String getPreActivityCover() {
		return getCoverSmart();
	}

	public String getPreActivityVideoPath() {
		return activityVideoPath == null ? "" : activityVideoPath;
	}

	public Integer getRefundDays() {
		return refundDays == null ? 0 : refundDays;
	}

	public String getRefundType() {
		return refundType == null ? "" : refundType;
	}

	public Long getReward() {
		return reward;
	}

	public Integer getShareCount() {
		return shareCount;
	}

	public Integer getSort() {
		return sort;
	}

	public String getSponsor() {
		return sponsor == null ? "" : sponsor;
	}

	public String getStatus() {
		return status;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	/**
	 * Compares the unboxed value with 1, so 0 and any other number give false. The field must be
	 * set before this call, because a null value throws NullPointerException on unboxing.
	 */
	public boolean isLongTimeSale() {
		return longStandingStatus == 1;
	}

	public boolean isStatusClosed() {
		return STATUS_CLOSED.equals(status);
	}

	/**
	 * True only when status equals "common"; the other two checks work the same way against their
	 * own constants.
	 */
	public boolean isStatusCommand() {
		return STATUS_COMMON.equals(status);
	}

	public boolean isStatusEnd() {
		return STATUS_END.equals(status);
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

	public void setActivityEndTime(Long activityEndTime) {
		this.activityEndTime = activityEndTime;
	}

	public void setActivityImgPath(String activityImgPath) {
		this.activityImgPath = activityImgPath;
	}

	public void setActivityIntroduction(String activityIntroduction) {
		this.activityIntroduction = activityIntroduction;
	}

	public void setActivityMark(String activityMark) {
		this.activityMark = activityMark;
	}

	public void setActivityMemberNo(String activityMemberNo) {
		this.activityMemberNo = activityMemberNo;
	}

	public void setActivityMobile(String activityMobile) {
		this.activityMobile = activityMobile;
	}

	public void setActivityNeed(String activityNeed) {
		this.activityNeed = activityNeed;
	}

	public void setActivityNo(String activityNo) {
		this.activityNo = activityNo;
	}

	public void setActivityProvince(String activityProvince) {
		this.activityProvince = activityProvince;
	}

	public void setActivityQq(String activityQq) {
		this.activityQq = activityQq;
	}

	public void setActivityRemark(String activityRemark) {
		this.activityRemark = activityRemark;
	}

	public void setActivityStartTime(Long activityStartTime) {
		this.activityStartTime = activityStartTime;
	}

	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}

	public void setActivityType(ActivityType activityType) {
		this.activityType = activityType;
	}

	public void setActivityVideoPath(String activityVideoPath) {
		this.activityVideoPath = activityVideoPath;
	}

	public void setActivityWeixin(String activityWeixin) {
		this.activityWeixin = activityWeixin;
	}

	public void setApplyCount(Integer applyCount) {
		this.applyCount = applyCount;
	}

	public void setApplyEndTime(Long applyEndTime) {
		this.applyEndTime = applyEndTime;
	}

	public void setApplyStartTime(Long applyStartTime) {
		this.applyStartTime = applyStartTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setHadApplyCount(Integer hadApplyCount) {
		this.hadApplyCount = hadApplyCount;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLatitude(BigDecimal latitude) {
		this.latitude = latitude;
	}

	public void setLikeIdList(String likeIdList) {
		this.likeIdList = likeIdList;
	}

	public void setLongStandingStatus(Integer longStandingStatus) {
		this.longStandingStatus = longStandingStatus;
	}

	public void setLongitude(BigDecimal longitude) {
		this.longitude = longitude;
	}

	public void setOrderPriceList(List<OrderPrice> orderPriceList) {
		this.orderPriceList = orderPriceList;
	}

	public void setPageView(Integer pageView) {
		this.pageView = pageView;
	}

	public void setRefundDays(Integer refundDays) {
		this.refundDays = refundDays;
	}

	public void setRefundType(String refundType) {
		this.refundType = refundType;
	}

	public void setReward(Long reward) {
		this.reward = reward;
	}

	public void setShareCount(Integer shareCount) {
		this.shareCount = shareCount;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Reads the fields directly, so it shows raw paths and nulls rather than the getters' defaults
	 * or prefixes. hadApplyCount and activityVideoPath may already read 0 and an empty string if
	 * their getters ran earlier.
	 */
	@Override
	public String toString() {
		return "Activity{" + "id=" + id + ", activityNo='" + activityNo + '\'' + ", activityType=" + activityType + ", activityMemberNo='" + activityMemberNo + '\''
				+ ", sponsor='" + sponsor + '\'' + ", activityTitle='" + activityTitle + '\'' + ", activityCover='" + activityCover + '\'' + ", activityMark='" + activityMark
				+ '\'' + ", activityStartTime=" + activityStartTime + ", activityEndTime=" + activityEndTime + ", applyStartTime=" + applyStartTime + ", applyEndTime="
				+ applyEndTime + ", activityImgPath='" + activityImgPath + '\'' + ", activityVideoPath='" + activityVideoPath + '\'' + ", activityIntroduction='"
				+ activityIntroduction + '\'' + ", activityNeed='" + activityNeed + '\'' + ", refundType='" + refundType + '\'' + ", activityMobile='" + activityMobile + '\''
				+ ", activityWeixin='" + activityWeixin + '\'' + ", activityQq='" + activityQq + '\'' + ", activityCounty='" + activityCounty + '\''
				+ ", activityProvince='" + activityProvince + '\'' + ", activityCity='" + activityCity + '\'' + ", activityAddress='" + activityAddress + '\''
				+ ", longitude=" + longitude + ", latitude=" + latitude + ", applyCount=" + applyCount + ", hadApplyCount=" + hadApplyCount + ", sort=" + sort
				+ ", pageView=" + pageView + ", shareCount=" + shareCount + ", reward=" + reward + ", activityRemark='" + activityRemark + '\'' + ", likeIdList='"
				+ likeIdList + '\'' + ", status='" + status + '\'' + ", createTime=" + createTime + ", updateTime=" + updateTime + ", refundDays=" + refundDays
				+ ", longStandingStatus=" + longStandingStatus + ", orderPriceList=" + orderPriceList + '}';
	}
}
