/*
 * Carries a member's profile, location, counters and rating data. Counters, flags, name, nickname
 * and address read as 0 or an empty string when unset, and sex reads as UNKNOWN. Other fields,
 * such as age, city, floor, room and coordinates, are returned as stored, null included. The head
 * path and signature getters turn stored values into URLs under one upload prefix, and
 * getAllDescNum derives a total review count from the good and bad counts.
 */
package com.belriria.toplay.bean.app_ret;

import com.belriria.toplay.com.enums.Sex;

import java.io.Serializable;
import java.math.BigDecimal;

public class AppMemberInfoResponse implements Serializable {

	private static final long serialVersionUID = -4559110700141295803L;

	private String memberNo;
	private String memberName;
	private Long memberGrade;
	private String memberType;
	private String mobileNo;
	private String nickname;
	private Integer nameAuthFlag;
	private String memberSrc;
	private String headPath;
	private Long lastLoginTime;
	private String bindNo;
	private BigDecimal longitude;
	private BigDecimal latitude;
	private String psignature;
	private Integer age;
	private Sex sex;
	private String county;
	private String province;
	private String city;
	private String area;
	private String address;
	private String remark;

	private String floor;
	private String room;

	/**
	 * These counters default null to 0 in their getters, so sums built from the getters, such as
	 * getAllDescNum, never unbox a null.
	 */
	private Integer collectNum;//收藏数
	private Integer fansNum;//粉丝数
	private Integer activityNum;//发布活动数
	private Integer goodDescNum;//好评量
	private Integer badDescNum;//差评量

	private Integer isCollect;//是否收藏过此用户 1：是 0：否
	private Integer starNum; //星级

	public Integer getActivityNum() {
		return activityNum==null?0:activityNum;
	}
	public String getAddress() {
		return address==null?"":address;
	}
	/**
	 * Unlike the counters, age is not defaulted, so callers get null when it was never set.
	 */
	public Integer getAge() {
		return age;
	}
	/**
	 * Adds the null-safe getters rather than the raw fields, so a missing count counts as 0
	 * instead of throwing on unboxing. For example, 7 good and a null bad count give 7.
	 */
	public Integer getAllDescNum(){
		return getGoodDescNum()+getBadDescNum();
	}

	public String getArea() {
		return area;
	}
	public Integer getBadDescNum() {
		return badDescNum==null?0:badDescNum;
	}
	public String getBindNo() {
		return bindNo;
	}
	public String getCity() {
		return city;
	}

	public Integer getCollectNum() {
		return collectNum==null ? 0 : collectNum;
	}
	public String getCounty() {
		return county;
	}

	public Integer getFansNum() {
		return fansNum==null ? 0 : fansNum;
	}
	/**
	 * Floor and room return null when unset here, whereas AppLoginResponse reads them as empty
	 * strings.
	 */
	public String getFloor() {
		return floor;
	}
	public Integer getGoodDescNum() {
		return goodDescNum==null ? 0 : goodDescNum;
	}
	public String getHeadPath() {
		if (headPath == null) {
			return "";
		} else if (headPath.startsWith("http://")) {
			return headPath;
		} else {
			return "http://www.app-host.example/upload/"+headPath;
		}
	}
	/**
	 * Reads as 0 when unset, so an absent flag looks the same as an explicit 0.
	 */
	public Integer getIsCollect() {
		return isCollect==null?0:isCollect;
	}
	public Long getLastLoginTime() {
		return lastLoginTime;
	}
	public BigDecimal getLatitude() {
		return latitude;
	}
	public BigDecimal getLongitude() {
		return longitude;
	}
	public Long getMemberGrade() {
		return memberGrade;
	}
	public String getMemberName() {
		return memberName==null?"":memberName;
	}
	public String getMemberNo() {
		return memberNo;
	}
	public String getMemberSrc() {
		return memberSrc;
	}
	public String getMemberType() {
		return memberType;
	}
	public String getMobileNo() {
		return mobileNo;
	}
	public Integer getNameAuthFlag() {
		return nameAuthFlag==null?0:nameAuthFlag;
	}
	public String getNickname() {
		return nickname==null?"":nickname;
	}
	public String getProvince() {
		return province;
	}
	public String getPsignature() {
		return psignature==null?"":"http://www.app-host.example/upload/"+psignature;
	}
	public String getRemark() {
		return remark;
	}
	public String getRoom() {
		return room;
	}
	/**
	 * Unset sex is reported as Sex.UNKNOWN, whereas AppLoginResponse.getSex returns null when sex
	 * is unset.
	 */
	public Sex getSex() {
		return sex==null?Sex.UNKNOWN:sex;
	}
	/**
	 * Star level reads as 0 when unset, and the setter enforces no range.
	 */
	public Integer getStarNum() {
		return starNum==null?0:starNum;
	}

