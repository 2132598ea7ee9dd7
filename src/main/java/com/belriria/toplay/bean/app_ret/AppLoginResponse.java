/*
 * Returns a member's login data: identity, floor and room, profile fields, token and real-name
 * flag. Getters turn an unset floor, room or nickname into an empty string and an unset name-auth
 * flag into 0, while memberNo, mobileNo and sex are returned as stored. The head path getter
 * builds a full URL from a relative path.
 */
package com.belriria.toplay.bean.app_ret;

import com.belriria.toplay.com.enums.Sex;

import java.io.Serializable;

public class AppLoginResponse implements Serializable {

	private static final long serialVersionUID = -4559110700141295803L;

	private String memberNo;
	private String mobileNo;
	private String floor;//楼层
	private String room;//房间号
	private String nickname;
	private Sex sex;
	private String headPath;//头像路径
	private String token;//通行证
	private Integer nameAuthFlag;//是否实名 0：表示未实名认证 1：表示已实名认证
	
	
	public String getFloor() {
		return floor==null?"":floor;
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
	public String getMemberNo() {
		return memberNo;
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
	
	public String getRoom() {
		return room==null?"":room;
	}
	public Sex getSex() {
		return sex;
	}
	/**
	 * With no token set, getToken returns the fixed digit string shown, while getToken2 returns an
	 * empty string; both return a set token unchanged.
	 */
	public String getToken() {
		return token==null?"123456789":token;
	}
	public String getToken2() {
		return token==null?"":token;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}
	public void setMemberNo(String memberNo) {
		this.memberNo = memberNo;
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
	
	public void setRoom(String room) {
		this.room = room;
	}
	public void setSex(Sex sex) {
		this.sex = sex;
	}
	public void setToken(String token) {
		this.token = token;
	}
	@Override
	public String toString() {
		return "AppLoginResponse [memberNo=" + memberNo + ", mobileNo=" + mobileNo + ", floor=" + floor
				+ ", room=" + room + ", nickname=" + nickname + ", sex=" + sex + ", headPath="
				+ headPath + ", token=" + token + ", nameAuthFlag=" + nameAuthFlag + "]";
	}
	
}
