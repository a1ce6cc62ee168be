/*
 * Describes one item in a paged list by its index, the total count, a label and several text
 * fields, plus an integer priority. Strings start null and ints start at zero.
 */
package com.biz.dataManagement;

public class PagedItem {

    private int index;
    private int total;
    private String label;
    private String description;
    private String details;
    private String notes;
    private String code;
    private int priority;

    public PagedItem() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        code = value;
    }

    public int getIndex() {
        return index;
    }

    /**
     * No bounds check: index may exceed total or be negative.
     */
    public void setIndex (int value) {
        index = value;
    }
    public void setTotal(int value) {
        total = value;
    }

    public void setLabel(String value) {
        label = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        description = value;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String value) {
        details = value;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes (String value) {
        notes = value;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int value) {
        priority = value;
    }
}