	/**
	 * Setters store values as given, null included. The defaults above are applied only on read,
	 * so toString still shows the raw nulls.
	 */
	public void setActivityNum(Integer activityNum) {
		this.activityNum = activityNum;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAge(Integer age) {
		this.age = age;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public void setBadDescNum(Integer badDescNum) {
		this.badDescNum = badDescNum;
	}
	public void setBindNo(String bindNo) {
		this.bindNo = bindNo;
	}
	public void setCity(String city) {
		this.city = city;
	}
	
	public void setCollectNum(Integer collectNum) {
		this.collectNum = collectNum;
	}
	public void setCounty(String county) {
		this.county = county;
	}
	
	public void setFansNum(Integer fansNum) {
		this.fansNum = fansNum;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public void setGoodDescNum(Integer goodDescNum) {
		this.goodDescNum = goodDescNum;
	}
	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}
	public void setIsCollect(Integer isCollect) {
		this.isCollect = isCollect;
	}
	public void setLastLoginTime(Long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	public void setLatitude(BigDecimal latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(BigDecimal longitude) {
		this.longitude = longitude;
	}
	public void setMemberGrade(Long memberGrade) {
		this.memberGrade = memberGrade;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public void setMemberNo(String memberNo) {
		this.memberNo = memberNo;
	}
	public void setMemberSrc(String memberSrc) {
		this.memberSrc = memberSrc;
	}
	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	public void setNameAuthFlag(Integer nameAuthFlag) {
		this.nameAuthFlag = nameAuthFlag;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public void setPsignature(String psignature) {
		this.psignature = psignature;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setRoom(String room) {
		this.room = room;
	}
	public void setSex(Sex sex) {
		this.sex = sex;
	}
	public void setStarNum(Integer starNum) {
		this.starNum = starNum;
	}

	/**
	 * Prints the raw fields, so unset values appear as null, and headPath and psignature appear
	 * without the upload prefix the getters add.
	 */
	@Override
	public String toString() {
		return "AppMemberInfoResponse [memberNo=" + memberNo + ", memberName=" + memberName + ", memberGrade="
				+ memberGrade + ", memberType=" + memberType + ", mobileNo=" + mobileNo + ", nickname=" + nickname
				+ ", nameAuthFlag=" + nameAuthFlag + ", memberSrc=" + memberSrc + ", headPath=" + headPath
				+ ", lastLoginTime=" + lastLoginTime + ", bindNo=" + bindNo + ", longitude=" + longitude + ", latitude="
				+ latitude + ", psignature=" + psignature + ", age=" + age + ", sex=" + sex + ", county=" + county
				+ ", province=" + province + ", city=" + city + ", area=" + area + ", address=" + address + ", remark="
				+ remark + ", floor=" + floor + ", room=" + room + ", collectNum=" + collectNum + ", fansNum=" + fansNum
				+ ", activityNum=" + activityNum + ", goodDescNum=" + goodDescNum + ", badDescNum=" + badDescNum
				+ ", isCollect=" + isCollect + ", starNum=" + starNum + "]";
	}
	
}
