package com.biz.dataManagement;

/**
 * A key and value pair of strings, both null until set. Equality is by identity, since equals and
 * hashCode are not overridden.
 */
@SuppressWarnings("WeakerAccess")
public class PTKeyValue {

    private String key;
    private String value;

	/**
	 * Method that gets the key
	 */
    public String getKey() { return key; }
	
	/**
	 * Method that sets the key
	 */
    public void setKey(String key) {
        this.key = key;
    }
	
	/**
	 * Method that gets the value
	 */
    public String getValue() {
        return value;
    }
	
	/**
	 * Method that sets the value
	 */
    public void setValue(String value) {
        this.value = value;
    }
}
