/*
 * Immutable holder for one paid bill. Money and time stay strings exactly as passed in, and total
 * and paramname are kept without getters.
 */
package com.bs.sepay.entity;

/**已缴费账单*/
public class PaybillBean {
	private String stytle;//支付方式
	private String money;//支付总金额
	private String time;//支付时间
	private int total;//总条目数
	private String billnumber;//订单号
	private String paramname;//计费名称

	public PaybillBean(String stytle, String money, String time, int total, String billnumber, String paramname) {
		this.stytle = stytle;
		this.money = money;
		this.time = time;
		this.total = total;
		this.billnumber = billnumber;
		this.paramname = paramname;
	}

	public String getStytle() {
		return stytle;
	}

	public String getMoney() {
		return money;
	}

	public String getTime() {
		return time;
	}

	public String getBillnumber() {
		return billnumber;
	}
}
