package com.admin.elements;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.biz.dataManagement.AppInfo;
import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTAppMenuObject;
import com.biz.dataManagement.PTBill;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTCalendarClass;
import com.biz.dataManagement.PTComboElement;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTEngagement;
import com.biz.dataManagement.PTField;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTPlan;
import com.biz.dataManagement.PTProductObject;
import com.biz.dataManagement.PTScheduleSnapshot;
import com.biz.dataManagement.PTService;
import com.biz.dataManagement.PTStatsEntry;
import com.biz.dataManagement.PTStatsInstall;
import com.biz.dataManagement.PTStatsLocation;
import com.biz.dataManagement.PTStatsTopPages;
import com.biz.dataManagement.PTWorkHours;
import com.global.PaptapApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lormeDex.BaseAdminActivity;
import com.lormeDex.MyApp;
import com.paptap.pt318311.R;
import com.theartofdev.edmodo.cropper.CropImage;

import app.device.DeviceInfo;
import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;
import devTools.apiClass;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The builder's form engine and data helpers. prepareFields and loadFields turn an app, a list item
 * or a server form into {@link #fields}; bindField fills the field's layout (named by
 * PTField.getUiElement) and tags its input view with the field's server name; validateFields and
 * collectFormData read the inputs back and build the request. An instance loads and saves the
 * app's structure data for one screen and hands the answers to its DataChangeListener.
 */
public class BizDataHelper implements devTools.ResultListener {

    public static ArrayList<PTField> fields = new ArrayList<>();
    public static ArrayList<View> fieldViews = new ArrayList<>();
    public static View formRootView;
    public static LinearLayout formLayout, elementsWrapper;
    public static int formWidth, contentWidth;
    public static Bundle savedState;

    // The object and action the current fields were prepared from
    private static Object formData;
    private static String formAction = "";

    static final int STRUCTURES_REQUEST = 307, HOME_LAYOUT_REQUEST = 308, PAGES_ORDER_REQUEST = 309;

    /**
     * Receives the answers of the requests an instance makes (request code and answer text).
     */
    public interface DataChangeListener {
        void onResult(int requestCode, Object data);
    }

    private Activity activity;
    private PTAppData appData;
    private DataChangeListener listener;

    public BizDataHelper(Activity activity, PTAppData appData, DataChangeListener listener) {
        this.activity = activity;
        this.appData = appData;
        this.listener = listener;
    }

    //region Structure requests

    /**
     * The main-page structures the app can use; the answer (a JSON array) arrives as request 307.
     */
    public void requestStructures() {
        request(STRUCTURES_REQUEST, "getStructures", null);
    }

    /**
     * The app's home layout data (texts, buttons, employees, services); the answer arrives as 308.
     */
    public void loadData() {
        request(HOME_LAYOUT_REQUEST, "getHomeLayout", null);
    }

