/*
 * One unpaid fee item, with every amount kept as a string as given, plus two public flags for list
 * selection. Everything except fqmoney comes through the single constructor. fqmoney is null until
 * setFqmoney is called. isCheck and ifCheck are public and also have setters, so either route
 * changes the same state.
 */
package com.bs.sepay.entity;

/**未缴费账单（一项费用）*/
public class UnPaybillBean {
	/**
	 * Amounts are strings, so callers must parse them before any arithmetic; nothing here checks
	 * or formats them.
	 */
	private String f_arrearagemoney;//应缴金额
	private String f_charge_id;//收费项目id
	private String f_freemoney;//减免金额
	private String f_id;
	private String f_interregional_id;//收费期间id
	private String f_isinstalment;//能否分期："1"可以，"0"不可以
	private String f_money;//收费标准
	private String f_name;//收费项目
	private String f_paymoney;//已缴金额
	private String f_priority;//缴费优先级
	private String f_studentid;
	private String f_year;//收费期间
	/**
	 * f_id, f_studentid, rownum_, sum_freemoney, sum_money, sum_paymoney and total are stored but
	 * have no getters.
	 */
	private String rownum_;
	private String sum_freemoney;
	private String sum_money;
	private String sum_needpaymoney;//欠费总金额
	private String sum_paymoney;
	private int total;//总条目数
	/**
	 * The format named beside it is not checked here; the field holds whatever setFqmoney last
	 * received.
	 */
	private String fqmoney;//分期金额，格式"分期金额:x.xx"，未分期为""
	/**
	 * The two flags are independent booleans; nothing here stops isCheck being true while ifCheck
	 * is false.
	 */
	public boolean isCheck;//是否选中
	public boolean ifCheck;//是否可以选择

	public UnPaybillBean(String f_arrearagemoney, String f_charge_id, String f_freemoney, String f_id,
			String f_interregional_id, String f_isinstalment, String f_money, String f_name, String f_paymoney,
			String f_priority, String f_studentid, String f_year, String rownum_, String sum_freemoney,
			String sum_money, String sum_needpaymoney, String sum_paymoney, int total, boolean isCheck,
			boolean ifCheck) {
		this.f_arrearagemoney = f_arrearagemoney;
		this.f_charge_id = f_charge_id;
		this.f_freemoney = f_freemoney;
		this.f_id = f_id;
		this.f_interregional_id = f_interregional_id;
		this.f_isinstalment = f_isinstalment;
		this.f_money = f_money;
		this.f_name = f_name;
		this.f_paymoney = f_paymoney;
		this.f_priority = f_priority;
		this.f_studentid = f_studentid;
		this.f_year = f_year;
		this.rownum_ = rownum_;
		this.sum_freemoney = sum_freemoney;
		this.sum_money = sum_money;
		this.sum_needpaymoney = sum_needpaymoney;
		this.sum_paymoney = sum_paymoney;
		this.total = total;
		this.isCheck = isCheck;
		this.ifCheck = ifCheck;
	}

	public String getF_arrearagemoney() {
		return f_arrearagemoney;
	}

	public String getF_charge_id() {
		return f_charge_id;
	}

	public String getF_freemoney() {
		return f_freemoney;
	}

	public String getF_interregional_id() {
		return f_interregional_id;
	}

	public String getF_isinstalment() {
		return f_isinstalment;
	}

	public String getF_money() {
		return f_money;
	}

	public String getF_name() {
		return f_name;
	}

	public String getF_paymoney() {
		return f_paymoney;
	}

	public String getF_priority() {
		return f_priority;
	}

	public String getF_year() {
		return f_year;
	}

	public String getSum_needpaymoney() {
		return sum_needpaymoney;
	}

	public String getFqmoney() {
		return fqmoney;
	}

	public void setFqmoney(String fqmoney) {
		this.fqmoney = fqmoney;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public void setIfCheck(boolean ifCheck) {
		this.ifCheck = ifCheck;
	}
}
