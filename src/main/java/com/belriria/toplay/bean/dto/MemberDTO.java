/*
 * Adds member statistics to Member: collect, fan and initiated-activity counts, good and bad
 * review counts, a collected flag and a star count. Most getters turn null into 0 so views can
 * show the numbers directly.
 */
package com.belriria.toplay.bean.dto;

import com.belriria.toplay.bean.domain.Member;

public class MemberDTO extends Member {

    /**
     * A fixed serialization id, so field changes must stay compatible with already serialized
     * instances.
     */
    private static final long serialVersionUID = -639880830648149407L;

    private Integer collectNum; // 收藏数量

    private Integer fansNum; // 粉丝数量

    private Integer activityNum; // 发起活动数量

    private Integer goodDescNum; // 活动好评数量

    private Integer badDescNum; // 活动坏评数量

    private Integer isCollect; // 是否收藏
    
    private Integer starNum; // 星级数量

    public Integer getCollectNum() {
        return collectNum == null ? 0 : collectNum;
    }

    public Integer getFansNum() {
        // Returned as stored, so unlike the other counts here it can be null and must be checked
        // before unboxing.
        return fansNum;
    }

    public Integer getActivityNum() {
        return activityNum == null ? 0 : activityNum;
    }

    public Integer getGoodDescNum() {
        return goodDescNum == null ? 0 : goodDescNum;
    }

    public Integer getBadDescNum() {
        return badDescNum == null ? 0 : badDescNum;
    }

    public Integer getIsCollect() {
        // Gives 0 when unset; no other values are checked here.
        return isCollect == null ? 0 : isCollect;
    }
    
    public Integer getStarNum() {
        // Gives 0 when unset, like the review counts.
        return starNum == null ? 0 : starNum;
    }

    public void setCollectNum(Integer collectNum) {
        this.collectNum = collectNum;
    }

    public void setFansNum(Integer fansNum) {
        this.fansNum = fansNum;
    }

    public void setActivityNum(Integer activityNum) {
        this.activityNum = activityNum;
    }

    public void setGoodDescNum(Integer goodDescNum) {
        this.goodDescNum = goodDescNum;
    }

    public void setBadDescNum(Integer badDescNum) {
        this.badDescNum = badDescNum;
    }

    public void setIsCollect(Integer isCollect) {
        this.isCollect = isCollect;
    }
    
    public void setStarNum(Integer starNum) {
        this.starNum = starNum;
    }
    
    @Override
    public String toString() {
        // Prints stored values, so unset counts show as null rather than the 0 their getters
        // return.
        return "MemberDTO [collectNum=" + collectNum + ", fansNum=" + fansNum + ", activityNum=" + activityNum + ", goodDescNum=" + goodDescNum + ", badDescNum=" + badDescNum + "]";
    }

}
