/*
 * Mutable record for a locally stored user. id has no accessor at all. psword and isLastLogin have
 * getters but no setters, so this class offers no way to write those three. Every other field has
 * both getter and setter.
 */
package com.bs.sepay.entity;

/**本地数据库中保存的用户（FinalDb表，id为主键）*/
public class UserBean {
	private int id;
	private String userId;
	private String phonenumber;
	private String emailnumber;
	private String userCode;
	private String token;
	private String psword;
	private String isLastLogin;//最后登录的用户为"1"

	/**
	 * All fields start null and id starts at 0.
	 */
	public UserBean() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getEmailnumber() {
		return emailnumber;
	}

	public void setEmailnumber(String emailnumber) {
		this.emailnumber = emailnumber;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPsword() {
		return psword;
	}

	public String getIsLastLogin() {
		return isLastLogin;
	}
}
