/*
 * Represents one scheduled occurrence of a class as a mutable bean. It holds record and class ids,
 * an employee, a service and its price, a date, start and end times and timestamps, places left
 * and taken, a payment source, a duration, and the list of booked customers (PTCustomer). Members
 * are plain accessors, plus alias methods that forward to the main setters and getter, so two
 * names reach the same field.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

public class PTCalendarClassDate implements Serializable {

    /**
     * The string fields start null, except deviceMeetingId and the two payment fields, which start
     * empty. The price starts at 0.
     */
    private String recordID;
    private String employee_id;
    private String employee_pic;
    private String employee_name;
    private String service_id;
    private float service_price = 0;
    private String class_id;
    private String class_name;
    private String date;
    private String startTime;
    private String endTime;
    /**
     * placesLeft and taken_slots are separate fields, and neither setter updates the other.
     * Booking one slot means the caller must change both, for example taken 3 to 4 and left 7 to
     * 6.
     */
    private int placesLeft;
    private int taken_slots = 0;
    private String startTimeStamp;
    private String endTimeStamp;
    /**
     * deviceMeetingId has only a getter and an empty initializer, so getDeviceMeetingId returns
     * "".
     */
    private String deviceMeetingId = "";
    private String paymentSource = "";
    private String paymentSourceId = "";
    private String duration, durationUnits;

    /**
     * Starts as an empty list. getCustomers returns it live, and setCustomers replaces the
     * reference with the caller's own list.
     */
    private ArrayList<PTCustomer> customers = new ArrayList<>();

    public String getDeviceMeetingId() {
        return deviceMeetingId;
    }

    public String getPaymentSource() {
        return paymentSource;
    }

    public void setPaymentSource(String paymentSource) {
        this.paymentSource = paymentSource;
    }

    public String getPaymentSourceId() {
        return paymentSourceId;
    }

    public void setPaymentSourceId(String paymentSourceId) {
        this.paymentSourceId = paymentSourceId;
    }

    public ArrayList<PTCustomer> getCustomers() {
        return customers;
    }

    public void setCustomers(ArrayList<PTCustomer> customers) {
        this.customers = customers;
    }

    public int getTakenSlots() {
        return taken_slots;
    }

    public void setTakenSlots(int taken_slots) {
        this.taken_slots = taken_slots;
    }

    public String getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(String startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public String getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(String endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public String getClassId() {
        return class_id;
    }

    public void setClassId(String class_id) {
        this.class_id = class_id;
    }

    public String getClassName() {
        return class_name;
    }

    public void setClassName(String class_name) {
        this.class_name = class_name;
    }

    public int getPlacesLeft() {
        return placesLeft;
    }

    public void setPlacesLeft(int placesLeft) {
        this.placesLeft = placesLeft;
    }

    public String getRecordID() {
        return recordID;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public String getEmployeeName() {
        return employee_name;
    }

    public void setEmployeeName(String employee_name) {
        this.employee_name = employee_name;
    }

    public String getEmployeePic() {
        return employee_pic;
    }

    public void setEmployeePic(String employee_pic) {
        this.employee_pic = employee_pic;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEmployeeId() {
        return employee_id;
    }

    public void setEmployeeId(String employee_id) {
        this.employee_id = employee_id;
    }

    public String getServiceId() {
        return service_id;
    }

    public void setServiceId(String service_id) {
        this.service_id = service_id;
    }

    public float getServicePrice() {
        return service_price;
    }

    public void setServicePrice(float service_price) {
        this.service_price = service_price;
    }

    /**
     * Returns the service id under another name, so getTypeId and getServiceId always agree.
     */
    public String getTypeId() {
        return getServiceId();
    }

    /**
     * Alias spelled with a lower-case "stamp". Both it and setStartTimeStamp write startTimeStamp,
     * so the later call wins.
     */
    public void setStartTimestamp(String timestamp) {
        setStartTimeStamp(timestamp);
    }

    /**
     * Alias of setEndTimeStamp; both write endTimeStamp.
     */
    public void setEndTimestamp(String timestamp) {
        setEndTimeStamp(timestamp);
    }

    /**
     * Writes the date field, the same one setDate writes, so getDate returns whichever value was
     * set last.
     */
    public void setStartDate(String date) {
        setDate(date);
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDurationUnits(String durationUnits) {
        this.durationUnits = durationUnits;
    }
}
