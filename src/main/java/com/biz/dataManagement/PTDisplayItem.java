package com.biz.dataManagement;

/**
 * Display item with an order, a name, a code, a description and string start and end dates. All
 * objects start null and numbers start at 0.
 */
@SuppressWarnings("WeakerAccess")
public class PTDisplayItem {
    private int sortOrder;
    private String name;
    private String code;
    private String description;
    /**
     * The enabled flag can be set but has no getter here.
     */
    private boolean enabled;
    /**
     * Dates are kept as plain strings, with no parsing or check that the start comes before the
     * end.
     */
    private String startDate;
    private String endDate;

	/**
	 * Method that gets the start date of the item
	 */
    public String getStartDate() {
        return startDate;
    }
	
	/**
	 * Method that sets the start date of the item
	 */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
	
	/**
	 * Method that gets the end date of the item
	 */
    public String getEndDate() {
        return endDate;
    }
	
	/**
	 * Method that sets the end date of the item
	 */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
	
	/**
	 * Method that sets if the item is enabled
	 */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
	
	/**
	 * Method that gets the sort order of the item
	 */
    public int getSortOrder() {
        return sortOrder;
    }
	
	/**
	 * Method that sets the sort order of the item
	 */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
	
	/**
	 * Method that gets the name of the item
	 */
    public String getName() {
        return name;
    }
	
	/**
	 * Method that sets the name of the item
	 */
    public void setName(String name) {
        this.name = name;
    }
	
	/**
	 * Method that gets the code of the item
	 */
    public String getCode() {
        return code;
    }
	
	/**
	 * Method that sets the code of the item
	 */
    public void setCode(String code) {
        this.code = code;
    }
	
	/**
	 * Method that gets the description of the item
	 */
    public String getDescription() {
        return description;
    }
	
	/**
	 * Method that sets the description of the item
	 */
    public void setDescription(String description) {
        this.description = description;
    }
}
