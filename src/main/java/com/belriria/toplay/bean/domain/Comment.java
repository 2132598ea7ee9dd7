/*
 * Holds one comment record, with its three scores, its text, the comment it replies to and two
 * timestamps, as a Serializable bean that can be passed whole through Java serialization. Getters
 * for content, image path and nickname turn null into an empty string, and the description score
 * into 1, so those never read as null; the other getters return fields as stored. getCreateTime is
 * the only getter that reformats its field, turning stored epoch milliseconds into
 * minute-precision text, so its return type differs from the Long that setCreateTime takes.
 */
package com.belriria.toplay.bean.domain;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 评论表
 **/
public class Comment implements Serializable {

    /**
     * Java serialization accepts a stream only when this id matches, so keeping it fixed lets
     * objects written before a field was added still be read, with the new field left null.
     */
    private static final long serialVersionUID = 1L;

    private Long id;// 主键Id
    private String commentNo;// 评论编号
    private String businessType;// 业务类型
    private String businessNo;// 业务编号
    private String memberNo;// 用户编号
    private String nickname;// 用户昵称
    private Integer discriptScore;// 描述符合度 为空时取1
    private Integer serviceScore;// 服务态度
    private Integer logisticsScore;// 物流速度
    private String content;// 评论内容
    private String repeatNo;// 要回复的评论编号
    private String repeatMemberNo;// 回复的用户编号
    private String repeatNickname;// 回复的用户昵称
    private String imgPath;// 评论文件地址
    private String remark;// 备注
    private String status;// 状态
    private Long createTime;// 创建时间
    private Long updateTime;// 更新时间

    public String getBusinessNo() {
        return businessNo;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getCommentNo() {
        return commentNo;
    }

    public String getContent() {
        // Null becomes an empty string, so callers can concatenate or measure the result without a
        // null check; the field itself stays null.
        if (content == null) {
            return "";
        }
        return content;
    }

    /**
     * Silences Android lint's warning about a SimpleDateFormat built without an explicit Locale;
     * formatting then follows the device's default locale and time zone.
     */
    @SuppressLint("SimpleDateFormat")
    public String getCreateTime() {
        // A new formatter on each call, because SimpleDateFormat keeps mutable state and a shared
        // instance is not thread-safe.
        SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // A missing time is treated as 0, the epoch start, so the method never throws on null; in
        // a UTC+8 time zone that prints "1970-01-01 08:00".
        Long temp = createTime == null ? 0 : createTime;
        // The value is milliseconds since the epoch; for example 60000 gives "1970-01-01 00:01" in
        // UTC, and seconds and milliseconds are dropped by the pattern.
        Date date = new Date(Long.valueOf(temp));
        return smp.format(date);
    }

    public Integer getDiscriptScore() {
        // An unset score reads as 1, but toString reads the field directly and still shows null.
        if (discriptScore == null) {
            return 1;
        }
        return discriptScore;
    }

    public Long getId() {
        return id;
    }

    public String getImgPath() {
        if (imgPath == null) {
            return "";
        }
        return imgPath;
    }

    /**
     * Unlike the description score, this has no default and can return null, so unboxing the
     * result to int throws NullPointerException when the score was never set.
     */
    public Integer getLogisticsScore() {
        return logisticsScore;
    }

    public String getMemberNo() {
        return memberNo;
    }

    public String getNickname() {
        if (nickname == null) {
            return "";
        }
        return nickname;
    }

    public String getRemark() {
        return remark;
    }

    public String getRepeatMemberNo() {
        return repeatMemberNo;
    }

    public String getRepeatNickname() {
        return repeatNickname;
    }

    public String getRepeatNo() {
        return repeatNo;
    }

    /**
     * Same as the logistics score: null is passed through, with no default.
     */
    public Integer getServiceScore() {
        return serviceScore;
    }

    public String getStatus() {
        return status;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setBusinessNo(String businessNo) {
        this.businessNo = businessNo;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public void setCommentNo(String commentNo) {
        this.commentNo = commentNo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setDiscriptScore(Integer discriptScore) {
        this.discriptScore = discriptScore;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setLogisticsScore(Integer logisticsScore) {
        this.logisticsScore = logisticsScore;
    }

    public void setMemberNo(String memberNo) {
        this.memberNo = memberNo;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRepeatMemberNo(String repeatMemberNo) {
        this.repeatMemberNo = repeatMemberNo;
    }

    public void setRepeatNickname(String repeatNickname) {
        this.repeatNickname = repeatNickname;
    }

    public void setRepeatNo(String repeatNo) {
        this.repeatNo = repeatNo;
    }

    public void setServiceScore(Integer serviceScore) {
        this.serviceScore = serviceScore;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Reads fields directly rather than through getters, so it shows null where getters
        // substitute "" or 1, and createTime as raw milliseconds instead of formatted text.
        return "Comment [id=" + this.id + ", commentNo=" + this.commentNo + ", businessType=" + this.businessType
                + ", businessNo=" + this.businessNo + ", memberNo=" + this.memberNo + ", nickname=" + this.nickname
                + ", discriptScore=" + this.discriptScore + ", serviceScore=" + this.serviceScore + ", logisticsScore="
                + this.logisticsScore + ", content=" + this.content + ", repeatNo=" + this.repeatNo
                + ", repeatMemberNo=" + this.repeatMemberNo + ", repeatNickname=" + this.repeatNickname + ", imgPath="
                + this.imgPath + ", remark=" + this.remark + ", status=" + this.status + ", createTime="
                + this.createTime + ", updateTime=" + this.updateTime + "]";
    }
}
