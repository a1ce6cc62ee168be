package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import devTools.AppUtils;

/**
 * Serializable holder for one service and, after loadEmployees, the employees linked to it.
 * Defaults hold until a setter runs: id 0, empty name and description, duration "0:0:0", color
 * "#1875d2".
 */
public class PTService implements Serializable {
    private int bmt_id = 0;
    private String bmt_name = "";
    private String bmt_desc = "";
    private int bmt_size = 0;
    private String bmt_duration = "0:0:0";
    private String bmt_color = "#1875d2";
    private int bmt_capacity = 0;
    private boolean bmt_active;
    private boolean bmt_mobile_active;
    private boolean connected_to_employee;

    //employees
    private ArrayList<PTEmployee> employee;

	/**
	 * Method that gets the employees list
	 */
    public ArrayList<PTEmployee> getEmployee() {
        // Returns null until loadEmployees has run, and after that the same list object, not a
        // copy.
        return employee;
    }
	/**
	 * Method that loads the list of employees
	 */
    public void loadEmployees(JSONArray employeesArray) {
        // A new list is built and assigned only at the end, so the previous list stays in place
        // until the whole array has been read.
        ArrayList<PTEmployee> employees = new ArrayList<>();

        for(int i=0; i<employeesArray.length(); i++) {
            PTEmployee employee = new PTEmployee();
            try {
                // Each element must be a JSONObject; any other element type throws
                // ClassCastException, which this catch does not handle.
                JSONObject obj = (JSONObject) employeesArray.get(i);
                // getString throws JSONException when a key is absent, so a missing field drops
                // only that employee and the loop goes on with the next.
                employee.setEmployeeId(obj.getString("be_id"));
                employee.setName(AppUtils.nullToEmpty(obj.getString("be_name")));
                employee.setEmployeePic(AppUtils.nullToEmpty(obj.getString("be_pic")));
                employee.setEmail(AppUtils.nullToEmpty(obj.getString("be_mail")));
                employee.setPosition(AppUtils.nullToEmpty(obj.getString("be_job")));
                // Only the exact string "1" counts as active; "true", "01" or a number that is not
                // 1 all read as inactive.
                employee.setActive((obj.getString("be_active").equals("1")));
                employee.setPhone(AppUtils.nullToEmpty(obj.getString("be_phone")));
                // As with be_active, only "1" marks the employee as connected to this service.
                employee.setConnectedToService(AppUtils.nullToEmpty(obj.getString("connected_to_service")).equals("1"));

                employees.add(employee);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // An empty array leaves an empty list, not null.
        this.employee = employees;
    }

    public boolean getBmtActive() {
        return bmt_active;
    }

	/**
	 * Method that sets whether the service is active
	 */
    public void setBmtActive(boolean bmt_active) {
        this.bmt_active = bmt_active;
    }

	/**
	 * Method that shows if this service is connected to an employee
	 */
    public boolean getConnectedToEmployee() {
        return connected_to_employee;
    }
	
	/**
	 * Method that sets if this service is connected to an employee
	 */
    public void setConnectedToEmployee(boolean connected) {
        this.connected_to_employee = connected;
    }
	
	/**
	 * Method that gets if this service is active for the mobile app
	 */
    public boolean getBmtMobileActive() {
        return bmt_mobile_active;
    }
	
	/**
	 * Method that sets if this service is active for the mobile app
	 */
    public void setBmtMobileActive(boolean bmt_active) {
        this.bmt_mobile_active = bmt_active;
    }
	
	/**
	 * Method that gets the id of bmt 
	 */
    public int getBmtId() {
        return bmt_id;
    }
	
	/**
	 * Method that sets the id of bmt 
	 */
    public void setBmtId(int bmt_id) {
        this.bmt_id = bmt_id;
    }
	
	/**
	 * Method that gets the name of the bmt
	 */
    public String getBmtName() {
        return bmt_name;
    }
	
	/**
	 * Method that sets the name of the bmt
	 */
    public void setBmtName(String bmt_name) {
        this.bmt_name = bmt_name;
    }
	
	/**
	 * Method that gets the description of the bmt
	 */
    public String getBmtDesc() {
        return bmt_desc;
    }
	
	/**
	 * Method that sets the description of the bmt
	 */
    public void setBmtDesc(String bmt_desc) {
        this.bmt_desc = bmt_desc;
    }
	
	/**
	 * Method that sets the size of the bmt
	 */
    public void setBmtSize(int bmt_size) {
        this.bmt_size = bmt_size;
    }
	
	/**
	 * Method that gets the time duration of the bmt
	 */
    public String getBmtDuration() {
        return bmt_duration;
    }
	
	/**
	 * Method that sets the time duration of the bmt
	 */
    public void setBmtDuration(String bmt_duration) {
        this.bmt_duration = bmt_duration;
    }

	/**
	 * Method that gets the color of the bmt
	 */
    public String getBmtColor() {
        return bmt_color;
    }
	
	/**
	 * Method that sets the color of the bmt
	 */
    public void setBmtColor(String bmt_color) {
        this.bmt_color = bmt_color;
    }
	
	/**
	 * Method that sets the capacity of the bmt
	 */
    public void setBmtCapacity(int bmt_capacity) {
        this.bmt_capacity = bmt_capacity;
    }

    public int getId() {
        return getBmtId();
    }

    public boolean isActive() {
        return getBmtActive();
    }

    public void setActive(boolean active) {
        setBmtActive(active);
    }
}
