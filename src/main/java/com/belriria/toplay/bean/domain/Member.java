/*
 * Holds one user's profile, login credentials, third-party authorization tokens, location and
 * address as a Serializable bean. Most getters return the stored field as is; address, memberName,
 * nickname, nameAuthFlag and sex replace null with "", 0 or Sex.UNKNOWN. getHeadPath turns a
 * relative avatar path into a full address under a fixed upload base, and leaves absolute http or
 * https addresses as they are. toString reads fields directly, so it shows raw nulls and the
 * stored avatar path rather than what the getters return.
 */
package com.belriria.toplay.bean.domain;

import com.belriria.toplay.com.enums.Sex;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * -------------------用户表
 **/
public class Member implements Serializable {

    /**
     * A fixed serialization id: streams written before compatible field changes still deserialize,
     * and any new fields come back null.
     */
    private static final long serialVersionUID = 1L;

    private Long id;// 表主键
    private String memberNo;// 用户编号
    private String memberName;// 真实姓名
    /**
     * Stored as Long, unlike the string-typed member type and source.
     */
    private Long memberGrade;// 用户等级
    private String memberType;// 用户类型
    private String certType;// 证件类型
    private String certNo;// 证件号
    private String job;// 职业
    private String telephone;// 固定电话
    private String mobileNo;// 手机号
    private String nickname;// 昵称
    private String loginName;// 登录用户名
    private String email;// email
    private String openid;// openid
    private String accessToken;// 微信用户调用接口凭证
    private Integer expiresIn;// 凭证有效时间
    private String refreshToken;// 刷新令牌
    private String scope;// scope 代表权限列表
    private String privilege;// 用户特权信息
    private String unionid;// unionid
    private String loginPwd;// 登录密码
    private String salt;// 密码加密混淆字段
    private String lockStatus;// 锁定状态
    private Integer nameAuthFlag;// 是否实名认证
    private String memberSrc;// 用户来源
    private String headPath;// 头像地址
    private Long lastLoginTime;// 最后登陆时间
    private Integer cycleLoginFailTimes;// 连续登陆失败次数
    private Integer isBindMobile;// 是否绑定手机号
    private String bindNo;// 用户绑定编号
    /**
     * BigDecimal keeps the decimal digits exactly as given, without the rounding a double would
     * add to coordinates.
     */
    private BigDecimal longitude;// 经度
    private BigDecimal latitude;// 纬度
    private String psignature;// 个人签名
    private Integer age;// 年龄
    /**
     * Null here means no sex was stored; the getter reports that as Sex.UNKNOWN instead.
     */
    private Sex sex;// 性别
    private String county;// 县
    private String province;// 省
    private String city;// 市
    private String area;// 所在地区
    private String address;// 详细地址
    private String blacklist;// 黑名单
    private String remark;// 备注
    private String recMobile;// 推荐人电话
    private String recCode;// 推荐人编码
    private Long createTime;// 创建日期
    private Long updateTime;// 更新时间
    private String floor;// 楼号
    private String room;// 房号
    private String payCode;// 支付密码

    public String getAccessToken() {
        return accessToken;
    }

    public String getAddress() {
        // Null reads as an empty string, so callers can display or join the address without
        // checking.
        return address == null ? "" : address;
    }

    public Integer getAge() {
        return age;
    }

    public String getArea() {
        return area;
    }

    public String getBindNo() {
        return bindNo;
    }

    public String getBlacklist() {
        return blacklist;
    }

    public String getCertNo() {
        return certNo;
    }

