package com.biz.dataManagement;

import java.io.Serializable;

/**
 * Serializable working hours for one day. Every field, including the active flag, is a string and
 * is null until set.
 */
@SuppressWarnings("WeakerAccess")
public class PTWorkHours implements Serializable {

    private String day_no;
    private String day_start_hour;
    private String day_end_hour;
    /**
     * A string, not a boolean, so callers decide how to read its value.
     */
    private String day_is_active;
    /**
     * Can be set but has no getter in this class.
     */
    private String day_name;

	/**
	 * Method that shows the number of the workday
	 */
    public String getDayNo() {
        return day_no;
    }
	
	/**
	 * Method that sets the number of the workday
	 */
    public void setDayNo(String day_no) { this.day_no = day_no; }
	
	/**
	 * Method that sets the name of the workday
	 */
    public void setDayName(String day_name) { this.day_name = day_name; }

	/**
	 * Method that shows the start hour of the workday
	 */
    public String getDayStartHour() {
        return day_start_hour;
    }
	
	/**
	 * Method that sets the start hour of the workday
	 */
    public void setDayStartHour(String day_start_hour) {
            this.day_start_hour = day_start_hour;
    }
	
	/**
	 * Method that shows the end hour of the workday
	 */
    public String getDayEndHour() {
        return day_end_hour;
    }
	
	/**
	 * Method that sets the end hour of the workday
	 */
    public void setDayEndHour(String day_end_hour) {
            this.day_end_hour = day_end_hour;
    }
	
	/**
	 * Method that shows if the workday is active
	 */
    public String getDayIsActive() {
        return day_is_active;
    }
	
	/**
	 * Method that sets if the workday is active
	 */
    public void setDayIsActive(String day_is_active) {
        this.day_is_active = day_is_active;
    }
}
