/*
 * Holds one seller's registration record (account login, identity details, company data,
 * settlement bank data and review timestamps) as a plain Serializable bean filled through its
 * setters. Four image getters turn a stored relative path into a full URL under a fixed upload
 * base. A few text getters return an empty string instead of null, and the rest hand back the raw
 * field. toString reads the fields directly, so it shows stored paths and nulls, not the getter
 * forms.
 */
package com.belriria.toplay.bean.domain;

import java.io.Serializable;

/**
 * 卖家注册信息表
 */
public class Merchant implements Serializable{	

	/**
	 * Java serialization checks this id when reading, so streams written earlier still load only
	 * while it stays 1L and the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * ID
	 */
	private Long id;
	
	/**
	 * 商户编号
	 */
	private String merchantNo;
	/**
	 * 商户名称
	 */
	private String merchantName;
	/**
	 * 登录名称
	 */
	private String loginName;
	/**
	 * 手机
	 */
	private String mobileNo;
	/**
	 * 密码
	 */
	private String pwd;
	/**
	 * 盐
	 */
	private String salt;
	/**
	 * 身份证号
	 */
	private String icardNo;
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 身份证正面路径
	 */
	private String icardZheng;
	/**
	 * 身份证反面路径
	 */
	private String icardFan;
	/**
	 * 公司名称
	 */
	private String company;
	/**
	 * 公司LOGO
	 */
	private String companyLogo;
	/**
	 * 公司网址
	 */
	private String companyWebsit;
	/**
	 * 法人
	 */
	private String legalPerson;

	/**
	 * 营业执照
	 */
	private String businessLicense;
	/**
	 * 其他图片路径
	 */
	private String otherImgPath;
	/**
	 * 紧急联系方式
	 */
	private String urgentMobile;
	/**
	 * 结算银行
	 */
	private String settleBank;
	/**
	 * 结算账号
	 */
	private String settleAccount;
	/**
	 * 开户名称
	 */
	private String settleAccountName;
	/**
	 * 开户银行
	 */
	private String settleBankFull;
	/**
	 * 结算周期
	 */
	private Integer settleCycle;
	/**
	 * 审核时间
	 */
	private Long passTime;
	/**
	 * 申请提交时间
	 */
	private Long applyTime;
	/**
	 * 已申请次数
	 */
	private Integer applyCount;

	/**
	 * 状态
	 */
	private String status;
	/**
	 * 创建时间
	 */
	private Long createTime;
	/**
	 * 更新时间
	 */
	private Long updateTime;
	/**
	 * 备注
	 */
	private String remark; 
	/**
	 * 简介
	 */
	private String introduction;
	/**
	 * 会员编号
	 */
	private String memberNo;

	public Integer getApplyCount() {
		return applyCount;
	}

	public Long getApplyTime() {
		// Returned as the raw Long, unlike the time getters in Message and Order, which format
		// their timestamps into strings.
		return applyTime;
	}

	public String getBusinessLicense() {
		// Null gives an empty string; any other value, even an empty string, is appended to the
		// upload base, so a stored "lic/1.jpg" comes back as the base followed by "lic/1.jpg". The
		// setter stores its input as given, so pass it the relative path, not this result, or the
		// base is added twice.
		return businessLicense==null?"": "http://www.media-host.example/upload/"+ businessLicense;
	}

	public String getCompany() {
		// Null becomes an empty string so callers can display or concatenate the value without a
		// null check; merchantName, mobileNo, name and introduction follow the same rule.
		return company==null?"":company;
	}

	public String getCompanyLogo() {
		// Same URL building as getBusinessLicense: null yields "", and any other stored path is
		// prefixed with the upload base.
		return companyLogo==null?"":"http://www.media-host.example/upload/"+companyLogo;
	}

