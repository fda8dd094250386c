/*
 * Mutable holder for a student profile, filled field by field through setters. idcode, quitdate,
 * mobile, address and email can be set but have no getter here. Email is also public, so it can be
 * read directly.
 */
package com.bs.sepay.entity;

/**登录的学生*/
public class StudentBean {
	private String usercode;//学号
	private String username;//姓名
	private String idcode;//身份证号
	private String classname;//班级
	private String technicalname;//专业
	private String departmentname;//院系
	private String regdate;//入学日期
	private String quitdate;//离校日期
	/**
	 * The only public field, so it can be written without setEmail.
	 */
	public String email;//邮箱
	private String mobile;//手机
	private String address;//地址
	/**
	 * Held as a plain string; this class sets no rule for its values.
	 */
	private String f_isdeduct;//银行是否正在扣款

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setIdcode(String idcode) {
		this.idcode = idcode;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getTechnicalname() {
		return technicalname;
	}

	public void setTechnicalname(String technicalname) {
		this.technicalname = technicalname;
	}

	public String getDepartmentname() {
		return departmentname;
	}

	public void setDepartmentname(String departmentname) {
		this.departmentname = departmentname;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public void setQuitdate(String quitdate) {
		this.quitdate = quitdate;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getF_isdeduct() {
		return f_isdeduct;
	}

	public void setF_isdeduct(String f_isdeduct) {
		this.f_isdeduct = f_isdeduct;
	}
}
