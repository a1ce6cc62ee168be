package com.biz.dataManagement;

import java.io.Serializable;

/**
 * Serializable row of one statistics point: a label on the x axis and the values for Android and
 * iOS, all kept as strings.
 */
@SuppressWarnings("WeakerAccess")
public class PTStatsEntry implements Serializable {
    /**
     * All three fields start as null until their setters run.
     */
    private String xAxis;
    private String Android;
    private String iOS;

	/**
	 * Method that returns the xAxis value
	 */
    public String getXAxis() {
        return xAxis;
    }
	/**
	 * Method that sets the xAxis value
	 */
    public void setXAxis(String xAxis) {
        this.xAxis = xAxis;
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

}
