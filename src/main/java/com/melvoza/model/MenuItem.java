/*
 * Describes one menu entry. The constructor fixes the icon, name and class name, while the badge
 * count and the dot flag stay null until their setters run.
 */
package com.melvoza.model;

import java.io.Serializable;

public class MenuItem implements Serializable {
	
	private Integer icon; //图标
	private String name; //名字
	private String className;
	private Integer badgeCount; //代办数量
	private Boolean dot; // 红点 
	
	
	/**
	 * Because this constructor is declared, the class has no no-argument constructor, so every
	 * instance must be given all three values up front. Any of them may still be null.
	 */
	public MenuItem(Integer icon, String name, String className) {
		super();
		this.icon = icon;
		this.name = name;
		this.className = className;
	}

	public Integer getBadgeCount() {
		return badgeCount;
	}

	public String getClassName() {
		return className;
	}

	public Boolean getDot() {
		return dot;
	}

	public Integer getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public void setBadgeCount(Integer badgeCount) {
		this.badgeCount = badgeCount;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setDot(Boolean dot) {
		this.dot = dot;
	}

	public void setIcon(Integer icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

}
