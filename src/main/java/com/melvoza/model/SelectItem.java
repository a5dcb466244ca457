/*
 * A selectable option whose key is either an Integer id or a String ename, depending on which
 * constructor is used. The other key stays null, and selected starts as false rather than null.
 */
package com.melvoza.model;

import java.io.Serializable;

public class SelectItem implements Serializable {

	/**
	 * new SelectItem(null, name) does not compile, because null fits both this constructor and the
	 * String one; cast the null to pick one.
	 */
	public SelectItem(Integer id, String name) {
		this.id = id;
		this.name = name;
		this.selected = false;
	}
	
	public SelectItem(String ename, String name) {
		this.ename = ename;
		this.name = name;
		this.selected = false;
	}

	private String ename;
	
	private Integer id;

	private String name;

	private Boolean selected;

	public String getEname() {
		return ename;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Boolean getSelected() {
		return selected;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}
	
}
