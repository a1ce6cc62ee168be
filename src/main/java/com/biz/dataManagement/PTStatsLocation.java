package com.biz.dataManagement;

import java.io.Serializable;

/**
 * Serializable pairing of a city name with a volume string; both are null until set.
 */
public class PTStatsLocation implements Serializable {
    private String city_name;
    private String vol;

	/**
	 * Method that returns the name of the city
	 */
    public String getCityName() {
        return city_name;
    }
	/**
	 * Method that sets the name of the city
	 */
    public void setCityName(String city_name) {
        this.city_name = city_name;
    }

    /**
     * Kept as a string; callers parse it if they need a number.
     */
    public String getVol() {
        return vol;
    }

    public void setVol(String vol) {

        this.vol = vol;
    }
}
