/*
 * Serializable menu entry: a numeric id, a display name, a view name, and selected and enabled
 * flags that start false.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class PTAppMenuObject implements Serializable, Cloneable{
	private String name, viewName;
	private int id;
	private boolean selected, enabled;

	public PTAppMenuObject(){}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public String getViewName() {
		return viewName;
	}
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public String getMenuType() {
		// Another name for the view name, not a separate field.
		return getViewName();
	}
}
