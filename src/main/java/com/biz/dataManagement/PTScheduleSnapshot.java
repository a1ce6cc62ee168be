package com.biz.dataManagement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Schedule data with six lists, each filled by its own load method. Each getter returns null until
 * its load method has run.
 */
@SuppressWarnings("WeakerAccess")
public class PTScheduleSnapshot {
    private int groupId;
    private String title;
    private String subtitle;
    private int rank;
    private int weight;

    private ArrayList<PTEngagement> engagements;
    private ArrayList<PTEmployee> employees;
    private ArrayList<PTService> services;
    private ArrayList<PTService> archivedServices;
    private ArrayList<PTComboElement> functionItems;
    private ArrayList<PTComboElement> moduleItems;

	/**
	 * Method that gets the function items
	 */
    public ArrayList<PTComboElement> getFunctionItems() {
        return functionItems;
    }
	
	/**
	 * Method that loads the function items from a json array
	 */
    public void loadFunctionItems(JSONArray jsonArray) {
        // Every loader builds a new list and replaces the field only at the end, so an empty input
        // array yields an empty list, not null.
        ArrayList<PTComboElement> functions = new ArrayList<>();
        for(int i=0; i<jsonArray.length(); i++) {
            PTComboElement functionItem = new PTComboElement();
            try {
                // Elements are cast directly, so the array must hold JSONObjects for a row to be
                // kept.
                JSONObject item = (JSONObject) jsonArray.get(i);
                functionItem.setId(item.getString("bfu_func_id"));
                functionItem.setValue(item.getString("bfu_label"));
                functions.add(functionItem);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        this.functionItems = functions;
    }

	/**
	 * Method that gets the module items
	 */
    public ArrayList<PTComboElement> getModuleItems() {
        return moduleItems;
    }
	
	/**
	 * Method that loads the module items from a json array
	 */
    public void loadModuleItems(JSONArray jsonArray) {
        ArrayList<PTComboElement> moduleList = new ArrayList<>();
        for(int i=0; i<jsonArray.length(); i++) {
            PTComboElement moduleItem = new PTComboElement();
            try {
                JSONObject item = (JSONObject) jsonArray.get(i);
                moduleItem.setId(item.getString("mod_id"));
                moduleItem.setValue(item.getString("mod_name"));
                moduleList.add(moduleItem);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        this.moduleItems = moduleList;
    }

	/**
	 * Method that gets the id of the group of a schedule
	 */
    public int getGroupId() {
        return groupId;
    }
	
	/**
	 * Method that sets the id of the group of a schedule
	 */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
	
	/**
	 * Method that gets the title of schedule
	 */
    public String getTitle() {
        return title;
    }
	
	/**
	 * Method that sets the title of schedule
	 */
    public void setTitle(String title) {
        this.title = title;
    }
	
	/**
	 * Method that gets the subtitle of a schedule
	 */
    public String getSubtitle() {
        return subtitle;
    }
	
	/**
	 * Method that sets the subtitle of a schedule
	 */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
	
	/**
	 * Method that gets the rank of a schedule
	 */
    public int getRank() {
        return rank;
    }
	
	/**
	 * Method that sets the rank of a schedule
	 */
    public void setRank(int rank) {
        this.rank = rank;
    }
	
	/**
	 * Method that gets the weight of a schedule
	 */
    public int getWeight() {
        return weight;
    }
	
	/**
	 * Method that sets the weight of a schedule
	 */
    public void setWeight(int weight) {
        this.weight = weight;
    }

	/**
	 * Method that gets the engagements of a schedule
	 */
    public ArrayList<PTEngagement> getEngagements() {
        return engagements;
    }

	/**
	 * Method that loads the json elements of the engagements of a schedule
	 */
    public void loadEngagements(JSONArray jsonArray) {
        ArrayList<PTEngagement> engagementList = new ArrayList<>();
        for(int i=0; i<jsonArray.length(); i++) {
            PTEngagement engagement = new PTEngagement();
            // Any field that fails to parse skips the whole engagement, including params already
            // added to it.
            try {
                JSONObject item = (JSONObject) jsonArray.get(i);
                engagement.setEngagementId(item.getString("eng_id"));
                engagement.setBubbleSize(item.getString("eng_bubble_size"));
                engagement.setEntityType(item.getString("eng_entity"));
                engagement.setEntityId(item.getString("eng_entity_id"));
                engagement.setType(item.getString("eng_type"));
                engagement.setTitle(item.getString("title"));
                engagement.setText(item.getString("text"));
                engagement.setRegularText(item.getString("regular_text"));
                engagement.setRegularTitle(item.getString("regular_title"));
                // Only the exact string "1" sets the flag; any other value reads as false.
                engagement.setHasCalendar(item.getString("has_calendar").equals("1"));
                // Same "1"-only rule as has_calendar.
                engagement.setHasCoupons(item.getString("has_coupons").equals("1"));

                // has() is checked first so that a missing key skips params instead of throwing;
                // the null check after it never fails, because getJSONArray throws rather than
                // return null.
                if(item.has("eng_params")) {
                    // If eng_params is present but is not an array, getJSONArray throws and the
                    // whole engagement is dropped.
                    if(item.getJSONArray("eng_params") != null) {
                        JSONArray tmpArray = item.getJSONArray("eng_params");
                        for(int j=0; j<tmpArray.length(); j++) {
                            // A param element that is not an object throws ClassCastException and
                            // drops the whole engagement.
                            JSONObject obj = (JSONObject)tmpArray.get(j);
                            engagement.addParam(obj);
                        }
                    }
                }

                // Any coupon key missing inside eng_selected_coupon throws and drops the
                // engagement, not just the coupon.
                if(item.has("eng_selected_coupon")) {
                    JSONObject couponJson = item.getJSONObject("eng_selected_coupon");

                    PTCouponObject coupon = new PTCouponObject();
                    coupon.setRecordId(couponJson.getString("md_row_id"));
                    coupon.setIconImageName(couponJson.getString("md_icon"));
                    coupon.setHeader(couponJson.getString("md_head"));
                    // The key is spelled "cuponType" here, unlike the md_ prefix on the other
                    // keys.
                    coupon.setType(couponJson.getString("cuponType"));

                    engagement.setCoupon(coupon);
                }

                engagementList.add(engagement);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        this.engagements = engagementList;
    }

	/**
	 * Method that gets the employees of a schedule
	 */
    public ArrayList<PTEmployee> getEmployees() { return employees; }
	
	/**
	 * Method that loads a json array of a schedule employees
	 */
    public void loadEmployees(JSONArray jsonArray) {
        ArrayList<PTEmployee> employeeArrayList = new ArrayList<>();
        // Reads only id, name and picture, without the nullToEmpty wrapping and the extra fields
        // that PTService.loadEmployees uses.
        for(int i=0; i<jsonArray.length(); i++) {
            PTEmployee employee = new PTEmployee();
            try {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                employee.setEmployeeId(obj.getString("be_id"));
                employee.setName(obj.getString("be_name"));
                employee.setEmployeePic(obj.getString("be_pic"));

                employeeArrayList.add(employee);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        this.employees = employeeArrayList;
    }

	/**
	 * Method that gets the services of a schedule
	 */
    public ArrayList<PTService> getServices() {
        return services;
    }
	
	/**
	 * Method that loads a json array of services of a schedule
	 */
    public void loadServices(JSONArray jsonArray) {
        ArrayList<PTService> serviceArrayList = new ArrayList<>();
        for(int i=0; i<jsonArray.length(); i++) {
            PTService service = new PTService();
            try {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                // getInt also accepts a numeric string, but it throws on text that is not a
                // number, and that service is skipped.
                service.setBmtId(obj.getInt("bmt_id"));
                service.setBmtName(obj.getString("bmt_name"));
                serviceArrayList.add(service);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        this.services = serviceArrayList;
    }

	/**
	 * Method that gets the archived services of a schedule
	 */
    public ArrayList<PTService> getArchivedServices() {
        return archivedServices;
    }

	/**
	 * Method that loads a json array of archived services of a schedule
	 */
    public void loadArchivedServices(JSONArray jsonArray) {
        // Parses the same bmt_id and bmt_name fields as loadServices but stores the result in a
        // separate list.
        ArrayList<PTService> serviceArrayList = new ArrayList<>();
        for(int i=0; i<jsonArray.length(); i++) {
            PTService service = new PTService();
            try {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                service.setBmtId(obj.getInt("bmt_id"));
                service.setBmtName(obj.getString("bmt_name"));
                serviceArrayList.add(service);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        this.archivedServices = serviceArrayList;
    }



}
