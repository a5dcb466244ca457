/*
 * Pairs a user with two counts, total_normal and total_blank. Both are boxed Integers that stay
 * null until set, and nothing here derives one from the other or bounds them.
 */
package com.melvoza.model;

import java.io.Serializable;

public class DailyReportReport implements Serializable{
	private Integer total_normal;
	private Integer total_blank;
	private User user;

	public Integer getTotal_blank() {
		return total_blank;
	}

	public Integer getTotal_normal() {
		return total_normal;
	}

	public User getUser() {
		return user;
	}

	public void setTotal_blank(Integer total_blank) {
		this.total_blank = total_blank;
	}

	public void setTotal_normal(Integer total_normal) {
		this.total_normal = total_normal;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
}
