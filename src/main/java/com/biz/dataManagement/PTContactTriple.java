package com.biz.dataManagement;

/**
 * The three fields are public, so callers can bypass these accessors.
 */
@SuppressWarnings("WeakerAccess")
public class PTContactTriple {
    public String primary;
    public String secondary;
    public String tertiary;

	/**
	 * Method that gets the primary value
	 */
    public String getPrimary() {
        return primary;
    }
	
	/**
	 * Method that sets the primary value
	 */
    public void setPrimary(String primary) {
        this.primary = primary;
    }
	
	/**
	 * Method that gets the secondary value
	 */
    public String getSecondary() {
        return secondary;
    }
	
	/**
	 * Method that sets the secondary value
	 */
    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }
	
	/**
	 * Method that gets the tertiary value
	 */
    public String getTertiary() {
        return tertiary;
    }
	/**
	 * Method that sets the tertiary value
	 */
    public void setTertiary(String tertiary) {
        this.tertiary = tertiary;
    }
}
