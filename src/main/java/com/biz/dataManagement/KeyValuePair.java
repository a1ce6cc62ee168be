/*
 * Holds one string key and one string value as a mutable pair; both start null and setters store
 * arguments unchanged.
 */
package com.biz.dataManagement;

public class KeyValuePair {

    private String key;
    private String value;
    public KeyValuePair() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        key = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
