package com.biz.dataManagement;

import java.io.Serializable;

/**
 * Serializable install statistics for one date, with Android and iOS counts kept as strings. Month
 * and year can be set but have no getter here.
 */
@SuppressWarnings("WeakerAccess")
public class PTStatsInstall implements Serializable {

    private String dDate;
    private String Android;
    private String iOS;

    private String monthNo;
    private String yearNo;

	/**
	 * Method that returns the date of the information
	 */
    public String getDDate() {
        return dDate;
    }
	/**
	 * Method that sets the date of the information
	 */
    public void setDDate(String dDate) {
        this.dDate = dDate;
    }
	/**
	 * Method that returns the Android value
	 */
    public String getAndroid() {
        return Android;
    }
	/**
	 * Method that sets the Android value
	 */
    public void setAndroid(String android) {
        Android = android;
    }
	/**
	 * Method that returns the iOS value
	 */
    public String getIOS() {
        return iOS;
    }
	/**
	 * Method that sets the iOS value
	 */
    public void setIOS(String iOS) {
        this.iOS = iOS;
    }
	/**
	 * Method that sets the number of the month
	 */
    public void setMonthNo(String monthNo) { this.monthNo = monthNo; }
	/**
	 * Method that sets the number of the year
	 */
    public void setYearNo(String yearNo) { this.yearNo = yearNo; }


}
