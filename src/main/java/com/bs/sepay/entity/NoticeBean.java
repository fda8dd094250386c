/*
 * Immutable holder for one notice. Only title and id can be read back, while time and total are
 * stored without getters.
 */
package com.bs.sepay.entity;

/**校园公告（提醒）*/
public class NoticeBean {
	private String title;//提醒标题
	private String time;//提醒时间
	private String noticeid;//提醒id
	private int total;//总条目数

	public NoticeBean(String title, String time, String noticeid, int total) {
		this.title = title;
		this.time = time;
		this.noticeid = noticeid;
		this.total = total;
	}

	public String getTitle() {
		return title;
	}

	public String getNoticeid() {
		return noticeid;
	}
}