    public String getCertType() {
        return certType;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    /**
     * Raw milliseconds as stored, possibly null; unlike Comment, no formatting is done here.
     */
    public Long getCreateTime() {
        return createTime;
    }

    /**
     * May be null when the server sent no count; unboxing it to int without a check throws
     * NullPointerException.
     */
    public Integer getCycleLoginFailTimes() {
        return cycleLoginFailTimes;
    }

    public String getEmail() {
        return email;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public String getFloor() {
        return floor;
    }

    public String getHeadPath() {
        if (headPath != null && (headPath.startsWith("http://") || headPath.startsWith("https://")))
            return headPath;
        else if (headPath == null)
            return "";
        else
            return "http://www.app-host.example/upload/" + headPath;

    }

    public Long getId() {
        return id;
    }

    /**
     * Returned as stored and may be null; unlike nameAuthFlag, it gets no 0 default.
     */
    public Integer getIsBindMobile() {
        return isBindMobile;
    }

    public String getJob() {
        return job;
    }

    public Long getLastLoginTime() {
        return lastLoginTime;
    }

    public BigDecimal getLatitude() {
        return latitude;
    }

    public String getLockStatus() {
        return lockStatus;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public BigDecimal getLongitude() {
        return longitude;
    }

    /**
     * May be null; no default grade is applied.
     */
    public Long getMemberGrade() {
        return memberGrade;
    }

    public String getMemberName() {
        // Null becomes "", so the name can be shown without a check even when the member has none.
        return memberName == null ? "" : memberName;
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
        // Null becomes 0, so callers can unbox to int or compare with 0 directly; the field itself
        // keeps null.
        return nameAuthFlag == null ? 0 : nameAuthFlag;
    }

    public String getNickname() {
        // Null becomes "", matching Comment's nickname getter.
        return nickname == null ? "" : nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public String getPayCode() {
        return payCode;
    }

    public String getPrivilege() {
        return privilege;
    }

    public String getProvince() {
        return province;
    }

    public String getPsignature() {
        return psignature;
    }

    public String getRecCode() {
        return recCode;
    }

    public String getRecMobile() {
        return recMobile;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getRemark() {
        return remark;
    }

    public String getRoom() {
        return room;
    }

    public String getSalt() {
        return salt;
    }

    public String getScope() {
        return scope;
    }

    public Sex getSex() {
        // Null maps to Sex.UNKNOWN, so switch statements or equals calls on the result never see
        // null.
        return sex == null ? Sex.UNKNOWN : sex;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getUnionid() {
        return unionid;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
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

    public void setBindNo(String bindNo) {
        this.bindNo = bindNo;
    }

    public void setBlacklist(String blacklist) {
        this.blacklist = blacklist;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setCycleLoginFailTimes(Integer cycleLoginFailTimes) {
        this.cycleLoginFailTimes = cycleLoginFailTimes;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    /**
     * Stores the value unexpanded; the base address is added only on read. A full address taken
     * from getHeadPath and set back keeps its http prefix, so it is not prefixed twice.
     */
    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsBindMobile(Integer isBindMobile) {
        this.isBindMobile = isBindMobile;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setLastLoginTime(Long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLatitude(BigDecimal latitude) {
        this.latitude = latitude;
    }

    public void setLockStatus(String lockStatus) {
        this.lockStatus = lockStatus;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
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

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setPsignature(String psignature) {
        this.psignature = psignature;
    }

    public void setRecCode(String recCode) {
        this.recCode = recCode;
    }

    public void setRecMobile(String recMobile) {
        this.recMobile = recMobile;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * Null is accepted; it reads back as Sex.UNKNOWN through the getter but prints as null in
     * toString.
     */
    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Lists fields in a slightly different order from their declarations: recMobile and
        // recCode come before headPath. Values are read directly, so defaults applied by getters
        // do not appear.
        return "Member [id=" + this.id + ", memberNo=" + this.memberNo + ", memberName=" + this.memberName
                + ", memberGrade=" + this.memberGrade + ", memberType=" + this.memberType + ", certType="
                + this.certType + ", certNo=" + this.certNo + ", job=" + this.job + ", telephone=" + this.telephone
                + ", mobileNo=" + this.mobileNo + ", nickname=" + this.nickname + ", loginName=" + this.loginName
                + ", email=" + this.email + ", openid=" + this.openid + ", accessToken=" + this.accessToken
                + ", expiresIn=" + this.expiresIn + ", refreshToken=" + this.refreshToken + ", scope=" + this.scope
                + ", privilege=" + this.privilege + ", unionid=" + this.unionid + ", loginPwd=" + this.loginPwd
                + ", salt=" + this.salt + ", lockStatus=" + this.lockStatus + ", nameAuthFlag=" + this.nameAuthFlag
                + ", memberSrc=" + this.memberSrc + ", recMobile=" + this.recMobile + ", recCode=" + this.recCode
                + ", headPath=" + this.headPath + ", lastLoginTime=" + this.lastLoginTime + ", cycleLoginFailTimes="
                + this.cycleLoginFailTimes + ", isBindMobile=" + this.isBindMobile + ", bindNo=" + this.bindNo
                + ", longitude=" + this.longitude + ", latitude=" + this.latitude + ", psignature=" + this.psignature
                + ", age=" + this.age + ", sex=" + this.sex + ", county=" + this.county + ", province=" + this.province
                + ", city=" + this.city + ", area=" + this.area + ", address=" + this.address + ", blacklist="
                + this.blacklist + ", remark=" + this.remark + ", createTime=" + this.createTime + ", updateTime="
                + this.updateTime + ", floor=" + this.floor + ", room=" + this.room + ", payCode=" + this.payCode + "]";
    }

}
