/*
 * Describes one employee for scheduling: contact fields, an active flag, and lists of work hours
 * and services filled from server JSON. parseWorkHours and parseServices each build a fresh list
 * from a JSON array and then replace the stored list, so a second call discards the earlier
 * result. workHours stays null until parseWorkHours or setWorkHours runs, and services until
 * parseServices runs.
 */
package com.biz.dataManagement;

import app.device.DeviceInfo;
import devTools.AppUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTEmployee implements Serializable {
    private String name = "";
    /**
     * employeeId starts as "0" and the other text fields as "", so their getters return text
     * rather than null on a new object.
     */
    private String employeeId = "0";
    private String employeePic = "";
    private String email = "";
    private String position = "";
    private String phone = "";
    private boolean active;
    private ArrayList<PTWorkHours> workHours;
    private ArrayList<PTService> services;
    /**
     * connectedToService is set only by callers. parseServices sets the matching per-service flag
     * on PTService instead.
     */
    private boolean connectedToService;

    public boolean isConnectedToService() {
        return connectedToService;
    }

    public void setConnectedToService(boolean connectedToService) {
        this.connectedToService = connectedToService;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmployeePic() {
        return employeePic;
    }

    public void setEmployeePic(String employeePic) {
        this.employeePic = employeePic;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public ArrayList<PTWorkHours> getWorkHours() {
        return workHours;
    }

    /**
     * work_hours_array must be non-null. When DeviceInfo.countryId is "1", each start and end hour
     * is parsed as 24-hour "HH:mm" and rewritten as 12-hour English text, so "14:30" becomes
     * "02:30 PM". For any other country the server text is kept as is.
     */
    public void parseWorkHours(JSONArray work_hours_array) {
        ArrayList<PTWorkHours> work_hours_list = new ArrayList<>();
        for (int x = 0; x <= work_hours_array.length() - 1; x++){
            PTWorkHours work_hours_item = new PTWorkHours();
            try {
                JSONObject work_hour_obj = (JSONObject) work_hours_array.get(x);
                String day_start_hour = AppUtils.nullToEmpty(work_hour_obj.getString("day_start_hour"));
                String day_end_hour = AppUtils.nullToEmpty(work_hour_obj.getString("day_end_hour"));
                if(DeviceInfo.countryId.equals("1")){
                    SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                    // Output is fixed to English, which keeps the AM/PM marker in English on every
                    // device. The input format uses the default locale.
                    SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm");

                        day_start_hour = outputFormat.format(inputFormat.parse(day_start_hour));
                        day_end_hour = outputFormat.format(inputFormat.parse(day_end_hour));
                }
                work_hours_item.setDayStartHour(day_start_hour);
                work_hours_item.setDayEndHour(day_end_hour);
                work_hours_item.setDayName(AppUtils.nullToEmpty(work_hour_obj.getString("day_name")));
                work_hours_item.setDayNo(AppUtils.nullToEmpty(work_hour_obj.getString("day_no")));
                work_hours_item.setDayIsActive(AppUtils.nullToEmpty(work_hour_obj.getString("day_is_active")));
                work_hours_list.add(work_hours_item);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        this.workHours = work_hours_list;
    }

    public void setWorkHours(ArrayList<PTWorkHours> workHours) {
        this.workHours = workHours;
    }

    public ArrayList<PTService> getServices() {
        return services;
    }

    /**
     * services_array must be non-null. bmt_mobile_active and active become booleans by comparison
     * with "1", so any other value, "true" included, gives false. bmt_id, bmt_size and
     * bmt_capacity are read with getInt, so they must be numbers or numeric strings.
     */
    public void parseServices(JSONArray services_array) {
        ArrayList<PTService> services_list = new ArrayList<>();
        for (int x = 0; x <= services_array.length() - 1; x++){
            PTService service_item = new PTService();
            try {
                JSONObject service_obj = (JSONObject) services_array.get(x);
                service_item.setBmtId(service_obj.getInt("bmt_id"));
                service_item.setBmtName(AppUtils.nullToEmpty(service_obj.getString("bmt_name")));
                service_item.setBmtDesc(AppUtils.nullToEmpty(service_obj.getString("bmt_desc")));
                service_item.setBmtSize(service_obj.getInt("bmt_size"));
                service_item.setBmtDuration(AppUtils.nullToEmpty(service_obj.getString("bmt_duration")));
                service_item.setBmtMobileActive(service_obj.getString("bmt_mobile_active").equals("1"));
                service_item.setBmtCapacity(service_obj.getInt("bmt_capacity"));
                service_item.setBmtColor(AppUtils.nullToEmpty(service_obj.getString("bmt_color")));
                service_item.setConnectedToEmployee(AppUtils.nullToEmpty(service_obj.getString("active")).equals("1"));
                services_list.add(service_item);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        this.services = services_list;
    }
}
