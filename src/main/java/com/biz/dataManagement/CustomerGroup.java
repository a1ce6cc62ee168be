/*
 * Serializable customer group with id, name, description and connected and active flags, plus its
 * customers. parseCustomers builds the customer list from a JSON array, one PTCustomer for each
 * element it can read, and replaces any earlier list.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import devTools.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerGroup implements Serializable{

    /**
     * Stays null until parseCustomers runs, so getCustomers returns null before that.
     */
    private ArrayList<PTCustomer> customers;
    private String id = "";
    private String name = "";
    private String description = "";
    private boolean connected = false;
    private boolean active = false;

    public ArrayList<PTCustomer> getCustomers() {
        return customers;
    }

    public void parseCustomers(JSONArray arr){
        ArrayList<PTCustomer> customers = new ArrayList<> ();

        for (int i = 0; i < arr.length(); i++) {
            PTCustomer cust = new PTCustomer();
            try {
                JSONObject obj = (JSONObject) arr.get(i);

                // Number and email are stored as read, while the other text fields go through
                // AppUtils.nullToEmpty.
                cust.setCustNumber(obj.getString("cust_number"));
                cust.setCustId(AppUtils.nullToEmpty(obj.getString("cust_id")));
                cust.setCustFirstName(AppUtils.nullToEmpty(obj.getString("cust_first_name")));
                cust.setCustEmail(obj.getString("cust_email"));
                cust.setCustPic(AppUtils.nullToEmpty(obj.getString("cust_pic")));

                // Only the value 1 marks the customer as connected; 0 or 2 both give false.
                int connected = obj.getInt("connected_to_group");

                cust.setGroupConnected(connected == 1);

                customers.add(cust);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        this.customers = customers;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
