/*
 * Serializable holder for a title, a text color, an accent color and an active flag, all with
 * starting values so a new object reads cleanly before any setter runs. getColor, getThemeColor
 * and getMainColor each return the accent color, so setAccentColor changes all three.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class MarketObject implements Serializable{

	private String title = "", textColor = "#555555", accentColor = "#0da5f3";
	private boolean isActive = true;

	public MarketObject(){}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}
	public String getAccentColor() {
		return accentColor;
	}
	public void setAccentColor(String accentColor) {
		this.accentColor = accentColor;
	}
	public boolean isActive() {
		return isActive;
	}
	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}	

	public String getColor() {
		return getAccentColor();
	}

	public String getThemeColor() {
		return getAccentColor();
	}

	public String getMainColor() {
		return getAccentColor();
	}
}