    /**
     * Saves the order of the app's pages; the answer arrives as 309.
     */
    public void savePagesOrder(ArrayList<PTBizModData> pages) {
        JSONArray order = new JSONArray();
        try {
            for (int i = 0; i < pages.size(); i++) {
                JSONObject page = new JSONObject();
                page.put("mod_id", pages.get(i).getBizModId());
                page.put("mod_index", i);
                order.put(page);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        JSONObject params = new JSONObject();
        try {
            params.put("data", Uri.encode(order.toString()));
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        request(PAGES_ORDER_REQUEST, "savePagesOrder", DeviceInfo.toQueryString(params, true));
    }

    private void request(int code, String action, String postData) {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            ((MyApp) activity).showProgress("");
            String url = String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                    AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), action, appData.getAppId());
            if (postData == null) {
                new apiClass(code, this, PaptapApplication.getAppContext()).execute(url, null);
            } else {
                new apiClass(code, this, PaptapApplication.getAppContext()).execute(url, appData.getAppId(), postData);
            }
        } else {
            AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    @Override
    public void onResult(int requestCode, String result) {
        if (listener != null) {
            listener.onResult(requestCode, result);
        }
    }

    public ArrayList<PTAppMenuObject> parseStructures(JSONArray data) {
        ArrayList<PTAppMenuObject> structures = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject row = data.getJSONObject(i);
                PTAppMenuObject structure = new PTAppMenuObject();
                structure.setId(row.getInt("struct_id"));
                structure.setName(row.getString("struct_name"));
                structure.setViewName(row.optString("struct_view", ""));
                structure.setSelected(row.optString("selected", "0").equals("1"));
                structure.setEnabled(row.optString("enabled", "1").equals("1"));
                structures.add(structure);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return structures;
    }

    public PTScheduleSnapshot parseSchedule(JSONObject data) {
        PTScheduleSnapshot schedule = new PTScheduleSnapshot();
        schedule.setTitle(data.optString("title", ""));
        schedule.setSubtitle(data.optString("subtitle", ""));
        schedule.setRank(data.optInt("rank", 0));
        schedule.setWeight(data.optInt("weight", 0));
        schedule.loadEngagements(arrayOf(data, "engagements"));
        schedule.loadEmployees(arrayOf(data, "employees"));
        schedule.loadServices(arrayOf(data, "services"));
        schedule.loadArchivedServices(arrayOf(data, "archived_services"));
        schedule.loadFunctionItems(arrayOf(data, "functions"));
        schedule.loadModuleItems(arrayOf(data, "modules"));
        return schedule;
    }

    private static JSONArray arrayOf(JSONObject data, String key) {
        JSONArray array = data.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    /**
     * The engagement of the given bubble size ("XL", "L", "M", "S", "XS"), or null.
     */
    public PTEngagement getEngagementByType(ArrayList<PTEngagement> engagements, String size) {
        if (engagements != null) {
            for (PTEngagement engagement : engagements) {
                if (size.equals(engagement.getBubbleSize())) {
                    return engagement;
                }
            }
        }
        return null;
    }

    //endregion

    //region Forms

    private static PTField addField(String serverName, String type, int labelRes, String value, boolean required) {
        PTField field = new PTField();
        field.setServerName(serverName);
        field.setPostName(serverName);
        field.setType(type);
        field.setUiElement(layoutFor(type));
        field.setLabel(labelRes == 0 ? "" : PaptapApplication.getAppContext().getResources().getString(labelRes));
        field.setValue(value == null ? "" : value);
        field.setRequired(required);
        fields.add(field);
        return field;
    }

    private static PTField addCombo(String serverName, int labelRes, String value, ArrayList<PTComboElement> options) {
        PTField field = addField(serverName, "combo", labelRes, value, false);
        field.setComboData(options);
        return field;
    }

    private static PTComboElement option(String id, String label) {
        PTComboElement element = new PTComboElement();
        element.setId(id);
        element.setValue(label);
        return element;
    }

    private static String text(int resId) {
        return PaptapApplication.getAppContext().getResources().getString(resId);
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * The layout each field type is shown with; a hidden value ("value") has none.
     */
    private static String layoutFor(String type) {
        switch (type) {
            case "text":
            case "number":
            case "email":
            case "phone":
            case "url":
                return "admin_field_text";
            case "bigtext":
                return "admin_field_bigtext";
            case "date":
                return "admin_field_date";
            case "daterange":
                return "admin_field_daterange";
            case "switch":
                return "admin_field_switch";
            case "combo":
                return "admin_field_combo";
            case "radio":
                return "admin_field_radio";
            case "image":
                return "admin_field_image";
            case "pdf":
                return "admin_field_pdf";
            case "hours":
                return "admin_field_hours";
            case "button":
                return "admin_field_button";
            case "xlbutton":
                return "admin_field_xl_button";
            case "discount":
                return "admin_field_discount";
            default:
                return "";
        }
    }

    /**
     * Builds the fields of a form from the data it edits: the app (contact, address, brand, hours),
     * a list item (group, service, employee, category, coupon, element, page, class, product, card,
     * customer, home layout) or a form the server sent.
     */
    public static void prepareFields(String action, Object data) {
        formAction = action == null ? "" : action;
        formData = data;
        fields = new ArrayList<>();

        switch (formAction) {
            case "contactInfo": {
                PTAppData app = (PTAppData) data;
                addField("biz_phone1", "phone", R.string.admin_label_phone, app.getBizPhone1(), true);
                addField("biz_phone2", "phone", R.string.admin_label_phone2, app.getBizPhone2(), false);
                addField("biz_email", "email", R.string.admin_label_email, app.getBizEmail(), true);
                addField("biz_website", "url", R.string.admin_label_website, app.getBizWebsite(), false);
                addField("biz_facebook_page", "url", R.string.admin_label_facebook, app.getBizFacebookPage(), false);
                addField("biz_twitter", "url", R.string.admin_label_twitter, app.getBizTwitter(), false);
                addField("biz_google_plus", "url", R.string.admin_label_google_plus, app.getBizGooglePlus(), false);
                addField("biz_instagram", "url", R.string.admin_label_instagram, app.getBizInstagram(), false);
                addField("biz_yelp", "url", R.string.admin_label_yelp, app.getBizYelp(), false);
                break;
            }
            case "address": {
                PTAppData app = (PTAppData) data;
                addField("biz_country", "text", R.string.admin_label_country, app.getBizCountry(), true);
                addField("biz_state", "text", R.string.admin_label_state, app.getBizState(), false);
                addField("biz_city", "text", R.string.admin_label_city, app.getBizCity(), true);
                addField("biz_street", "text", R.string.admin_label_street, app.getBizStreet(), true);
                addField("biz_street_number", "text", R.string.admin_label_street_number, app.getBizStreetNumber(), false);
                addField("biz_zip", "text", R.string.admin_label_zip, app.getBizZip(), false);
                break;
            }
            case "brand": {
                PTAppData app = (PTAppData) data;
                addField("biz_name", "text", R.string.admin_label_app_name, app.getName(), true);
                addField("biz_icon", "image", R.string.admin_label_icon, String.format("%s/icon/%s",
                        AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), app.getIconImageName()), false);
                addField("biz_logo", "image", R.string.admin_label_logo, app.getBizLogo(), false);
                addField("biz_splash", "image", R.string.admin_label_splash, app.getBizSplash(), false);
                break;
            }
            case "workingHours": {
                PTAppData app = (PTAppData) data;
                if (app.getWorkingHours() != null) {
                    String[] dayNames = DateFormatSymbols.getInstance().getWeekdays();
                    for (PTWorkHours hours : app.getWorkingHours()) {
                        PTField field = addField(String.format("day_%s", hours.getDayNo()), "hours", 0,
                                String.format("%s-%s", hours.getDayStartHour(), hours.getDayEndHour()), false);
                        field.setOneDayHours(hours);
                        try {
                            field.setLabel(dayNames[Integer.parseInt(hours.getDayNo())]);
                        } catch (Exception e) {
                            field.setLabel(hours.getDayNo());
                        }
                    }
                }
                break;
            }
            case "editGroup": {
                CustomerGroup group = (CustomerGroup) data;
                addField("cg_id", "value", 0, group.getId() == null ? "0" : group.getId(), false);
                addField("cg_name", "text", R.string.admin_label_name, group.getName(), true);
                addField("cg_description", "bigtext", R.string.admin_label_description, group.getDescription(), false);
                break;
            }
            case "editService": {
                PTService service = (PTService) data;
                addField("serviceid", "value", 0, String.valueOf(service.getBmtId()), false);
                addField("bmt_name", "text", R.string.admin_label_name, service.getBmtName(), true);
                addField("bmt_desc", "bigtext", R.string.admin_label_description, service.getBmtDesc(), false);
                addField("bmt_duration", "number", R.string.admin_label_duration, service.getBmtDuration(), true);
                addField("bmt_color", "text", R.string.admin_label_color, service.getBmtColor(), false);
                addField("bmt_active", "switch", R.string.admin_label_active, flag(service.getBmtActive()), false);
                addField("bmt_mobile_active", "switch", R.string.admin_label_mobile_active, flag(service.getBmtMobileActive()), false);
                break;
            }
            case "editEmployee": {
                PTEmployee employee = (PTEmployee) data;
                addField("employeeid", "value", 0, employee.getEmployeeId() == null ? "0" : employee.getEmployeeId(), false);
                addField("be_name", "text", R.string.admin_label_name, employee.getName(), true);
                addField("be_position", "text", R.string.admin_label_position, employee.getPosition(), false);
                addField("be_email", "email", R.string.admin_label_email, employee.getEmail(), false);
                addField("be_phone", "phone", R.string.admin_label_phone, employee.getPhone(), false);
                addField("be_pic", "image", R.string.admin_label_picture, employee.getEmployeePic(), false);
                addField("be_active", "switch", R.string.admin_label_active, flag(employee.isActive()), false);
                break;
            }
            case "editCategory": {
                CategoryObject category = (CategoryObject) data;
                addField("categoryid", "value", 0, String.valueOf(category.getId()), false);
                addField("category_name", "text", R.string.admin_label_name, category.getName(), true);
                break;
            }
            case "editCoupon": {
                PTCouponObject coupon = (PTCouponObject) data;
                addField("md_row_id", "value", 0, coupon.getRecordId() == null ? "0" : coupon.getRecordId(), false);
                addField("md_head", "text", R.string.admin_label_title, coupon.getHeader(), true);
                addField("md_desc", "bigtext", R.string.admin_label_description, coupon.getShortDescription(), false);
                addField("md_info", "bigtext", R.string.admin_label_full_description, coupon.getFulldescription(), false);
                addField("md_pic", "image", R.string.admin_label_picture, coupon.getCouponImageName(), false);
                ArrayList<PTComboElement> types = new ArrayList<>();
                types.add(option("1", text(R.string.admin_label_coupon_discount)));
                types.add(option("2", text(R.string.admin_label_coupon_gift)));
                addField("coupon_type", "radio", R.string.admin_label_coupon_type,
                        coupon.getCouponTypeId() == null || coupon.getCouponTypeId().isEmpty() ? "1" : coupon.getCouponTypeId(), true).setComboData(types);
                addField("coupon_price", "number", R.string.admin_label_price, coupon.getPrice(), false);
                // The discount kind and selling price, which initForm fills and the request adds.
                addField("coupon_discount", "discount", R.string.admin_label_discount, "", false);
                addField("valid", "daterange", R.string.admin_label_valid, String.format("%s;%s",
                        AppUtils.nullToEmpty(coupon.getStartDate()), AppUtils.nullToEmpty(coupon.getDate())), true);
                addField("md_info1", "url", R.string.admin_label_terms, coupon.getTermsLink(), false);
                addField("sell_coupon", "switch", R.string.admin_label_sell_coupon, flag(coupon.getBuy() != null && !coupon.getBuy().isEmpty() && !coupon.getBuy().equals("0")), false);
                addField("md_bool2", "switch", R.string.admin_label_active, flag(coupon.isActive()), false);
                break;
            }
            case "editElement":
            case "editVideoElement": {
                PTBizLevelData element = (PTBizLevelData) data;
                loadFields(element);
                formAction = action;
                // The element's place in the app goes with the save.
                addField("md_row_id", "value", 0, String.valueOf(element.getRowId()), false);
                addField("md_mod_id", "value", 0, String.valueOf(element.getModId()), false);
                addField("md_level_no", "value", 0, String.valueOf(element.getLevelNo()), false);
                addField("md_parent", "value", 0, String.valueOf(element.getParent()), false);
                addField("md_type", "value", 0, element.getType(), false);
                addField("md_element", "value", 0, String.valueOf(element.getElementId()), false);
                addField("md_content", "value", 0, String.valueOf(element.getContent()), false);
                break;
            }
            case "moduleDetails": {
                PTBizModData module = (PTBizModData) data;
                addField("mod_name", "text", R.string.admin_label_name, module.getBizModName(), true);
                addField("mod_mobile_name", "text", R.string.admin_label_mobile_name, module.getBizModMobileName(), false);
                addField("mod_icon", "image", R.string.admin_label_icon, module.getBizModPic(), false);
                addField("mod_active", "switch", R.string.admin_label_active, flag(module.isActive()), false);
                addField("mod_default_icon", "value", 0, "0", false);
                addField("mod_id", "value", 0, module.getBizModId(), false);
                break;
            }
            case "simpleStructure":
            case "bookingStructure":
            case "buttonsStructure":
            case "bublesStructure": {
                PTScheduleSnapshot schedule = (PTScheduleSnapshot) data;
                // The structure the form fills, which the screen sets as the schedule's group
                addField("struct_id", "value", 0, String.valueOf(schedule.getGroupId()), false);
                addField("struct_title", "text", R.string.admin_label_title, schedule.getTitle(), true);
                addField("struct_subtitle", "bigtext", R.string.admin_label_subtitle, schedule.getSubtitle(), false);
                if (formAction.equals("buttonsStructure") || formAction.equals("bublesStructure")) {
                    // The big button's own part of the form, which the screen fills and reads.
                    addField("xl_button", "xlbutton", R.string.admin_label_big_button, "", false);
                }
                if (formAction.equals("bublesStructure") && schedule.getEngagements() != null) {
                    // One target picker for each bubble but the big one, tagged by its size
                    for (PTEngagement engagement : schedule.getEngagements()) {
                        if (!"XL".equals(engagement.getBubbleSize())) {
                            PTField field = addField(String.format("button_%s", engagement.getBubbleSize()), "button", 0, engagement.getEntityId(), false);
                            field.setLabel(engagement.getTitle());
                        }
                    }
                }
                break;
            }
            case "classDetails": {
                PTCalendarClass calendarClass = (PTCalendarClass) data;
                addField("class_id", "value", 0, calendarClass.getRecordID() == null ? "0" : calendarClass.getRecordID(), false);
                addField("class_name", "text", R.string.admin_label_name, calendarClass.getClassName(), true);
                addField("class_description", "bigtext", R.string.admin_label_description, calendarClass.getClassDescription(), false);
                ArrayList<PTComboElement> employees = new ArrayList<>();
                if (calendarClass.getEmployees() != null) {
                    for (PTEmployee employee : calendarClass.getEmployees()) {
                        employees.add(option(employee.getEmployeeId(), employee.getName()));
                    }
                }
                addCombo("class_employee", R.string.admin_label_employee, calendarClass.getEmployeeId(), employees);
                ArrayList<PTComboElement> services = new ArrayList<>();
                if (calendarClass.getServices() != null) {
                    for (PTService service : calendarClass.getServices()) {
                        services.add(option(String.valueOf(service.getBmtId()), service.getBmtName()));
                    }
                }
                addCombo("class_service", R.string.admin_label_service, calendarClass.getServiceId(), services);
                addField("class_cap", "number", R.string.admin_label_capacity, String.valueOf(calendarClass.getClassTotalPositions()), true);
                addField("class_duration", "number", R.string.admin_label_duration, calendarClass.getDurationUnits(), true);
                addField("class_price", "number", R.string.admin_label_price, String.valueOf(calendarClass.getServicePrice()), false);
                break;
            }
            case "productDetails": {
                PTProductObject product = (PTProductObject) data;
                addField("md_row_id", "value", 0, product.getRecordId() == null ? "0" : product.getRecordId(), false);
                addField("md_head", "text", R.string.admin_label_name, product.getProductName(), true);
                addField("md_desc", "bigtext", R.string.admin_label_description, product.getShortDescription(), false);
                addField("md_info", "bigtext", R.string.admin_label_full_description, product.getFulldescription(), false);
                addField("md_pic", "image", R.string.admin_label_picture, product.getProductImageUrl(), false);
                addField("md_price", "number", R.string.admin_label_price, product.getPrice(), true);
                addField("md_original_price", "number", R.string.admin_label_original_price, product.getOriginalPrice(), false);
                addField("md_sku", "text", R.string.admin_label_sku, product.getProductSKU(), false);
                addField("md_weight", "number", R.string.admin_label_weight, product.getWeight(), false);
                addField("md_needs_shipment", "switch", R.string.admin_label_shipping, product.getNeedsShipment(), false);
                break;
            }
            case "loyaltyDetails": {
                PTLoyaltyObject card = (PTLoyaltyObject) data;
                addField("card_id", "value", 0, card.getCardId() == null ? "0" : card.getCardId(), false);
                // the names LoyaltyPreviewFragment reads back; a program type's value is the type itself
                ArrayList<PTComboElement> types = new ArrayList<>();
                for (String type : new String[] {"plus", "gift", "discount"}) {
                    types.add(option(type, type));
                }
                addCombo("md_program_type", R.string.admin_label_program_type, card.getProgramType(), types);
                addField("md_head", "text", R.string.admin_label_title, card.getHeader(), true);
                addField("md_desc", "bigtext", R.string.admin_label_description, card.getDescription(), false);
                addField("card_image", "image", R.string.admin_label_picture, card.getImage(), false);
                addField("valid", "daterange", R.string.admin_label_valid, String.format("%s;%s",
                        AppUtils.nullToEmpty(card.getValidFrom()), AppUtils.nullToEmpty(card.getValidTo())), false);
                addField("md_disclaimer", "bigtext", R.string.admin_label_disclaimer, card.getDisclaimer(), false);
                break;
            }
            case "customerDetails": {
                JSONObject details = data == null ? new JSONObject() : (JSONObject) data;
                addField("cust_id", "value", 0, details.optString("cust_id", "0"), false);
                addField("cust_first_name", "text", R.string.admin_label_first_name, details.optString("cust_first_name", ""), true);
                addField("cust_last_name", "text", R.string.admin_label_last_name, details.optString("cust_last_name", ""), false);
                addField("cust_email", "email", R.string.admin_label_email, details.optString("cust_email", ""), false);
                addField("cust_phone1", "phone", R.string.admin_label_phone, details.optString("cust_phone1", ""), false);
                addField("cust_birth_date", "date", R.string.admin_label_birth_date, details.optString("cust_birth_date", ""), false);
                break;
            }
            default: {
                // A form the server sends ("getSettings", "storeListing") lists its own fields.
                if (data instanceof JSONObject) {
                    fields = parseServerFields(((JSONObject) data).optJSONArray("fields"));
                }
                break;
            }
        }
    }

    /**
     * Fields of a server form: fld_id (the server name), fld_type (TEXT, PARAGRAPH, DATE, COMBO,
     * CHECKBOX, IMAGE, EMAIL, URL, PHONE, NUMBER), fld_label, fld_value, fld_required and
     * combo_data [{value_id, value_label}].
     */
    private static ArrayList<PTField> parseServerFields(JSONArray rows) {
        ArrayList<PTField> serverFields = CustomerFormBuilder.parseFields(rows == null ? new JSONArray() : rows);
        for (PTField field : serverFields) {
            String type;
            switch (field.getType().toUpperCase(Locale.ENGLISH)) {
                case "PARAGRAPH":
                    type = "bigtext";
                    break;
                case "DATE":
                    type = "date";
                    break;
                case "COMBO":
                    type = "combo";
                    break;
                case "CHECKBOX":
                    type = "switch";
                    break;
                case "IMAGE":
                    type = "image";
                    break;
                case "EMAIL":
                    type = "email";
                    break;
                case "URL":
                    type = "url";
                    break;
                case "PHONE":
                    type = "phone";
                    break;
                case "NUMBER":
                    type = "number";
                    break;
                default:
                    type = "text";
                    break;
            }
            field.setServerName(field.getRowId());
            field.setPostName(field.getRowId());
            field.setType(type);
            field.setUiElement(layoutFor(type));
        }
        return serverFields;
    }

    /**
     * The fields of one content element, by its type. Picture fields keep their list position in
     * their name (md_pic1 at 0 ... md_pic10 at 9), which AdminElementManager relies on.
     */
    public static void loadFields(PTBizLevelData data) {
        formAction = "editElement";
        formData = data;
        fields = new ArrayList<>();
        String type = data.getType() == null ? "" : data.getType();

        switch (type) {
            case "Image":
            case "Image_Free":
                addField("md_pic", "image", R.string.admin_label_picture, data.getIcon(), true);
                break;
            case "Paragraph":
                addField("md_desc", "text", R.string.admin_label_title, data.getDesc(), false);
                addField("md_info", "bigtext", R.string.admin_label_text, data.getBigInfo(), true);
                break;
            case "Video":
                addField("md_desc", "text", R.string.admin_label_title, data.getDesc(), false);
                addField("md_info", "url", R.string.admin_label_video_url, data.getBigInfo(), true);
                break;
            case "large_text":
                addField("md_info", "text", R.string.admin_label_title, data.getBigInfo(), true);
                addField("md_desc", "bigtext", R.string.admin_label_text, data.getDesc(), false);
                break;
            case "quote":
                addField("md_head", "text", R.string.admin_label_title, data.getHeader(), false);
                addField("md_info", "bigtext", R.string.admin_label_quote, data.getBigInfo(), true);
                addField("md_desc", "text", R.string.admin_label_quote_by, data.getDesc(), false);
                break;
            case "Phone":
                addField("md_desc", "text", R.string.admin_label_title, data.getDesc(), false);
                addField("md_info", "phone", R.string.admin_label_phone, data.getBigInfo(), true);
                break;
            case "Web_Link":
                addField("md_desc", "text", R.string.admin_label_title, data.getDesc(), false);
                addField("md_info", "url", R.string.admin_label_website, data.getBigInfo(), true);
                break;
            case "PDF": {
                addField("md_head", "text", R.string.admin_label_title, data.getHeader(), false);
                PTField pdf = addField("md_pdf", "pdf", R.string.admin_label_pdf, imageAt(data, "1"), true);
                ArrayList<PTComboElement> file = new ArrayList<>();
                file.add(option("1", AppUtils.nullToEmpty(data.getDesc())));
                pdf.setComboData(file);
                break;
            }
            case "Map":
                addField("md_desc", "text", R.string.admin_label_title, data.getDesc(), false);
                addField("md_country", "text", R.string.admin_label_country, data.getCountry(), false);
                addField("md_info1", "text", R.string.admin_label_street, data.getBigInfo1(), true);
                addField("md_info3", "text", R.string.admin_label_street_number, data.getBigInfo3(), false);
                addField("md_info4", "text", R.string.admin_label_city, data.getBigInfo4(), true);
                addField("md_info5", "text", R.string.admin_label_zip, data.getBigInfo5(), false);
                break;
            case "Audio":
                addField("md_desc", "text", R.string.admin_label_title, data.getDesc(), false);
                addField("md_info", "url", R.string.admin_label_audio_url, data.getBigInfo(), true);
                break;
            case "Slider":
                for (int i = 1; i <= 10; i++) {
                    addField(String.format(Locale.ENGLISH, "md_pic%d", i), "image", R.string.admin_label_picture,
                            imageAt(data, String.valueOf(i + 1)), i == 1);
                }
                break;
            default:
                addField("md_head", "text", R.string.admin_label_title, data.getHeader(), true);
                addField("md_desc", "bigtext", R.string.admin_label_text, data.getDesc(), false);
                break;
        }
    }

    private static String imageAt(PTBizLevelData data, String key) {
        JSONObject images = data.getSubImages();
        return images == null ? "" : images.optString(key, "");
    }

    //endregion

    //region Binding

    public static View buildFieldView(View view, PTField field, Activity activity) {
        return bindField(view, field, activity);
    }

    /**
     * Fills a field's layout: its label, required mark and value, and tags the input view with the
     * field's server name so the form can read it back.
     */
    public static View bindField(View view, final PTField field, final Activity activity) {
        TextView label = (TextView) view.findViewById(R.id.fieldLabel);
        if (label != null) {
            label.setText(field.getLabel());
        }
        TextView required = (TextView) view.findViewById(R.id.fieldRequired);
        if (required != null) {
            required.setVisibility(field.isRequired() ? View.VISIBLE : View.GONE);
        }
        String name = field.getServerName();

        switch (field.getType()) {
            case "text":
            case "number":
            case "email":
            case "phone":
            case "url":
            case "bigtext": {
                EditText input = (EditText) view.findViewById(R.id.fieldInput);
                input.setTag(name);
                input.setText(field.getValue());
                if (field.getType().equals("number")) {
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                } else if (field.getType().equals("email")) {
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                } else if (field.getType().equals("phone")) {
                    input.setInputType(InputType.TYPE_CLASS_PHONE);
                } else if (field.getType().equals("url")) {
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                }
                fieldViews.add(input);
                break;
            }
            case "date": {
                TextView input = (TextView) view.findViewById(R.id.fieldInput);
                bindDate(input, name, field.getValue(), activity);
                fieldViews.add(input);
                break;
            }
            case "daterange": {
                String[] range = (field.getValue() + ";").split(";", -1);
                view.setTag(name);
                TextView from = (TextView) view.findViewById(R.id.fieldFrom);
                bindDate(from, String.format("1_%s_field", name), range[0], activity);
                // A coupon that has started keeps its start as it is: shown, not editable (CouponFormFragment checks the dates only while it is).
                from.setEnabled(!formAction.equals("editCoupon") || range[0].isEmpty() || AppUtils.parseDate(from.getText().toString()) >= AppUtils.getTodayStartEpoch());
                bindDate((TextView) view.findViewById(R.id.fieldTo), String.format("2_%s_field", name), range[1], activity);
                fieldViews.add(view);
                break;
            }
            case "switch": {
                SwitchCompat input = (SwitchCompat) view.findViewById(R.id.fieldSwitch);
                input.setTag(name);
                input.setChecked(field.getValue().equals("1"));
                fieldViews.add(input);
                break;
            }
            case "combo": {
                Spinner input = (Spinner) view.findViewById(R.id.fieldSpinner);
                input.setTag(name);
                int selected = 0;
                for (int i = 0; i < field.getComboData().size(); i++) {
                    PTComboElement element = field.getComboData().get(i);
                    if (element.getId() != null && element.getId().equals(field.getValue())) {
                        selected = i;
                    }
                }
                // the spinner holds the elements, which the screens read back as PTComboElement
                ArrayAdapter<PTComboElement> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, field.getComboData());
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                input.setAdapter(adapter);
                input.setSelection(selected);
                fieldViews.add(input);
                break;
            }
            case "radio": {
                RadioGroup group = (RadioGroup) view.findViewById(R.id.fieldRadioGroup);
                group.setTag(name);
                for (PTComboElement element : field.getComboData()) {
                    RadioButton button = new RadioButton(activity);
                    button.setId(View.generateViewId());
                    button.setText(element.getValue());
                    button.setTag(String.format("%s_%s", element.getId(), name));
                    group.addView(button);
                    if (element.getId().equals(field.getValue())) {
                        group.check(button.getId());
                    }
                }
                fieldViews.add(group);
                break;
            }
            case "image": {
                final ImageView image = (ImageView) view.findViewById(R.id.fieldImage);
                image.setTag(name);
                if (!AppUtils.isEmptyOrNull(field.getValue())) {
                    new ImageManager(activity).loadImage(field.getValue(), activity, image);
                }
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host crops the picked picture into this view and keeps its path as
                        // the tag of the view's parent.
                        BaseAdminActivity host = (BaseAdminActivity) activity;
                        host.pickedImageView = image;
                        host.cropWidth = field.getImgWidth() > 0 ? field.getImgWidth() : 500;
                        host.cropHeight = field.getImgHeight() > 0 ? field.getImgHeight() : 500;
                        CropImage.startPickImageActivity(activity);
                    }
                });
                field.setImage(image);
                fieldViews.add(image);
                break;
            }
            case "pdf": {
                final View fileView = view;
                TextView fileName = (TextView) view.findViewById(R.id.pdfFileName);
                fileName.setTag(null);
                view.setTag(name);
                if (!AppUtils.isEmptyOrNull(field.getValue())) {
                    view.findViewById(R.id.addNewLayout).setVisibility(View.GONE);
                    view.findViewById(R.id.fileLayout).setVisibility(View.VISIBLE);
                    fileName.setText(field.getComboData().isEmpty() ? field.getValue() : field.getComboData().get(0).getValue());
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host shows the picked file in this view (request 61).
                        ((BaseAdminActivity) activity).fileContainer = fileView;
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("application/pdf");
                        activity.startActivityForResult(intent, 61);
                    }
                });
                fieldViews.add(view);
                break;
            }
            case "hours": {
                view.setTag(name);
                PTWorkHours hours = field.getOneDayHours();
                SwitchCompat active = (SwitchCompat) view.findViewById(R.id.fieldSwitch);
                active.setChecked("1".equals(hours.getDayIsActive()));
                bindTime((TextView) view.findViewById(R.id.fieldFrom), hours.getDayStartHour(), activity);
                bindTime((TextView) view.findViewById(R.id.fieldTo), hours.getDayEndHour(), activity);
                fieldViews.add(view);
                break;
            }
            case "xlbutton":
            case "discount":
                fieldViews.add(view);
                break;
            case "button": {
                String size = name.substring(name.indexOf('_') + 1);
                view.findViewById(R.id.fieldImage).setTag(String.format("button_icon_%s", size));
                required.setTag(String.format("button_req_%s", size));
                required.setVisibility(View.VISIBLE);
                view.findViewById(R.id.fieldSpinner).setTag(String.format("button_spinner_%s", size));
                fieldViews.add(view);
                break;
            }
        }
        return view;
    }

    private static void bindDate(final TextView input, String tag, String value, final Activity activity) {
        input.setTag(tag);
        // shown and picked in the user's date format, which the forms' checks parse
        input.setText(value.isEmpty() ? value : AppUtils.toLocalDate(value + " 00:00:00"));
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        input.setText(AppUtils.formatDate(new GregorianCalendar(year, month, day).getTimeInMillis() / 1000L));
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    private static void bindTime(final TextView input, String value, final Activity activity) {
        input.setText(value);
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // opened at the field's time and written in the stored values' format (12-hour for
                // country "1", as PTAppData.loadWorkingHours keeps them)
                final boolean twelveHours = DeviceInfo.countryId.equals("1");
                final SimpleDateFormat format = new SimpleDateFormat(twelveHours ? "hh:mm a" : "HH:mm", Locale.ENGLISH);
                Calendar shown = new GregorianCalendar(2000, 0, 1, 9, 0);
                try {
                    shown.setTime(format.parse(input.getText().toString()));
                } catch (ParseException e) {
                    // an empty field opens at nine
                }
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hour, int minute) {
                        input.setText(format.format(new GregorianCalendar(2000, 0, 1, hour, minute).getTime()));
                    }
                }, shown.get(Calendar.HOUR_OF_DAY), shown.get(Calendar.MINUTE), !twelveHours).show();
            }
        });
    }

    /**
     * After the fields are shown: the coupon form's discount part, which sits in the form layout
     * and not in a field, gets its values.
     */
    public static void initForm() {
        if (formAction.equals("editCoupon") && formRootView != null && formData instanceof PTCouponObject) {
            PTCouponObject coupon = (PTCouponObject) formData;
            Spinner discountType = (Spinner) formRootView.findViewById(R.id.discountType);
            if (discountType != null) {
                ArrayList<String> types = new ArrayList<>();
                types.add(text(R.string.admin_label_discount_percent));
                types.add(text(R.string.admin_label_discount_amount));
                ArrayAdapter<String> adapter = new ArrayAdapter<>(formRootView.getContext(), android.R.layout.simple_spinner_item, types);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                discountType.setAdapter(adapter);
                discountType.setSelection("2".equals(coupon.getDiscountId()) ? 1 : 0);
            }
            TextView buy = (TextView) formRootView.findViewById(R.id.textBuy);
            if (buy != null) {
                buy.setText(AppUtils.nullToEmpty(coupon.getBuy()));
            }
        }
    }

    //endregion

    //region Reading the form back

    /**
     * Reads every field's input into its value. Returns "0" when the form is valid (a caller's own
     * checks then decide, as AdminElementManager.validateAndSave's do), or "-1" a
     * required field is empty, "-2" an e-mail is malformed, "-3" a number or phone is malformed,
     * "-4" a link is malformed.
     */
    public static String validateFields(ViewGroup root, String action) {
        String result = "0";
        for (PTField field : fields) {
            String error = readField(root, field);
            if (!error.equals("1")) {
                markField(root, field, true);
                if (result.equals("0")) {
                    result = error;
                }
            } else {
                markField(root, field, false);
            }
        }
        return result;
    }

    private static void markField(View root, PTField field, boolean error) {
        View input = root.findViewWithTag(field.getServerName());
        if (input != null && input.getParent() instanceof View) {
            ((View) input.getParent()).setBackgroundResource(error ? R.drawable.rounded_red_background : R.drawable.rounded_gray_background);
        }
    }

    /**
     * Copies one input into the field's value; a field without a view (a hidden value) keeps its
     * value. Returns "1" or the error code of {@link #validateFields}.
     */
    private static String readField(View root, PTField field) {
        String name = field.getServerName();
        View input = root.findViewWithTag(name);
        if (input == null) {
            return "1";
        }
        String value = field.getValue();
        switch (field.getType()) {
            case "text":
            case "number":
            case "email":
            case "phone":
            case "url":
            case "bigtext":
            case "date":
                value = ((TextView) input).getText().toString().trim();
                break;
            case "daterange":
                value = String.format("%s;%s",
                        ((TextView) input.findViewWithTag(String.format("1_%s_field", name))).getText().toString().trim(),
                        ((TextView) input.findViewWithTag(String.format("2_%s_field", name))).getText().toString().trim());
                break;
            case "switch":
                value = flag(((SwitchCompat) input).isChecked());
                break;
            case "combo": {
                int position = ((Spinner) input).getSelectedItemPosition();
                value = position >= 0 && position < field.getComboData().size() ? field.getComboData().get(position).getId() : "";
                break;
            }
            case "radio": {
                RadioGroup group = (RadioGroup) input;
                View checked = group.findViewById(group.getCheckedRadioButtonId());
                value = checked == null ? "" : checked.getTag().toString().split("_")[0];
                break;
            }
            case "image": {
                // A newly picked picture is sent as its file content.
                Object picked = ((View) input.getParent()).getTag();
                if (picked != null) {
                    value = Uri.encode(DocumentManager.encodeFileBase64(picked.toString(), null));
                }
                break;
            }
            case "pdf": {
                // the file's storage address, which the Composer gave it once uploaded
                Object picked = input.findViewById(R.id.pdfFileName).getTag();
                if (picked != null) {
                    value = picked.toString();
                    field.getComboData().clear();
                    field.getComboData().add(option("1", ((TextView) input.findViewById(R.id.pdfFileName)).getText().toString()));
                }
                break;
            }
            case "hours": {
                PTWorkHours hours = field.getOneDayHours();
                hours.setDayIsActive(flag(((SwitchCompat) input.findViewById(R.id.fieldSwitch)).isChecked()));
                hours.setDayStartHour(((TextView) input.findViewById(R.id.fieldFrom)).getText().toString());
                hours.setDayEndHour(((TextView) input.findViewById(R.id.fieldTo)).getText().toString());
                value = String.format("%s-%s", hours.getDayStartHour(), hours.getDayEndHour());
                break;
            }
            case "button":
            case "xlbutton":
            case "discount":
                return "1";
        }
        field.setValue(value);

        boolean empty = value.isEmpty() || (field.getType().equals("daterange") && value.startsWith(";"));
        if (field.isRequired() && empty) {
            return "-1";
        }
        if (!value.isEmpty()) {
            switch (field.getType()) {
                case "email":
                    if (!Patterns.EMAIL_ADDRESS.matcher(value).matches()) return "-2";
                    break;
                case "number":
                    try {
                        Double.parseDouble(value);
                    } catch (NumberFormatException e) {
                        return "-3";
                    }
                    break;
                case "phone":
                    if (!Patterns.PHONE.matcher(value).matches()) return "-3";
                    break;
                case "url":
                    if (!Patterns.WEB_URL.matcher(value).matches()) return "-4";
                    break;
            }
        }
        return "1";
    }

    public static String collectFormValues(View root, String action) {
        return collectFormData(root, action);
    }

    /**
     * Validates the form in root and builds the save request from it: each field's server name
     * with its value. Returns the error code ("-1" to "-4") when the form is not valid.
     */
    public static String collectFormData(View root, String action) {
        String result = validateFields((ViewGroup) root, action);
        if (!result.equals("0")) {
            return result;
        }
        JSONObject params = new JSONObject();
        try {
            for (PTField field : fields) {
                String value = field.getValue();
                switch (field.getType()) {
                    case "button":
                    case "xlbutton":
                    case "discount":
                        continue;
                    case "daterange": {
                        String[] range = (value + ";").split(";", -1);
                        params.put(String.format("%s_from", field.getServerName()), Uri.encode(range[0]));
                        params.put(String.format("%s_to", field.getServerName()), Uri.encode(range[1]));
                        break;
                    }
                    case "image":
                    case "pdf":
                        params.put(field.getServerName(), value);
                        break;
                    case "hours":
                        // the day's on/off state goes with its hours, as a range's two ends do
                        params.put(String.format("%s_active", field.getServerName()), field.getOneDayHours().getDayIsActive());
                        params.put(field.getServerName(), Uri.encode(value));
                        break;
                    default:
                        params.put(field.getServerName(), Uri.encode(value));
                        break;
                }
                // The value as it is sent
                field.setPostName(value);
            }
            if (formAction.equals("editCoupon") && root.findViewById(R.id.discountType) != null) {
                params.put("discount_type", ((Spinner) root.findViewById(R.id.discountType)).getSelectedItemPosition() + 1);
                params.put("coupon_buy", Uri.encode(((TextView) root.findViewById(R.id.textBuy)).getText().toString()));
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        applyToApp();
        return DeviceInfo.toQueryString(params, true);
    }

    /**
     * Reads the shown form again and keeps its values in the app the form edits.
     */
    public static void refresh() {
        if (formRootView != null) {
            for (PTField field : fields) {
                readField(formRootView, field);
            }
        }
        applyToApp();
    }

    /**
     * The app's own forms (contact, address, brand, hours) keep what was entered in the app data.
     */
    private static void applyToApp() {
        if (!(formData instanceof PTAppData)) {
            return;
        }
        PTAppData app = (PTAppData) formData;
        for (PTField field : fields) {
            String value = field.getValue();
            switch (field.getServerName()) {
                case "biz_phone1": app.setBizPhone1(value); break;
                case "biz_phone2": app.setBizPhone2(value); break;
                case "biz_email": app.setBizEmail(value); break;
                case "biz_website": app.setBizWebsite(value); break;
                case "biz_facebook_page": app.setBizFacebookPage(value); break;
                case "biz_twitter": app.setBizTwitter(value); break;
                case "biz_google_plus": app.setBizGooglePlus(value); break;
                case "biz_instagram": app.setBizInstagram(value); break;
                case "biz_yelp": app.setBizYelp(value); break;
                case "biz_country": app.setBizCountry(value); break;
                case "biz_state": app.setBizState(value); break;
                case "biz_city": app.setBizCity(value); break;
                case "biz_street": app.setBizStreet(value); break;
                case "biz_street_number": app.setBizStreetNumber(value); break;
                case "biz_zip": app.setBizZip(value); break;
                case "biz_name": app.setName(value); break;
            }
        }
    }

    //endregion

    //region Parsers

    public static PTBizModData getModuleById(ArrayList<PTBizModData> modules, int moduleId) {
        if (modules != null) {
            for (PTBizModData module : modules) {
                if (String.valueOf(moduleId).equals(module.getBizModId())) {
                    return module;
                }
            }
        }
        return null;
    }

    /**
     * Plans: plan_id, plan_group, plan_name, plan_price, plan_color, plan_annual and plan_selected
     * ("1"). With selectedOnly only the plans the app is on are kept.
     */
    public static ArrayList<PTPlan> parsePlans(JSONArray data, boolean selectedOnly) {
        ArrayList<PTPlan> plans = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject row = data.getJSONObject(i);
                PTPlan plan = new PTPlan();
                plan.setPlanId(row.getString("plan_id"));
                plan.setPlanGroup(row.optString("plan_group", ""));
                plan.setPlanName(row.getString("plan_name"));
                plan.setPlanPrice(row.getString("plan_price"));
                plan.setPlanColor(row.optString("plan_color", ""));
                plan.setAnnual(row.optString("plan_annual", "0").equals("1"));
                plan.setSelected(row.optString("plan_selected", "0").equals("1"));
                if (!selectedOnly || plan.isSelected()) {
                    plans.add(plan);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return plans;
    }

    /**
     * Bills: invoice_ref, charge_date, payment_method, payment_status, total_price.
     */
    public static ArrayList<PTBill> parseBills(JSONArray data) {
        ArrayList<PTBill> bills = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject row = data.getJSONObject(i);
                PTBill bill = new PTBill();
                bill.setInvoiceRef(row.getString("invoice_ref"));
                bill.setChargeDate(row.getString("charge_date"));
                bill.setPaymentMethod(row.optString("payment_method", ""));
                bill.setPaymentStatus(row.optString("payment_status", ""));
                bill.setTotalPrice(row.getString("total_price"));
                bills.add(bill);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return bills;
    }

    /**
     * Themes: theme_id (kept as the title, which setTheme sends), theme_name, theme_category and
     * files, the theme's picture addresses (the third is its preview).
     */
    public static ArrayList<AppInfo> parseThemes(JSONArray data) {
        ArrayList<AppInfo> themes = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject row = data.getJSONObject(i);
                AppInfo theme = new AppInfo();
                theme.setTitle(row.getString("theme_id"));
                theme.setName(row.optString("theme_name", ""));
                theme.setCategory(row.optString("theme_category", ""));
                ArrayList<String> files = new ArrayList<>();
                JSONArray fileRows = row.getJSONArray("files");
                for (int j = 0; j < fileRows.length(); j++) {
                    files.add(fileRows.getString(j));
                }
                theme.setFiles(files);
                themes.add(theme);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return themes;
    }

    /**
     * Filter entries: id and name.
     */
    public static ArrayList<PTComboElement> parseElements(JSONArray data) {
        ArrayList<PTComboElement> elements = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject row = data.getJSONObject(i);
                elements.add(option(row.getString("id"), row.getString("name")));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return elements;
    }

    /**
     * The business categories stored at log-in (tbl_sub_categories).
     */
    public static ArrayList<PTComboElement> getCategoryElements() {
        ArrayList<PTComboElement> categories = new ArrayList<>();
        DatabaseHelper helper = new DatabaseHelper(PaptapApplication.getAppContext());
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT sub_sub_id, sub_name_eng FROM tbl_sub_categories ORDER BY sub_name_eng", null);
        try {
            while (cursor.moveToNext()) {
                categories.add(option(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return categories;
    }

    //endregion

    //region Statistics (rows that replace ##data## in the chart pages)

    public static String buildInstallsData(ArrayList<PTStatsInstall> rows) {
        JSONArray data = new JSONArray();
        if (rows != null) {
            for (PTStatsInstall row : rows) {
                data.put(new JSONArray().put(row.getDDate()).put((Object) number(row.getAndroid())).put((Object) number(row.getIOS())));
            }
        }
        return data.toString();
    }

    public static String buildLocationsData(ArrayList<PTStatsLocation> rows) {
        JSONArray data = new JSONArray();
        if (rows != null) {
            for (PTStatsLocation row : rows) {
                data.put(new JSONArray().put(row.getCityName()).put((Object) number(row.getVol())));
            }
        }
        return data.toString();
    }

    public static String buildEntriesData(ArrayList<PTStatsEntry> rows) {
        JSONArray data = new JSONArray();
        if (rows != null) {
            for (PTStatsEntry row : rows) {
                data.put(new JSONArray().put(row.getXAxis()).put((Object) number(row.getAndroid())).put((Object) number(row.getIOS())));
            }
        }
        return data.toString();
    }

    public static String buildTopScreensData(ArrayList<PTStatsTopPages> rows) {
        JSONArray data = new JSONArray();
        if (rows != null) {
            for (PTStatsTopPages row : rows) {
                data.put(new JSONArray().put(row.getModName()).put((Object) number(row.getVol())));
            }
        }
        return data.toString();
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    //endregion

    //region Permissions

    /**
     * Whether this device's admin manages the business (its id is in tbl_Biz_Admin, written when
     * the admin's apps are listed).
     */
    public static boolean isAdminBiz(String bizId) {
        if (bizId == null) {
            return false;
        }
        DatabaseHelper helper = new DatabaseHelper(PaptapApplication.getAppContext());
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT ba_biz_id FROM tbl_Biz_Admin WHERE ba_biz_id = ?", new String[]{bizId});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public static boolean isOwner(String bizId) {
        return isAdminBiz(bizId);
    }

    //endregion
}
