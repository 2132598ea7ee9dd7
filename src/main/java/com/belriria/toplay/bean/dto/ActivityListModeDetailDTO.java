/*
 * Holds one activity for list or detail display. Raw values arrive through the setters and are
 * kept as they are. The getters turn them into display-ready forms: missing counts become 0, the
 * cover is cut to its first comma-separated entry and given the upload URL prefix, the price is
 * divided by 100, timestamps become "yyyy-MM-dd HH:mm" text, and distance becomes a metre or
 * kilometre string. getPreMinPrice and getPreActivityCover return the price and cover unconverted,
 * for code that needs the stored values.
 */
package com.belriria.toplay.bean.dto;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.belriria.toplay.com.enums.ActivityType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityListModeDetailDTO implements Serializable {
    /**
     * A fixed serialization id means field changes must stay compatible with already serialized
     * instances, or the id must change with them.
     */
    private static final long serialVersionUID = 1L;

    private String activityNo; // 参与活动编号

    private String sponsor; // 发起人

    private ActivityType activityType; // 活动类型

    private String activityMemberNo;

    private String activityTitle; // 标题

    /**
     * May hold several file names joined by commas; display getters use only the first one.
     */
    private String activityCover; // 封面

    private String activityMark; // 标记

    /**
     * Start and end times are epoch milliseconds, since getActivityTime passes them straight to
     * new Date.
     */
    private Long activityStartTime; // 活动开始时间

    private Long activityEndTime; // 活动结束时间

    private Long applyStartTime; // 活动报名开始时间

    private Long applyEndTime; // 活动报名结束时间

    private String activityCounty;

    private String activityProvince;

    private String activityCity;

    private String activityAddress;

    private BigDecimal longitude; // 经度

    private BigDecimal latitude; // 纬度

    private Integer applyCount; // 报名人数

    private Integer pageView; // 查看数量

    private Integer goodDesc;

    private Integer badDesc;

    private Integer applyedNum;

    private Integer collectNum; // 收藏人数

    /**
     * Stored amount; getMinPrice divides it by 100 for display, and getPreMinPrice returns it
     * unscaled.
     */
    private Long minPrice;

    private String isStart;

    private String isUnderWay;

    private String isOver;

    private Integer isCollect; // 是否收藏

    /**
     * Epoch milliseconds, formatted by getCreateTime.
     */
    private Long createTime; // 创建时间

    private String activityImgPath; // 活动图片目录

    // 距离
    private Long distance;

    // 会员头像
    private String memberHeadPath;

    // 会员昵称
    private String memberNickName;

    // 待审核参与人数
    private Integer noCheckNum;

    // 已审核参与人数
    private Integer checkNum;

    // 只取一条封面
    public String getActivityCover() {
        // Null gives an empty string, so views never receive null. Any other value gets the upload
        // URL prefix joined to the first cover entry, e.g. "a.jpg,b.jpg" becomes the prefix plus
        // "a.jpg".
        return activityCover == null ? "" : "http://www.upload-host.example/upload/" + getCoverSmart();
    }

    // 只取一条封面
    public String getCoverSmart() {
        // Starts from the stored value, so null or empty input is returned unchanged.
        String StrFileName = !TextUtils.isEmpty(activityCover) ? activityCover : activityCover;
        if (!TextUtils.isEmpty(activityCover))
            if (activityCover.contains(",")) {
                StrFileName = activityCover.substring(0, activityCover.indexOf(","));
            } else {
                StrFileName = activityCover;
            }
        return StrFileName;
    }

    public String getSponsor() {
        // Sponsor, and the mark below, fall back to an empty string instead of null.
        return sponsor == null ? "" : sponsor;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public String getActivityMemberNo() {
        return activityMemberNo;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public String getActivityMark() {
        return activityMark == null ? "" : activityMark;
    }

    public Long getActivityStartTime() {
        return activityStartTime;
    }

    public Long getActivityEndTime() {
        return activityEndTime;
    }

    public Long getApplyStartTime() {
        return applyStartTime;
    }

    public Long getApplyEndTime() {
        return applyEndTime;
    }

    public String getActivityCounty() {
        return activityCounty;
    }

    public String getActivityProvince() {
        return activityProvince;
    }

    public String getActivityCity() {
        return activityCity;
    }

    public String getActivityAddress() {
        return activityAddress;
    }

    public BigDecimal getLongitude() {
        return longitude;
    }

    public BigDecimal getLatitude() {
        return latitude;
    }

    /**
     * A missing count is reported as 0, so callers can unbox and do arithmetic without a null
     * check; the other Integer count getters in this class follow the same pattern.
     */
    public Integer getApplyCount() {
        return applyCount == null ? 0 : applyCount;
    }

    public Integer getPageView() {
        return pageView == null ? 0 : pageView;
    }

    public Integer getGoodDesc() {
        return goodDesc == null ? 0 : goodDesc;
    }

    public Integer getBadDesc() {
        return badDesc == null ? 0 : badDesc;
    }

    public Integer getApplyedNum() {
        return applyedNum == null ? 0 : applyedNum;
    }

    public Integer getCollectNum() {
        return collectNum == null ? 0 : collectNum;
    }

    public BigDecimal getMinPrice() {
        // Null is treated as 0, and the amount is divided by 100 at scale 2, e.g. 1999 gives 19.99
        // and null gives 0.00. A long divided by 100 fits exactly in two decimals, so the
        // half-even mode never has to round.
        return new BigDecimal(minPrice == null ? 0 : minPrice).divide(new BigDecimal("100"), 2, BigDecimal.ROUND_HALF_EVEN);
    }

    public String getIsStart() {
        return isStart;
    }

    public String getIsUnderWay() {
        return isUnderWay;
    }

    public String getIsOver() {
        return isOver;
    }

    public Integer getIsCollect() {
        return isCollect == null ? 0 : isCollect;
    }

    @SuppressLint("SimpleDateFormat")
    public String getCreateTime() {
        // Formats in the device's default time zone and locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // A null creation time is formatted as epoch 0 shifted into the local zone, so the result
        // is a date string rather than an empty one.
        return dateFormat.format(new Date(Long.valueOf(createTime == null ? 0L : createTime)));
    }

    public String getActivityNo() {
        return activityNo;
    }

    public String getActivityImgPath() {
        return activityImgPath;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }

    public void setActivityMemberNo(String activityMemberNo) {
        this.activityMemberNo = activityMemberNo;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public void setActivityCover(String activityCover) {
        this.activityCover = activityCover;
    }

    public void setActivityMark(String activityMark) {
        this.activityMark = activityMark;
    }

    public void setActivityStartTime(Long activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public void setActivityEndTime(Long activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public void setApplyStartTime(Long applyStartTime) {
        this.applyStartTime = applyStartTime;
    }

    public void setApplyEndTime(Long applyEndTime) {
        this.applyEndTime = applyEndTime;
    }

    public void setActivityCounty(String activityCounty) {
        this.activityCounty = activityCounty;
    }

    public void setActivityProvince(String activityProvince) {
        this.activityProvince = activityProvince;
    }

    public void setActivityCity(String activityCity) {
        this.activityCity = activityCity;
    }

    public void setActivityAddress(String activityAddress) {
        this.activityAddress = activityAddress;
    }

    public void setLongitude(BigDecimal longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(BigDecimal latitude) {
        this.latitude = latitude;
    }

    public void setApplyCount(Integer applyCount) {
        this.applyCount = applyCount;
    }

    public void setPageView(Integer pageView) {
        this.pageView = pageView;
    }

    public void setGoodDesc(Integer goodDesc) {
        this.goodDesc = goodDesc;
    }

    public void setBadDesc(Integer badDesc) {
        this.badDesc = badDesc;
    }

    public void setApplyedNum(Integer applyedNum) {
        this.applyedNum = applyedNum;
    }

    public void setCollectNum(Integer collectNum) {
        this.collectNum = collectNum;
    }

    public void setMinPrice(Long minPrice) {
        this.minPrice = minPrice;
    }

    public void setIsStart(String isStart) {
        this.isStart = isStart;
    }

    public void setIsUnderWay(String isUnderWay) {
        this.isUnderWay = isUnderWay;
    }

    public void setIsOver(String isOver) {
        this.isOver = isOver;
    }

    public void setIsCollect(Integer isCollect) {
        this.isCollect = isCollect;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setActivityNo(String activityNo) {
        this.activityNo = activityNo;
    }

    public void setActivityImgPath(String activityImgPath) {
        this.activityImgPath = activityImgPath;
    }

    // 获取活动时间
    @SuppressLint("SimpleDateFormat")
    public String getActivityTime() {
        // Stays empty when neither time is set. It is also what comes back if formatting throws,
        // since the exception is only printed.
        String time = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            // With both times the result is "start至end", with only the start it is "start开始", and
            // with only the end it is "end结束", each part in "yyyy-MM-dd HH:mm".
            if (activityStartTime != null && activityEndTime != null) {
                time = dateFormat.format(new Date(Long.valueOf(activityStartTime))) + "至" + dateFormat.format(new Date(Long.valueOf(activityEndTime)));
            } else if (activityStartTime != null) {
                time = dateFormat.format(new Date(Long.valueOf(activityStartTime))) + "开始";
            } else if (activityEndTime != null) {
                time = dateFormat.format(new Date(Long.valueOf(activityEndTime))) + "结束";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public String getDistance() {
        // A null distance is written back into the field as 0, so after this call toString shows
        // distance=0 instead of null.
        distance = distance == null ? 0 : distance;
        // Below 1000 the value is printed as whole metres, e.g. 850 gives "850m"; negative values
        // also take this branch.
        if (distance < 1000) {
            return distance + "m";
        } else {
            // From 1000 up the value is divided by 1000 at scale 3, e.g. 1500 gives "1.500km" and
            // 12345 gives "12.345km". The division is exact, so the half-even mode does not round.
            return new BigDecimal(distance).divide(new BigDecimal("1000"), 3, BigDecimal.ROUND_HALF_EVEN) + "km";
        }
    }

    public String getMemberHeadPath() {
        return memberHeadPath;
    }

    public String getMemberNickName() {
        return memberNickName;
    }

    public Integer getNoCheckNum() {
        return noCheckNum == null ? 0 : noCheckNum;
    }

    public Integer getCheckNum() {
        return checkNum == null ? 0 : checkNum;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    public void setMemberHeadPath(String memberHeadPath) {
        this.memberHeadPath = memberHeadPath;
    }

    public void setMemberNickName(String memberNickName) {
        this.memberNickName = memberNickName;
    }

    public void setNoCheckNum(Integer noCheckNum) {
        this.noCheckNum = noCheckNum;
    }

    public void setCheckNum(Integer checkNum) {
        this.checkNum = checkNum;
    }

    /**
     * Returns the stored amount without getMinPrice's division by 100, with null as 0.
     */
    public Long getPreMinPrice() {
        return minPrice == null ? 0 : minPrice;
    }

    /**
     * Returns the stored cover with no URL prefix and no comma cut; null stays null.
     */
    public String getPreActivityCover() {
        return activityCover;
    }

    public Integer getIsNumLimit() {
        return isNumLimit;
    }

    public void setIsNumLimit(Integer isNumLimit) {
        this.isNumLimit = isNumLimit;
    }

    public Integer getActivityNumber() {
        return activityNumber;
    }

    public void setActivityNumber(Integer activityNumber) {
        this.activityNumber = activityNumber;
    }

    private Integer isNumLimit;

    private Integer activityNumber;

    @Override
    public String toString() {
        // Prints field values rather than getter output, so nulls show as "null" and the cover
        // keeps every comma-separated entry.
        return "ActivityListModeDetailDTO [activityNo=" + activityNo + ", sponsor=" + sponsor + ", activityType=" + activityType + ", activityMemberNo=" + activityMemberNo + ", activityTitle=" + activityTitle + ", activityCover=" + activityCover + ", activityMark=" + activityMark + ", activityStartTime=" + activityStartTime + ", activityEndTime=" + activityEndTime + ", applyStartTime=" + applyStartTime + ", applyEndTime=" + applyEndTime + ", activityCounty=" + activityCounty + ", activityProvince=" + activityProvince + ", activityCity=" + activityCity + ", activityAddress=" + activityAddress + ", longitude=" + longitude + ", latitude=" + latitude + ", applyCount=" + applyCount + ", pageView=" + pageView + ", goodDesc=" + goodDesc + ", badDesc=" + badDesc + ", applyedNum=" + applyedNum + ", collectNum=" + collectNum + ", minPrice=" + minPrice + ", isStart=" + isStart + ", isUnderWay=" + isUnderWay + ", isOver=" + isOver + ", isCollect=" + isCollect + ", createTime=" + createTime + ", activityImgPath=" + activityImgPath + ", distance=" + distance + ", memberHeadPath=" + memberHeadPath + ", memberNickName=" + memberNickName + ", noCheckNum=" + noCheckNum + ", checkNum=" + checkNum + ", isNumLimit=" + isNumLimit + ", activityNumber=" + activityNumber + "]";
    }

}
