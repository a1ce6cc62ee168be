package com.biz.dataManagement;

/**
 * Label and hint default to empty strings and count to 0; the index has a setter but no getter.
 */
@SuppressWarnings("WeakerAccess")
public class PTIndexedLabel {
    private int index;
    private String label = "";
    private String hint = "";
    private int count = 0;

	/**
	 * Method that sets the index of the record
	 */
    public void setIndex(int index) {
        this.index = index;
    }
	
	/**
	 * Method that gets the label of a record
	 */
    public String getLabel() {
        return label;
    }
	
	/**
	 * Method that sets the label of a record
	 */
    public void setLabel(String label) {
        this.label = label;
    }
	
	/**
	 * Method that gets the hint of a record
	 */
    public String getHint() {
        return hint;
    }
	
	/**
	 * Method that sets the hint of a record
	 */
    public void setHint(String hint) {
        this.hint = hint;
    }
	
	/**
	 * Method that gets the count of a record
	 */
    public int getCount() {
        return count;
    }
	
	/**
	 * Method that sets the count of a record
	 */
    public void setCount(int count) {
        this.count = count;
    }
}
