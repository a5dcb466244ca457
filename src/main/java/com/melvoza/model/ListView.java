/*
 * Serializable pair of a result list and a record count, which can exceed the list size when the
 * list is one page.
 */
package com.melvoza.model;

import java.io.Serializable;
import java.util.List;

public class ListView<E> implements Serializable {

	private long totalRecord;
	private List<E> data;

	public ListView() {

	}

	/**
	 * A null totalCount throws NullPointerException on unboxing.
	 */
	public ListView(List<E> data, Long totalCount) {
		super();
		this.totalRecord =  totalCount;
		this.data = data;
	}

	/**
	 * A null data throws NullPointerException here.
	 */
	public ListView(List<E> data) {
		super();
		this.data = data;
		this.totalRecord =  data.size();
	}

	

	public List<E> getData() {
		return data;
	}

	public long getTotalRecord() {
		return totalRecord;
	}

	public void setData(List<E> data) {
		this.data = data;
	}

	public void setTotalRecord(long totalRecord) {
		this.totalRecord = totalRecord;
	}

	

}
