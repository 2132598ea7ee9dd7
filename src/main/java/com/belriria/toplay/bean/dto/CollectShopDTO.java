/*
 * Carries one collected shop on top of Collect. It holds a member avatar and nickname, a collected
 * member's avatar and nickname, the shop's logo, name and number, and the time and count of its
 * latest posts. The getters turn stored paths into full URLs, format the last-post timestamp as
 * "yyyy-MM-dd HH:mm" and report an unset post count as 0.
 */
package com.belriria.toplay.bean.dto;

import android.annotation.SuppressLint;

import com.belriria.toplay.bean.domain.Collect;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 收藏店铺DTO **/
public class CollectShopDTO extends Collect {
    private static final long serialVersionUID = 1L;
    private String memberHeadPath; // 会员头像
    private String memberNickName; // 会员昵称

    private String collectHeadPath; // 收藏会员头像
    private String collectNickName; // 收藏会员昵称

    private String collectMerchantLogo; // 商家图标
    private String collectMerchantName; // 商家名称
    private String collectMerchantNo; // 店铺编号

    private Long lastDate; // 收藏最后一个动态时间
    private Integer pubCount; // 收藏最后一个动态条数

    public String getMemberHeadPath() {
        // Any non-null value is prefixed with the upload URL, even one that already holds a
        // scheme; null gives an empty string.
        return memberHeadPath == null ? "" : "http://www.upload-host.example/upload/" + memberHeadPath;
    }

    public String getMemberNickName() {
        return memberNickName;
    }

    public String getCollectHeadPath() {
        return collectHeadPath != null && (collectHeadPath.startsWith("http://") || collectHeadPath.startsWith("https://")) ? collectHeadPath : collectHeadPath == null ? "" : "http://www.upload-host.example/upload/" + collectHeadPath;
    }

    public String getCollectNickName() {
        return collectNickName;
    }

    public String getCollectMerchantLogo() {
        // Prefixed without the scheme check used for collectHeadPath; null gives an empty string.
        return collectMerchantLogo == null ? "" : "http://www.upload-host.example/upload/" + collectMerchantLogo;
    }

    public String getCollectMerchantName() {
        return collectMerchantName;
    }

    public String getCollectMerchantNo() {
        return collectMerchantNo;
    }

    @SuppressLint("SimpleDateFormat")
    public String getLastDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Null is formatted as epoch 0 in the default time zone rather than left empty.
        return dateFormat.format(new Date(Long.valueOf(lastDate == null ? 0L : lastDate)));
    }

    public Integer getPubCount() {
        return pubCount == null ? 0 : pubCount;
    }

    public void setMemberHeadPath(String memberHeadPath) {
        this.memberHeadPath = memberHeadPath;
    }

    public void setMemberNickName(String memberNickName) {
        this.memberNickName = memberNickName;
    }

    public void setCollectHeadPath(String collectHeadPath) {
        this.collectHeadPath = collectHeadPath;
    }

    public void setCollectNickName(String collectNickName) {
        this.collectNickName = collectNickName;
    }

    public void setCollectMerchantLogo(String collectMerchantLogo) {
        this.collectMerchantLogo = collectMerchantLogo;
    }

    public void setCollectMerchantName(String collectMerchantName) {
        this.collectMerchantName = collectMerchantName;
    }

    public void setCollectMerchantNo(String collectMerchantNo) {
        this.collectMerchantNo = collectMerchantNo;
    }

    public void setLastDate(Long lastDate) {
        this.lastDate = lastDate;
    }

    public void setPubCount(Integer pubCount) {
        this.pubCount = pubCount;
    }

    @Override
    public String toString() {
        return "CollectShopDTO [memberHeadPath=" + memberHeadPath + ", memberNickName=" + memberNickName + ", collectHeadPath=" + collectHeadPath + ", collectNickName=" + collectNickName + ", collectMerchantLogo=" + collectMerchantLogo + ", collectMerchantName=" + collectMerchantName + ", collectMerchantNo=" + collectMerchantNo + ", lastDate=" + lastDate + ", pubCount=" + pubCount + "]";
    }

}
