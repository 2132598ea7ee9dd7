/*
 * Reports a wallet's balance, withdrawable amount, today's record count and bound card count, with
 * every getter reading an unset field as zero. The money fields are stored in cents and read
 * either raw through the getPre getters or as two-decimal amounts through getBalance and
 * getCanChargeMoney.
 */
package com.belriria.toplay.bean.app_resp;

import java.io.Serializable;
import java.math.BigDecimal;

public class AppWalletResp implements Serializable {

	private static final long serialVersionUID = -4559110700141295803L;

	private Long balance;//余额，单位：分
	private Integer todayRecord;//今日收入/提现次数
	private Integer bankCardCount;//当前已绑定银行卡数量
	private Long canChargeMoney;//当前可提现的余额，单位：分
	
	
	/**
	 * Cents become a scale-2 amount, so 250 gives 2.50. A whole number of cents always divides
	 * exactly by 100, so the half-even rounding never changes a digit.
	 */
	public BigDecimal getBalance() {
		return new BigDecimal(balance==null?0:balance).divide(new BigDecimal("100"),2,BigDecimal.ROUND_HALF_EVEN);
	}
	public Integer getBankCardCount() {
		return bankCardCount==null?0:bankCardCount;
	}
	
	/**
	 * Uses the same conversion as getBalance, applied to the withdrawable cents.
	 */
	public BigDecimal getCanChargeMoney() {
		return new BigDecimal(canChargeMoney==null?0:canChargeMoney).divide(new BigDecimal("100"),2,BigDecimal.ROUND_HALF_EVEN);
	}
	public Long getPreBalance() {
		return balance==null?0:balance;
	}
	public Long getPreCanChargeMoney() {
		return canChargeMoney==null?0:canChargeMoney;
	}
	public Integer getTodayRecord() {
		return todayRecord==null?0:todayRecord;
	}
	public void setBalance(Long balance) {
		this.balance = balance;
	}
	
	public void setBankCardCount(Integer bankCardCount) {
		this.bankCardCount = bankCardCount;
	}
	
	public void setCanChargeMoney(Long canChargeMoney) {
		this.canChargeMoney = canChargeMoney;
	}
	public void setTodayRecord(Integer todayRecord) {
		this.todayRecord = todayRecord;
	}

	@Override
	public String toString() {
		return "AppWalletResp{" +
				"balance=" + balance +
				", todayRecord=" + todayRecord +
				", bankCardCount=" + bankCardCount +
				", canChargeMoney=" + canChargeMoney +
				'}';
	}
}
