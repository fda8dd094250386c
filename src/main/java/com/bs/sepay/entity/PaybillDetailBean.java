/*
 * Immutable holder for one line of a paid bill. Period, item and amount are readable as strings;
 * total is stored with no getter.
 */
package com.bs.sepay.entity;

/**已缴费账单的明细*/
public class PaybillDetailBean {
	private String duringdata;//收费期间
	private String payitem;//收费项目
	private String money;//金额
	private int total;//总条目数

	public PaybillDetailBean(String duringdata, String payitem, String money, int total) {
		this.duringdata = duringdata;
		this.payitem = payitem;
		this.money = money;
		this.total = total;
	}

	public String getDuringdata() {
		return duringdata;
	}

	public String getPayitem() {
		return payitem;
	}

	public String getMoney() {
		return money;
	}
}
