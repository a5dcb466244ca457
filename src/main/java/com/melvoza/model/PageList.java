/*
 * Pairs one page of results with a total record count. Both start as null, and nothing ties
 * totalRecord to data.size().
 */
package com.melvoza.model;

import java.io.Serializable;
import java.util.List;

public class PageList<T> implements Serializable {
	
	private List<T> data;
	
	private Long totalRecord;

	public List<T> getData() {
		return data;
	}

	public Long getTotalRecord() {
		return totalRecord;
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	public void setTotalRecord(Long totalRecord) {
		this.totalRecord = totalRecord;
	}

	
}
