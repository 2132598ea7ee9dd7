/*
 * Carries one account ledger entry as a plain serializable bean. It holds identifiers (id,
 * accountWaterNo), links to other records (orderNo, payNo, accountNo) and a classification, where
 * accountType is an AccountWaterType enum while amtType, currencyType, businessType and status are
 * free strings. It also holds the transaction amount, two pairs of balance figures, and audit
 * fields (adminNo, createTime, updateTime). No field is validated or defaulted: every getter
 * returns the stored value as is, nulls included, and every setter overwrites it. Amounts stay raw
 * Longs here, so any scaling for display is left to whoever reads the entry.
 */
package com.belriria.toplay.bean.domain;

import com.belriria.toplay.com.enums.AccountWaterType;

import java.io.Serializable;

/**
 * class function: 账户流水 表
 */
public class AccountWater implements Serializable {

	/**
	 * Fixed serial version: serialized entries stay readable while the field set remains
	 * compatible, and changing this value makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private Long id; // 唯一id
	private String accountWaterNo; // 账户流水编号
	private String accountSource; // 账户来源
	/**
	 * Only this classification field is checked by the type system; the string fields around it
	 * accept any text, so unexpected values pass through unchanged.
	 */
	private AccountWaterType accountType; // 账户流水类型
	private String amtType; // 金额类型
	private String currencyType; // 币种
	/**
	 * Stored raw: this class applies no unit conversion, sign rule or null default to the amount.
	 */
	private Long amt; // 交易金额
	private String orderNo; // 对应的基表编号
	private String payNo; // 支付编号
	private String businessType; // 交易类型
	private String accountNo; // 对账号编号
	/**
	 * The before and after figures of both balance pairs are independent fields. Nothing here
	 * derives one from another or from amt, so a caller recording a transaction must set each
	 * figure itself.
	 */
	private Long preRechargeBalance; // 发生交易前的可提现金额余额
	private Long rechargeBalance; // 交易后金额（充值类交易）
	private Long prePlatBalance; // 发生交易前的平台流水总金额
	private Long platBalance; // 对平台流水总金额的影响金额
	private String status; // 流水状态
	private String remark; // 备注
	private String adminNo; // 后台人员
	private Long createTime; // 创建时间
	private Long updateTime; // 修改时间

	public String getAccountNo() {
		return accountNo;
	}

	public String getAccountSource() {
		return accountSource;
	}

	public AccountWaterType getAccountType() {
		return accountType;
	}

	public String getAccountWaterNo() {
		return accountWaterNo;
	}

	public String getAdminNo() {
		return adminNo;
	}

	/**
	 * Returns the boxed Long, which may be null; unboxing it into a primitive long without a check
	 * throws NullPointerException.
	 */
	public Long getAmt() {
		return amt;
	}

	public String getAmtType() {
		return amtType;
	}

	public String getBusinessType() {
		return businessType;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public Long getId() {
		return id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getPayNo() {
		return payNo;
	}

	public Long getPlatBalance() {
		return platBalance;
	}

	public Long getPrePlatBalance() {
		return prePlatBalance;
	}

	public Long getPreRechargeBalance() {
		return preRechargeBalance;
	}

	public Long getRechargeBalance() {
		return rechargeBalance;
	}

	public String getRemark() {
		return remark;
	}

	public String getStatus() {
		return status;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public void setAccountSource(String accountSource) {
		this.accountSource = accountSource;
	}

	public void setAccountType(AccountWaterType accountType) {
		this.accountType = accountType;
	}

	public void setAccountWaterNo(String accountWaterNo) {
		this.accountWaterNo = accountWaterNo;
	}

	public void setAdminNo(String adminNo) {
		this.adminNo = adminNo;
	}

	public void setAmt(Long amt) {
		this.amt = amt;
	}

	public void setAmtType(String amtType) {
		this.amtType = amtType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setPayNo(String payNo) {
		this.payNo = payNo;
	}

	public void setPlatBalance(Long platBalance) {
		this.platBalance = platBalance;
	}

	public void setPrePlatBalance(Long prePlatBalance) {
		this.prePlatBalance = prePlatBalance;
	}

	public void setPreRechargeBalance(Long preRechargeBalance) {
		this.preRechargeBalance = preRechargeBalance;
	}

	public void setRechargeBalance(Long rechargeBalance) {
		this.rechargeBalance = rechargeBalance;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public String toString() {
		// Reads the fields directly and prints every one of them, with null fields shown as the
		// text null. The status field is printed under the key state.
		return "AccountWater [id=" + id + ", accountWaterNo=" + accountWaterNo + ", accountSource=" + accountSource + ", accountType=" + accountType + ", amtType=" + amtType
				+ ", currencyType=" + currencyType + ", amt=" + amt + ", orderNo=" + orderNo + ", payNo=" + payNo + ", businessType=" + businessType + ", accountNo=" + accountNo
				+ ", preRechargeBalance=" + preRechargeBalance + ", rechargeBalance=" + rechargeBalance + ", prePlatBalance=" + prePlatBalance + ", platBalance=" + platBalance
				+ ", state=" + status + ", remark=" + remark + ", adminNo=" + adminNo + ", createTime=" + createTime + ", updateTime=" + updateTime + "]";
	}

}