	public String getCompanyWebsit() {
		// Unlike company, this returns null when unset, so callers must check it themselves.
		return companyWebsit;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public String getIcardFan() {
		// Same prefixing rule as getBusinessLicense, applied to the back ID card image.
		return icardFan==null?"":"http://www.media-host.example/upload/"+icardFan;
	}

	public String getIcardNo() {
		return icardNo;
	}

	public String getIcardZheng() {
		return icardZheng==null?"":"http://www.media-host.example/upload/"+icardZheng;
	}

	public Long getId() {
		return id;
	}

	public String getIntroduction() {
		return introduction==null?"":introduction;
	}

	public String getLegalPerson() {
		return legalPerson;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getMemberNo() {
		return memberNo;
	}

	public String getMerchantName() {
		return merchantName==null?"":merchantName;
	}

	public String getMerchantNo() {
		return merchantNo;
	}

	public String getMobileNo() {
		return mobileNo==null?"":mobileNo;
	}

	public String getName() {
		return name==null?"":name;
	}

	public String getOtherImgPath() {
		// Unlike the other image fields, this path is returned as stored, without the upload base
		// and possibly null.
		return otherImgPath;
	}

	public Long getPassTime() {
		return passTime;
	}

	public String getPwd() {
		return pwd;
	}

	public String getRemark() {
		return remark;
	}

	public String getSalt() {
		return salt;
	}

	public String getSettleAccount() {
		return settleAccount;
	}

	public String getSettleAccountName() {
		return settleAccountName;
	}

	public String getSettleBank() {
		return settleBank;
	}

	public String getSettleBankFull() {
		return settleBankFull;
	}

	public Integer getSettleCycle() {
		// May be null; unboxing it into an int throws NullPointerException, and the same holds for
		// applyCount.
		return settleCycle;
	}

	public String getStatus() {
		return status;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public String getUrgentMobile() {
		return urgentMobile;
	}

	public void setApplyCount(Integer applyCount) {
		this.applyCount = applyCount;
	}

	public void setApplyTime(Long applyTime) {
		this.applyTime = applyTime;
	}

	public void setBusinessLicense(String businessLicense) {
		// Stores the relative path that getBusinessLicense later prefixes; no null handling
		// happens here.
		this.businessLicense = businessLicense;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCompanyLogo(String companyLogo) {
		this.companyLogo = companyLogo;
	}

	public void setCompanyWebsit(String companyWebsit) {
		this.companyWebsit = companyWebsit;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setIcardFan(String icardFan) {
		this.icardFan = icardFan;
	}

	public void setIcardNo(String icardNo) {
		this.icardNo = icardNo;
	}

	public void setIcardZheng(String icardZheng) {
		this.icardZheng = icardZheng;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setLegalPerson(String legalPerson) {
		this.legalPerson = legalPerson;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setMemberNo(String memberNo) {
		this.memberNo = memberNo;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOtherImgPath(String otherImgPath) {
		this.otherImgPath = otherImgPath;
	}

	public void setPassTime(Long passTime) {
		this.passTime = passTime;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public void setSettleAccount(String settleAccount) {
		this.settleAccount = settleAccount;
	}

	public void setSettleAccountName(String settleAccountName) {
		this.settleAccountName = settleAccountName;
	}

	public void setSettleBank(String settleBank) {
		this.settleBank = settleBank;
	}

	public void setSettleBankFull(String settleBankFull) {
		this.settleBankFull = settleBankFull;
	}

	public void setSettleCycle(Integer settleCycle) {
		this.settleCycle = settleCycle;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public void setUrgentMobile(String urgentMobile) {
		this.urgentMobile = urgentMobile;
	}

	@Override
	public String toString() {
		// Builds the text from the fields themselves, not the getters, and lists every field in
		// declaration order, with unset values printed as null.
		return "Merchant [id=" + id + ", merchantNo=" + merchantNo
				+ ", merchantName=" + merchantName + ", loginName=" + loginName
				+ ", mobileNo=" + mobileNo + ", pwd=" + pwd + ", salt=" + salt
				+ ", icardNo=" + icardNo + ", name=" + name + ", icardZheng="
				+ icardZheng + ", icardFan=" + icardFan + ", company="
				+ company + ", companyLogo=" + companyLogo + ", companyWebsit="
				+ companyWebsit + ", legalPerson=" + legalPerson
				+ ", businessLicense=" + businessLicense + ", otherImgPath="
				+ otherImgPath + ", urgentMobile=" + urgentMobile
				+ ", settleBank=" + settleBank + ", settleAccount="
				+ settleAccount + ", settleAccountName=" + settleAccountName
				+ ", settleBankFull=" + settleBankFull + ", settleCycle="
				+ settleCycle + ", passTime=" + passTime + ", applyTime="
				+ applyTime + ", applyCount=" + applyCount + ", status="
				+ status + ", createTime=" + createTime + ", updateTime="
				+ updateTime + ", remark=" + remark + ", introduction="
				+ introduction + ", memberNo=" + memberNo + "]";
	} 
 
	
}
