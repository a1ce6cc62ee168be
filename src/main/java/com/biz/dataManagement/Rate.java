package com.biz.dataManagement;

import java.io.Serializable;

/**
 * Serializable star rating with an amount. Both values default to "0" rather than null, so a fresh
 * object reads as zero.
 */
public class Rate implements Serializable {
    private String stars = "0";
    private String ammount = "0";

	/**
	 * Method that gets the number of stars 
	 */
    public String getStars() { return stars; }

	/**
	 * Method that sets the number of stars
	 */
    public void setStars(String rate_stars) { this.stars = rate_stars; }
	
	/**
	 * Method that gets the amount
	 */
    public String getAmmount() { return ammount; }
	
	/**
	 * Method that sets the amount
	 */
    public void setAmmount(String rate_ammount) { this.ammount = rate_ammount; }
}
