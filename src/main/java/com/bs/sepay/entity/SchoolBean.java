/*
 * A school whose name and code are fixed at construction and whose sort letter is set later,
 * staying null until setSortLetters runs. Serializable, so instances can be put into an Intent
 * extra or a Bundle.
 */
package com.bs.sepay.entity;

import java.io.Serializable;

/**学校*/
public class SchoolBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String schoolname;//学校名称
	private String schoolcode;//学校编号
	private String sortLetters;//名称拼音首字母

	public SchoolBean(String schoolname, String schoolcode) {
		this.schoolname = schoolname;
		this.schoolcode = schoolcode;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public String getSchoolcode() {
		return schoolcode;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
