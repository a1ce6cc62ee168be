/*
 * Describes one bookable class as a mutable bean. It holds a name, description, capacity, linked
 * service and price, duration, a leading employee, and three lists: its scheduled dates
 * (PTCalendarClassDate), its employees and its services. Members are plain accessors, and getPrice
 * is a second name for getServicePrice. The list getters return the live lists and the list
 * setters swap in the caller's list, so anyone holding a reference sees later changes.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

public class PTCalendarClass implements Serializable{

    /**
     * The record id starts as the string "0" rather than empty, while the other text fields start
     * empty.
     */
    private String recordID = "0";
    private String class_name = "";
    private String class_description = "";
    /**
     * Capacity defaults to 10 positions, and based_on_service defaults to true.
     */
    private int class_total_positions = 10;
    private boolean based_on_service = true;
    private String service_id = "";
    private float service_price = 0;
    /**
     * The duration defaults to "0:0:0", three colon-separated zeros, with duration_units empty.
     * The class parses neither value.
     */
    private String class_duration = "0:0:0";
    private String duration_units = "";
    private String employee_id = "";
    private String employee_name = "";
    private String employee_email = "";
    private String employee_pic = "";
    /**
     * All three lists start empty and non-null. A setter called with null makes the matching
     * getter return null.
     */
    private ArrayList<PTCalendarClassDate> dates = new ArrayList<>();
    private ArrayList<PTEmployee> employees = new ArrayList<>();
    private ArrayList<PTService> services = new ArrayList<>();
    private boolean visible;

    public ArrayList<PTService> getServices() {
        return services;
    }

    public void setServices(ArrayList<PTService> services) {
        this.services = services;
    }

    public ArrayList<PTEmployee> getEmployees() {
        return employees;
    }

    public void setEmployees(ArrayList<PTEmployee> employees) {
        this.employees = employees;
    }

    public ArrayList<PTCalendarClassDate> getDates() {
        return dates;
    }

    /**
     * Stores the caller's list itself, so later edits to that list change this class's dates.
     */
    public void setDates(ArrayList<PTCalendarClassDate> dates) {
        this.dates = dates;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getRecordID() {
        return recordID;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public String getClassName() {
        return class_name;
    }

    public void setClassName(String class_name) {
        this.class_name = class_name;
    }

    public String getClassDescription() {
        return class_description;
    }

    public void setClassDescription(String class_description) {
        this.class_description = class_description;
    }

    public int getClassTotalPositions() {
        return class_total_positions;
    }

    public void setClassTotalPositions(int class_total_positions) {
        this.class_total_positions = class_total_positions;
    }

    public boolean isBasedOnService() {
        return based_on_service;
    }

    public void setBasedOnService(boolean based_on_service) {
        this.based_on_service = based_on_service;
    }

    public String getServiceId() {
        return service_id;
    }

    public void setServiceId(String service_id) {
        this.service_id = service_id;
    }

    public String getClassDuration() {
        return class_duration;
    }

    public void setClassDuration(String class_duration) {
        this.class_duration = class_duration;
    }

    public String getDurationUnits() {
        return duration_units;
    }

    public void setDurationUnits(String duration_units) {
        this.duration_units = duration_units;
    }

    public String getEmployeeId() {
        return employee_id;
    }

    public void setEmployeeId(String employee_id) {
        this.employee_id = employee_id;
    }

    public String getEmployeeName() {
        return employee_name;
    }

    public void setEmployeeName(String employee_name) {
        this.employee_name = employee_name;
    }

    public void setEmployeeEmail(String employee_email) {
        this.employee_email = employee_email;
    }

    public String getEmployeePic() {
        return employee_pic;
    }

    public void setEmployeePic(String employee_pic) {
        this.employee_pic = employee_pic;
    }

    public float getServicePrice() {
        return service_price;
    }

    public void setServicePrice(float service_price) {
        this.service_price = service_price;
    }

    /**
     * Returns the same float as getServicePrice, which is 0 until it is set.
     */
    public float getPrice() {
        return getServicePrice();
    }
}
