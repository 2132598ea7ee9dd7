/*
 * Holds one row of an account income list: a row is flagged by isMonth and carries a months label,
 * shouru and zhichu amounts, and transaction fields orderName, createTime, accountType and amt.
 * Amounts are stored as whole-number Longs in hundredths, and times as epoch milliseconds. The
 * getters turn them into two-decimal BigDecimal values and a short date string for display, using
 * zero or an empty string in place of null fields.
 */
package com.belriria.toplay.bean.domain;

import android.annotation.SuppressLint;

import com.belriria.toplay.com.enums.AccountWaterType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountIncomeDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private Boolean isMonth; // 是否是月份
	private String months; // 月份

	private Long shouru; // 收入
	private Long zhichu; // 支出

	private String orderName; // 交易名称
	private Long createTime; // 创建时间
	private AccountWaterType accountType; // 类型
	private Long amt; // 交易金额

	public AccountWaterType getAccountType() {
		return accountType;
	}

	/**
	 * Divides the stored hundredths by 100 at scale 2, so 12345 becomes 123.45 and null becomes
	 * 0.00. A whole number divided by 100 never has more than two decimals, so the half-even
	 * rounding never changes a result.
	 */
	public BigDecimal getAmt() {
		return new BigDecimal(amt == null ? 0 : amt).divide(new BigDecimal("100"), 2, BigDecimal.ROUND_HALF_EVEN);
	}

	/**
	 * Formats epoch milliseconds as month-day hour:minute in the device's default time zone, with
	 * a new formatter on each call because SimpleDateFormat is not thread-safe. A null time
	 * formats epoch zero, giving "01-01 08:00" on a UTC+8 device.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getCreateTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		return format.format(new Date(createTime == null ? 0 : createTime));
	}

	public Boolean getIsMonth() {
		return isMonth;
	}

	public String getMonths() {
		return months;
	}

	public String getOrderName() {
		return orderName == null ? "" : orderName;
	}

	/**
	 * Uses the same hundredths-to-two-decimals conversion as getAmt, with null read as zero;
	 * getZhichu below works the same way.
	 */
	public BigDecimal getShouru() {
		return new BigDecimal(shouru == null ? 0 : shouru).divide(new BigDecimal("100"), 2, BigDecimal.ROUND_HALF_EVEN);
	}

	public BigDecimal getZhichu() {
		return new BigDecimal(zhichu == null ? 0 : zhichu).divide(new BigDecimal("100"), 2, BigDecimal.ROUND_HALF_EVEN);
	}

	public void setAccountType(AccountWaterType accountType) {
		this.accountType = accountType;
	}

	public void setAmt(Long amt) {
		this.amt = amt;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setIsMonth(Boolean isMonth) {
		this.isMonth = isMonth;
	}

	public void setMonths(String months) {
		this.months = months;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public void setShouru(Long shouru) {
		this.shouru = shouru;
	}

	public void setZhichu(Long zhichu) {
		this.zhichu = zhichu;
	}

	@Override
	public String toString() {
		return "AccountIncomeDetail [isMonth=" + isMonth + ", months=" + months + ", shouru=" + shouru + ", zhichu=" + zhichu + ", orderName=" + orderName + ", createTime="
				+ createTime + ", accountType=" + accountType + ", amt=" + amt + "]";
	}

}
