/*
 * Carries one collected activity on top of Collect, with a member avatar and nickname plus the
 * activity's number, cover, times, address, title, price and status flags. The getters convert for
 * display. The cover gets the upload URL prefix, the price is divided by 100, and the start and
 * end timestamps are joined into one time-range string. The start and over flags come back as
 * empty strings instead of null. getPreMinPrice returns the unscaled price.
 */
package com.belriria.toplay.bean.dto;

import android.annotation.SuppressLint;

import com.belriria.toplay.bean.domain.Collect;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 收藏活动DTO **/
public class CollectActivityDTO extends Collect {
    private static final long serialVersionUID = 1L;
    private String memberHeadPath; // 会员头像
    private String memberNickName; // 会员昵称

    private String activityNo;
    private String activityCover;
    private Long activityStartTime;
    private String activityAddress;
    private String activityTitle;
    private Long minPrice;
    private String isStart;
    private String isUnderWay;
    private String isOver;

    public String getMemberHeadPath() {
        return memberHeadPath;
    }

    public String getMemberNickName() {
        return memberNickName;
    }

    public String getActivityNo() {
        return activityNo;
    }

    public String getActivityCover() {
        // The whole stored value is prefixed, with no cut at commas, so a comma-joined value
        // yields one string holding every name; null gives an empty string.
        return activityCover == null ? "" : "http://www.upload-host.example/upload/" + activityCover;
    }

    // 获取活动时间
    @SuppressLint("SimpleDateFormat")
    public String getActivityTime() {
        String time = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Both times give "start至end", only the start gives "start开始", only the end gives
            // "end结束", and neither leaves the empty string. If formatting throws, the exception is
            // printed and the time built so far is returned.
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

    public String getActivityAddress() {
        return activityAddress;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public BigDecimal getMinPrice() {
        // Null counts as 0, and the amount is divided by 100 at two decimals, e.g. 250 gives 2.50;
        // the result is always exact.
        return new BigDecimal(minPrice == null ? 0 : minPrice).divide(new BigDecimal("100"), 2, BigDecimal.ROUND_HALF_EVEN);
    }

    public String getIsStart() {
        // isStart and isOver fall back to an empty string, while isUnderWay is returned as stored,
        // null included.
        return (isStart == null ? "" : isStart);
    }

    public String getIsUnderWay() {
        return isUnderWay;
    }

    public String getIsOver() {
        return (isOver == null ? "" : isOver);
    }

    public void setMemberHeadPath(String memberHeadPath) {
        this.memberHeadPath = memberHeadPath;
    }

    public void setMemberNickName(String memberNickName) {
        this.memberNickName = memberNickName;
    }

    public void setActivityNo(String activityNo) {
        this.activityNo = activityNo;
    }

    public void setActivityCover(String activityCover) {
        this.activityCover = activityCover;
    }

    public void setActivityStartTime(Long activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public void setActivityEndTime(Long activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public Long getActivityEndTime() {
        return activityEndTime;
    }

    public void setActivityAddress(String activityAddress) {
        this.activityAddress = activityAddress;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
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

    /**
     * End of the range in getActivityTime, in epoch milliseconds.
     */
    private Long activityEndTime;

    public Long getActivityStartTime() {
        return activityStartTime;
    }

    public Long getPreMinPrice() {
        // Stored price without the division by 100, with null as 0.
        return minPrice == null ? 0 : minPrice;
    }

    @Override
    public String toString() {
        // Prints stored values, so the cover appears without the URL prefix and minPrice unscaled.
        return "CollectActivityDTO [memberHeadPath=" + memberHeadPath + ", memberNickName=" + memberNickName + ", activityNo=" + activityNo + ", activityCover=" + activityCover + ", activityStartTime=" + activityStartTime + ", activityAddress=" + activityAddress + ", activityTitle=" + activityTitle + ", minPrice=" + minPrice + ", isStart=" + isStart + ", isUnderWay=" + isUnderWay + ", isOver=" + isOver + "]";
    }
}
