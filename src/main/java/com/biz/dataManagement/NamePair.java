/*
 * Pairs two strings, first and second, both null until set; the fields are public, so callers may
 * skip the setters and write them directly.
 */
package com.biz.dataManagement;

public class NamePair {

    public NamePair() {
    }

    public String first;
    public String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String value) {
        second = value;
    }
}
