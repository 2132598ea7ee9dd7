/*
 * Holds the filters for an activity search: title text, date range, day scope, city, marks, free
 * type, weekday flag, location coordinates and a member number. Every String getter turns null
 * into an empty string. scopeDay and freeType are returned in string form, so callers get ""
 * rather than null for any unset text value. The BigDecimal coordinate getters return their fields
 * unchanged, so they can still be null.
 */
package com.belriria.toplay.bean.app_req;

import com.belriria.toplay.com.enums.FreeType;

import java.math.BigDecimal;

/**
 * 查询活动
 *
 */
public class AppQueryActiReq  {
	
	private static final long serialVersionUID = 1L;
	// 标题
	private String searchParam;

	// 搜索开始日期
	private String searchStartDay;

	// 搜索结束日期
	private String searchEndDay;

	// 日期范围 天
	private Integer scopeDay;

	// 城市
	private String city;

	//活动标签
	private String activityMarks;
	
	//免费类型
	private FreeType freeType;
	
	private String onlyWeekDay;
	
	
	//坐标经度  用于定位
	private BigDecimal longitude;
	
	//坐标纬度  用于定位
	private BigDecimal latitude;
	
	//会员编号
	private String activityMemberNo;
	
	//坐标经度  用于定位
	private BigDecimal clongitude;
	
	//坐标纬度  用于定位
	private BigDecimal clatitude;

	public String getActivityMarks() {
		// A null field reads as "", so callers never see null from this getter.
		return activityMarks==null?"":activityMarks;
	}
	
	public String getActivityMemberNo() {
		return activityMemberNo==null?"":activityMemberNo;
	}

	public String getCity() {
		return city==null?"":city;
	}


	public BigDecimal getClatitude() {
		return clatitude;
	}


	public BigDecimal getClongitude() {
		return clongitude;
	}


	
	public String getFreeType() {
		// Returns the enum's toString form, or "" when no free type is set.
		return freeType==null?"":freeType.toString();
	}


	/**
	 * 用于定位
	 */
	public BigDecimal getLatitude() {
		return latitude;
	}


	/**
	 * 用于定位
	 */
	public BigDecimal getLongitude() {
		return longitude;
	}


	public String getOnlyWeekDay() {
		return onlyWeekDay==null?"":onlyWeekDay;
	}

	public String getScopeDay() {
		// Converted by string concatenation, so a scopeDay of 7 gives "7" and null gives "".
		return scopeDay==null?"":scopeDay+"";
	}

	public String getSearchEndDay() {
		// Like the other String getters, an unset end day reads as "".
		return this.searchEndDay==null?"":searchEndDay;
	}

	public String getSearchParam() {
		return searchParam==null?"":searchParam;
	}

	public String getSearchStartDay() {
		return this.searchStartDay==null?"":searchStartDay;
	}

	
	public void setActivityMarks(String activityMarks) {
		this.activityMarks = activityMarks;
	}
	

	
	public void setActivityMemberNo(String activityMemberNo) {
		this.activityMemberNo = activityMemberNo;
	}


	public void setCity(String city) {
		this.city = city;
	}


	public void setClatitude(BigDecimal clatitude) {
		this.clatitude = clatitude;
	}


	public void setClongitude(BigDecimal clongitude) {
		this.clongitude = clongitude;
	}


	/**
	 * Stored as the enum; getFreeType returns it only in string form.
	 */
	public void setFreeType(FreeType freeType) {
		this.freeType = freeType;
	}


	public void setLatitude(BigDecimal latitude) {
		this.latitude = latitude;
	}


	public void setLongitude(BigDecimal longitude) {
		this.longitude = longitude;
	}


	public void setOnlyWeekDay(String onlyWeekDay) {
		this.onlyWeekDay = onlyWeekDay;
	}


	/**
	 * Kept as an Integer so null can mean unset, which getScopeDay reports as "".
	 */
	public void setScopeDay(Integer scopeDay) {
		this.scopeDay = scopeDay;
	}

	public void setSearchEndDay(String searchEndDay) {
		this.searchEndDay = searchEndDay;
	}

	public void setSearchParam(String searchParam) {
		this.searchParam = searchParam;
	}

	public void setSearchStartDay(String searchStartDay) {
		this.searchStartDay = searchStartDay;
	}

	@Override
	public String toString() {
		// Prints the raw fields, so unset values appear as "null" here, unlike the getters, which
		// return "".
		return "AppQueryActiReq [searchParam=" + searchParam
				+ ", searchStartDay=" + searchStartDay + ", searchEndDay="
				+ searchEndDay + ", scopeDay=" + scopeDay + ", city=" + city
				+ ", activityMarks=" + activityMarks + ", freeType=" + freeType
				+ ", onlyWeekDay=" + onlyWeekDay + ", longitude=" + longitude
				+ ", latitude=" + latitude + ", activityMemberNo="
				+ activityMemberNo + ", clongitude=" + clongitude
				+ ", clatitude=" + clatitude + "]";
	}

	
}
