/*
 * Holds one user's daily report: its text, release time, release date and last-modified time, all
 * as Strings, plus the comments on it. The comment list starts null and is first set through
 * setDailyReportComments, after which reloadDailyReportComments refills that same list object.
 */
package com.melvoza.model;

import java.io.Serializable;
import java.util.List;

public class DailyReport implements Serializable{
	private Integer id;
	private User user;
	private String content;
	private String releaseTime;
	private String releaseDate;
	private String lastModifiedTime;
	private List<DailyReportComment> dailyReportComments;

	public String getContent() {
		return content;
	}

	public List<DailyReportComment> getDailyReportComments() {
		return dailyReportComments;
	}

	public Integer getId() {
		return id;
	}

	public String getLastModifiedTime() {
		return lastModifiedTime;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public User getUser() {
		return user;
	}

    /**
     * Replaces the contents but keeps the list object, so any holder of the list sees the new
     * comments. The held list must be non-null and modifiable, or clear throws. Passing the held
     * list itself leaves it empty, because clear runs before addAll.
     */
    public void reloadDailyReportComments(List<DailyReportComment> dailyReportComments) {
    	this.dailyReportComments.clear();
    	this.dailyReportComments.addAll(dailyReportComments);
    }

    public void setContent(String content) {
		this.content = content;
	}

    public void setDailyReportComments(List<DailyReportComment> dailyReportComments) {
		this.dailyReportComments = dailyReportComments;
	}

    public void setId(Integer id) {
		this.id = id;
	}

    public void setLastModifiedTime(String lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

    public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

    public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

    public void setUser(User user) {
		this.user = user;
	}

}
