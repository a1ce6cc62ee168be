/*
 * Keeps a local SQLite copy of customer and friend records per business and sends customer, group,
 * date, coupon, reward, loyalty and phone-validation requests to the server. Static methods build
 * SQL strings and run them through DatabaseHelper against tbl_Customers and tbl_friends. Instance
 * methods build a URL from the "paptapUrl" preference and pass it to apiClass with a numeric
 * request code, naming the service itself as the callback. onResult then hands each reply to the
 * optional ResponseListener, parsing only customer details. Registration inserts a local row keyed
 * by the Android id, then uploads it and runs CustomerSyncer on a background thread, which fetches
 * this device's record and rewrites the row through saveCustomersToDb.
 */
package com.admin.elements;

import android.database.Cursor;
import android.provider.Settings;
import android.util.Log;

import app.device.DeviceInfo;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTCustomerData;
import com.biz.dataManagement.PTIndexedLabel;
import com.biz.dataManagement.PTOrderObject;
import com.global.PaptapApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;
import devTools.PaptapApi;
import devTools.apiClass;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultListener so each apiClass request reports back to onResult, carrying the
 * request code given to its constructor as resultSource.
 */
public class CustomerService implements devTools.ResultListener {
    /**
     * Request codes that apiClass echoes back to onResult. Other calls use literal codes: 0, 1, 2,
     * 3, 4, 600, 601 and 602.
     */
    private static int CUSTOMER_DETAILS_REQUEST = 20;
    private static int CUSTOMER_GROUPS_REQUEST = 21;
    private static int REDEEM_REQUEST = 22;
    private static int PUNCH_LOYALTY_REQUEST = 23;
    private static int GROUP_CUSTOMERS_REQUEST = 1;

    /**
     * type is the request code, or 0 with the no-internet message when a fetch is skipped offline.
     * response is a PTCustomerData for code 20, null for code 21, and the raw reply string for
     * every other code.
     */
    public interface ResponseListener {
        public void onResponse(int type, Object response);
    }

    /**
     * Stays null when the no-argument constructor is used, so every delivery checks it first and
     * otherwise drops the result.
     */
    private ResponseListener listener;

    /**
     * With no listener, replies are parsed and discarded, so this form only suits calls whose side
     * effects are all that matter.
     */
    public CustomerService() {

    }

    public CustomerService(ResponseListener extListener) {
        listener = extListener;
    }

    @Override
    public void onResult(int resultSource, String result) {
        // An empty reply skips parsing, and the listener still receives an empty PTCustomerData
        // rather than null.
        if (resultSource == CUSTOMER_DETAILS_REQUEST) {
            PTCustomerData data = new PTCustomerData();
            try {
                // getJSONObject and getJSONArray throw on a missing key, so parsing stops at the
                // first absent section. Sections set before it keep their values, and the partly
                // filled object is still delivered below.
                if (!result.equals("")) {
                    JSONObject jsonObject = new JSONObject(result);
                    data.setDetails(jsonObject.getJSONObject("details"));

                    data.setHistory(jsonObject.getJSONArray("history"));
                    data.setGroups(jsonObject.getJSONArray("groups"));
                    data.setRewards(jsonObject.getJSONArray("rewards"));
                    data.setCoupons(jsonObject.getJSONArray("coupons"));
                    data.setMeetings(jsonObject.getJSONArray("meetings"));
                    data.setOrders(jsonObject.getJSONArray("orders"));
                    data.setLoyaltyCards(jsonObject.getJSONArray("loyalty"));
                }
            } catch (Exception exc) {
                ThrowableExtension.printStackTrace(exc);
            }

            if (listener != null) listener.onResponse(CUSTOMER_DETAILS_REQUEST, data);
        } else if (resultSource == CUSTOMER_GROUPS_REQUEST) {
            // The groups reply body is not read; the listener only learns that the request
            // finished.
            if (listener != null) listener.onResponse(CUSTOMER_GROUPS_REQUEST, null);
        } else {
            // Every other code, including 602 used by CustomerSyncer, is passed through as the
            // unparsed string.
            if (listener != null) listener.onResponse(resultSource, result);
        }

    }

    /**
     * Passing an empty name makes registerCustomerNamed derive one from the device, with preview
     * off.
     */
    public static void registerCustomer(String bizId) {
        registerCustomerNamed(bizId, "", false);
    }

    /**
     * Does nothing without a network connection. Otherwise it either creates the local row and
     * registers with the server, or syncs the existing row.
     */
    public static void registerCustomerNamed(final String bizId, String name, final boolean preView) {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            // A new row is created only when this device has no row for the business and the
            // isAppetize preference is not "1". Both other cases just sync.
            if (!customerExists(bizId) && !AppUtils.getPreference("isAppetize").equals("1")) {
                // Name fallback order: the system "device_name" setting, then the secure
                // "bluetooth_name", then "Guest - " plus the first six characters of deviceId. For
                // deviceId "a1b2c3d4e5", that gives "Guest - a1b2c3". substring(0, 6) needs
                // deviceId to be at least six characters long.
                if (name.isEmpty()) {
                    name = Settings.System.getString(PaptapApplication.getAppContext().getContentResolver(), "device_name");

                    if (AppUtils.isEmptyOrNull(name)) {
                        name = Settings.Secure.getString(PaptapApplication.getAppContext().getContentResolver(), "bluetooth_name");
                    }

                    if (AppUtils.isEmptyOrNull(name)) {
                        name = String.format("Guest - %s", DeviceInfo.deviceId.substring(0, 6));
                    }
                }

                // One-element lists joined by commas give the column list "cust_first_name" and
                // the value list "'<escaped name>'", in the fragment shape insertCustomerValues
                // expects.
                ArrayList<String> fields = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                fields.add("cust_first_name");
                values.add(String.format("'%s'", AppUtils.escapeForSql(name)));

                final String field = AppUtils.joinWithComma(fields);
                final String value = AppUtils.joinWithComma(values);
                // The row key is the Android id, the same key customerExists looks up. The upload
                // below sends DeviceInfo.deviceId instead.
                final String custId = DeviceInfo.getAndroidId();
                // The local insert runs synchronously, before the upload thread starts.
                // customerExists therefore returns true on the next call even if the upload later
                // fails.
                insertCustomerValues(bizId, custId, field, value);
                // name is reassigned above, so it needs a final copy before the anonymous Runnable
                // can capture it.
                final String customerName = name;

                // Upload and sync run off the calling thread. A failure is only logged, and only
                // when its message is non-null.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HashMap<String, String> keyVal = new HashMap<>();
                            keyVal.put("cust_first_name", customerName);
                            keyVal.put("type", "registration");

                            if (preView) keyVal.put("preview", "1");

                            PaptapApi.uploadCustomer(null, bizId, DeviceInfo.deviceId, keyVal, PaptapApplication.getAppContext());
                            // Sync runs after the upload, so the record fetched from the server
                            // replaces the local row through insert or replace.
                            new CustomerSyncer().sync(bizId);
                        } catch (Exception e) {
                            if (e.getMessage() != null) {
                                Log.e("error", e.getMessage());
                            }
                        }
                    }
                }).start();
            } else {
                // Reached both when the row already exists and when isAppetize is "1"; in either
                // case the server copy is fetched into the local table.
                new CustomerSyncer().sync(bizId);
            }
        }
    }

    /**
     * Uses a parameterized insert or replace over 19 columns, so values need no escaping. All 19
     * keys are required: getString throws on any missing one before execute runs, so nothing is
     * written and only a log line results.
     */
    public static void saveCustomerToDb(JSONObject customer) {
        String query = "";
        try {

            query = "insert or replace into tbl_Customers (cust_id,customer_server_id,cust_biz_id,cust_first_name,cust_email,cust_phone2,cust_address,cust_city,cust_phone1,cust_zip,cust_state,cust_country,cust_gender,cust_birth_date,cust_wedding_date,cust_pic,cust_last_seen,new_messages,valid_phone) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            Object[] values = {customer.getString("cust_id"), customer.getString("customer_server_id"), customer.getString("cust_biz_id"), customer.getString("cust_first_name"), customer.getString("cust_email"), customer.getString("cust_phone2"), customer.getString("cust_address"), customer.getString("cust_city"), customer.getString("cust_phone1"), customer.getString("cust_zip"), customer.getString("cust_state"), customer.getString("cust_country"), customer.getString("cust_gender"), customer.getString("cust_birth_date"), customer.getString("cust_wedding_date"), customer.getString("cust_pic"), customer.getString("cust_last_seen"), customer.getString("new_messages"), customer.getString("valid_phone")};

            DatabaseHelper helper = new DatabaseHelper(PaptapApplication.getAppContext());
            helper.execute(query, values);
        } catch (JSONException e) {

            Log.e("CUSTOMER", "saveSingleCustToDb: ERROR ADDING TO DB");
        }

    }

    /**
     * Writes one insert or replace per array element. Only the whitelisted keys below become
     * columns, and any other key in the JSON is ignored.
     */
    public static void saveCustomersToDb(JSONArray customersArray) {

        DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
        ArrayList<String> fields = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        for (int i = 0; i < customersArray.length(); i++) {


            try {
                JSONObject jsonObject = customersArray.getJSONObject(i);
                // The lists are rebuilt for each element. The statement after the catch still runs
                // with whatever pairs were collected, so an element that throws partway is written
                // with only the columns read before the throw.
                fields = new ArrayList<>();
                values = new ArrayList<>();
                Iterator<String> keys = jsonObject.keys();
                // cust_need_photo_update must be present: get throws if it is missing, which ends
                // this element's try before any column is collected.
                String needUpdate = jsonObject.get("cust_need_photo_update").toString();
                // When the flag is "1" and a picture is set, the cached small and big images
                // "user_<cust_id>.png" and "user_big_<cust_id>.png" are deleted from the directory
                // "customers/<cust_biz_id>".
                if (needUpdate.equals("1")) {
                    ImageManager im = new ImageManager(PaptapApplication.getAppContext());
                    String pic = jsonObject.get("cust_pic").toString();
                    if (!AppUtils.isEmptyOrNull(pic)) {
                        String file = String.format("user_%s.png", jsonObject.get("cust_id"));
                        String fileBig = String.format("user_big_%s.png", jsonObject.get("cust_id"));
                        String dir = String.format("customers/%s", jsonObject.get("cust_biz_id"));
                        im.deleteCachedFile(file, dir);
                        im.deleteCachedFile(fileBig, dir);
                    }

                }
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsonObject.get(key).toString();

                    // Text columns have their single quotes doubled and are then quoted; for
                    // example O'Neil becomes 'O''Neil'.
                    if (key.equals("cust_id")
                            || key.equals("cust_first_name")
                            || key.equals("cust_pic")
                            || key.equals("cust_email")
                            || key.equals("cust_address")
                            || key.equals("cust_city")
                            || key.equals("cust_zip")
                            || key.equals("cust_phone1")
                            || key.equals("cust_phone2")
                            || key.equals("valid_phone")
                            || key.equals("cust_gender")
                            ) {
                        fields.add(key);
                        value = value.replace("'", "''");
                        values.add(String.format("'%s'", value));
                    }
                    // These columns go in unquoted exactly as received, so they must already be
                    // valid SQL literals such as numbers.
                    if (key.equals("cust_biz_id")
                            || key.equals("cust_country")
                            || key.equals("cust_state")
                            || key.equals("new_messages")
                            ) {
                        fields.add(key);
                        values.add(String.format("%s", value));
                    }
                    // Dates arrive as "yyyy-mm-dd" with an optional " hh:mm:ss" part. "1990-07-15
                    // 08:30:00" becomes "07/15/1990 08:30" when countryId is "1" and "15/07/1990
                    // 08:30" otherwise; seconds are dropped. An empty value is stored as ''. These
                    // values are not quote-escaped.
                    if (key.equals("cust_birth_date")
                            || key.equals("cust_wedding_date")
                            ) {
                        fields.add(key);
                        if (!AppUtils.isEmptyOrNull(value)) {
                            String[] dataArray = value.split(" ");
                            String[] dateArray = dataArray[0].split("-");
                            String[] timeArray = null;
                            if (dataArray.length > 1) {
                                timeArray = dataArray[1].split(":");
                            }

                            if (DeviceInfo.countryId.equals("1")) {
                                value = String.format("%s/%s/%s", dateArray[1], dateArray[2], dateArray[0]);
                            } else {
                                value = String.format("%s/%s/%s", dateArray[2], dateArray[1], dateArray[0]);
                            }
                            if (timeArray != null)
                                value = String.format("%s %s:%s", value, timeArray[0], timeArray[1]);
                        }
                        values.add(String.format("'%s'", value));
                    }

                    // A non-empty last-seen value is rewritten as AppUtils.toLocalDate and
                    // toLocalTime joined by a space. An empty one is stored as ''.
                    if (key.equals("cust_last_seen")
                            ) {
                        fields.add(key);
                        if (!AppUtils.isEmptyOrNull(value)) {
                            value = String.format("%s %s", AppUtils.toLocalDate(value), AppUtils.toLocalTime(value));
                        }
                        values.add(String.format("'%s'", value));
                    }


                }

            } catch (Exception exc) {
                ThrowableExtension.printStackTrace(exc);
            }
            // Columns follow the JSON key iteration order. The two lists stay aligned because
            // every branch adds to both at once.
            String query = String.format("insert or replace into tbl_Customers (%s) values (%s)", AppUtils.joinWithComma(fields), AppUtils.joinWithComma(values));
            db.execute(query);
        }
    }

    /**
     * Checks for a row matching the business and this device's Android id. bizId is placed
     * unquoted, so it must be a numeric literal.
     */
    public static boolean customerExists(String bizId) {
        String custId = DeviceInfo.getAndroidId();

        DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
        Cursor cursor = db.query(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", bizId, custId));

        return ! (cursor.getCount()==0);
    }

    /**
     * A row whose cust_phone1 is NULL also fails `<> ''` in SQL, so a missing phone counts the
     * same as an empty one. A null cursor gives false.
     */
    public static boolean hasCustomerPhone(String bizId) {
        String custId = DeviceInfo.getAndroidId();

        DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
        Cursor cursor = db.query(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s' and cust_phone1 <> ''", bizId, custId));

        return !(cursor == null || cursor.getCount()==0);
    }

    /**
     * Same lookup as hasCustomerPhone. A matching row yields true only when the "biz_x" preference
     * is "1".
     */
    public static boolean hasCustomerWithPhoneFlag(String bizId) {
        String custId = DeviceInfo.getAndroidId();

        DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
        Cursor cursor = db.query(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s' and cust_phone1 <> ''", bizId, custId));

        if (cursor.getCount() == 0) {
            return false;
        } else {
            return AppUtils.getPreference("biz_x").equals("1");
        }
    }

    /**
     * Works for any customer id passed in, not only this device's. No match yields "".
     */
    public static String getCustomerFirstName(String bizId, String custId) {
        DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
        String name = db.queryString(String.format("SELECT cust_first_name FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", bizId, custId));
        if (!name.isEmpty()) {
            return name;
        } else {
            return "";
        }
    }

    public static String getCustomerPic(String bizId, String custId) {
        DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
        String name = db.queryString(String.format("SELECT cust_pic FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", bizId, custId));
        if (!name.isEmpty()) {
            return name;
        } else {
            return "";
        }
    }

    /**
     * The cursor is returned as is and is not closed here, so the caller reads and closes it.
     */
    public static Cursor queryCustomer(String bizId, String custId) {
        DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
        Cursor cursor = db.query(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", bizId, custId));
        return cursor;
    }

    /**
     * Runs three separate updates, for the shipping fields, the first name and the email. The
     * business id comes from BizDataManager.AppSettings, not from a parameter, and a customer with
     * no existing row is left unchanged.
     */
    public static void updateShippingFromOrder(String custId, PTOrderObject order) {
        DatabaseHelper helper = new DatabaseHelper(PaptapApplication.getAppContext());
        // Order values are escaped; custId and the business id are inserted raw.
        String query = String.format("update tbl_Customers set cust_ship_name='%s',cust_ship_address1='%s',cust_ship_address2='%s',cust_ship_country='%s',cust_ship_state='%s',cust_ship_zip='%s',cust_ship_phone='%s',cust_ship_city='%s' where cust_id='%s' and cust_biz_id=%s", AppUtils.escapeForSql(order.getShipName()), AppUtils.escapeForSql(order.getShipAddress1()), AppUtils.escapeForSql(order.getShipAddress2()), AppUtils.escapeForSql(order.getShipCountry()), AppUtils.escapeForSql(order.getShipState()), AppUtils.escapeForSql(order.getShipZip()), AppUtils.escapeForSql(order.getShipPhone()), AppUtils.escapeForSql(order.getShipCity()), custId, BizDataManager.AppSettings.bizInfo.getBizId());
        helper.execute(query);

        queryCustomer(BizDataManager.AppSettings.bizInfo.getBizId(), custId);
        query = String.format("update tbl_Customers set cust_first_name='%s' where cust_id='%s' and cust_biz_id=%s", AppUtils.escapeForSql(order.getCustName()), custId, BizDataManager.AppSettings.bizInfo.getBizId());
        helper.execute(query);

        query = String.format("update tbl_Customers set cust_email='%s' where cust_id='%s' and cust_biz_id=%s", AppUtils.escapeForSql(order.getCustEmail()), custId, BizDataManager.AppSettings.bizInfo.getBizId());
        helper.execute(query);
    }

    /**
     * A plain insert, not insert or replace. cust_send_email is fixed to 1 and the business comes
     * from the app settings.
     */
    public static void insertCustomerFromOrder(String custId, PTOrderObject order) {
        DatabaseHelper helper = new DatabaseHelper(PaptapApplication.getAppContext());
        String query = String.format("insert into tbl_Customers (cust_id,cust_biz_id,cust_send_email,cust_first_name,cust_email,cust_phone1,cust_ship_name,cust_ship_address1,cust_ship_address2,cust_ship_country,cust_ship_state,cust_ship_zip,cust_ship_phone,cust_ship_city) values ('%s',%s,1,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')", custId, BizDataManager.AppSettings.bizInfo.getBizId(), AppUtils.escapeForSql(order.getCustName()), AppUtils.escapeForSql(order.getCustEmail()), AppUtils.escapeForSql(order.getCustPhone()), AppUtils.escapeForSql(order.getShipName()), AppUtils.escapeForSql(order.getShipAddress1()), AppUtils.escapeForSql(order.getShipAddress2()), AppUtils.escapeForSql(order.getShipCountry()), AppUtils.escapeForSql(order.getShipState()), AppUtils.escapeForSql(order.getShipZip()), AppUtils.escapeForSql(order.getShipPhone()), AppUtils.escapeForSql(order.getShipCity()));
        helper.execute(query);
    }

    /**
     * fields and values must be comma-joined fragments with the same count and order, and the
     * values already quoted and escaped. For example, "cust_first_name" with "'Ann'" gives insert
     * into tbl_Customers (cust_id,cust_biz_id,cust_first_name) values ('<custId>',<bizId>,'Ann').
     */
    public static void insertCustomerValues(String bizId, String custId, String fields, String values) {
        DatabaseHelper helper = new DatabaseHelper(PaptapApplication.getAppContext());
        String query = String.format("insert into tbl_Customers (cust_id,cust_biz_id,%s) values ('%s',%s,%s)", fields, custId, bizId, values);
        helper.execute(query);
    }

    public static void updateCustomerColumns(String bizId, String custId, String updateString) {
        DatabaseHelper helper = new DatabaseHelper(PaptapApplication.getAppContext());
        String query = String.format("update tbl_Customers set %s where cust_id='%s' and cust_biz_id=%s", updateString, custId, bizId);
        helper.execute(query);
    }


    /**
     * The reply comes back through onResult with code 20 and reaches the listener as
     * PTCustomerData. An exception while starting the request is swallowed, and the listener then
     * hears nothing.
     */
    public void fetchCustomerDetails(String bizId, String custId) {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            try {
                String url = "";
                url = String.format("%s/api/app_admin.php?action=%s&customer_id_for_admin=%s&bizid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "getCustomer", custId, bizId);

                apiClass apc = new apiClass(CUSTOMER_DETAILS_REQUEST, this, PaptapApplication.getAppContext());
                // The second array element is null here, while other calls pass bizId. Calls that
                // send data add a third element holding the "data=..." string.
                apc.execute(new String[]{url, null});
            } catch (Exception e) {

            }
        } else {
            if (listener != null)
                listener.onResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
        }
    }

    /**
     * plugin fills the oneDevice parameter and admin fills isadmin. CustomerSyncer passes 1 and 0.
     */
    public void fetchCustomers(String bizId, int plugin, int admin) {
        fetchCustomersFiltered(bizId, plugin, admin, "");
    }

    /**
     * Uses code 602, whose reply reaches the listener as the raw string. queryString goes into qs
     * without URL encoding.
     */
    public void fetchCustomersFiltered(String bizId, int plugin, int admin, String queryString) {
        int CUSTOMERS_REQUEST = 602;
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            try {
                String url = "";
                url = String.format("%s/api/get_customers.php?bizid=%s&oneDevice=%s&isadmin=%s&qs=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), bizId, plugin, admin, queryString);
                apiClass apc = new apiClass(CUSTOMERS_REQUEST, this, PaptapApplication.getAppContext());
                apc.execute(new String[]{url, bizId});
            } catch (Exception e) {

            }
        } else {
            if (listener != null)
                listener.onResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Code 1; the raw reply string is passed to the listener.
     */
    public void fetchGroupCustomers(String bizId, String groupId) {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            try {
                String url = "";
                url = String.format("%s/api/app_admin.php?action=%s&groupid=%s&bizid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "getGroupCustomers", groupId, bizId);

                apiClass apc = new apiClass(GROUP_CUSTOMERS_REQUEST, this, PaptapApplication.getAppContext());
                apc.execute(new String[]{url, null});
            } catch (Exception e) {

            }
        } else {
            if (listener != null)
                listener.onResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Sends each customer's number with its isGroupConnected flag as "checked". An empty list
     * still sends "data=[]", and a customer whose put throws is left out of the array.
     */
    public void saveGroupCustomers(String bizId, String groupId, ArrayList<PTCustomer> customers) {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            JSONArray jsonArr = new JSONArray();
            if (customers.size() > 0) {
                for (int i = 0; i < customers.size(); i++) {
                    PTCustomer customer = customers.get(i);
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("cust_number", customer.getCustNumber());
                        jsonObj.put("checked", customer.isGroupConnected());
                        jsonArr.put(jsonObj);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            // For example:
            // data=[{"cust_number":"17","checked":true},{"cust_number":"23","checked":false}].
            String json = String.format("data=%s", jsonArr.toString());

            String url = "";
            url = String.format("%s/api/app_admin.php?action=%s&bizid=%s&groupid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "saveGroupCustomers", bizId, groupId);


            apiClass apiClassObj = new apiClass(2, this, PaptapApplication.getAppContext());
            apiClassObj.execute(new String[]{url, bizId, json});
        } else {
            if (listener != null)
                listener.onResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Same payload shape as saveGroupCustomers, keyed by group_id with isConnected as "checked".
     * Completion reaches the listener as code 21 with a null response.
     */
    public void setCustomerGroups(String bizId, String custId, ArrayList<CustomerGroup> groups) {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            JSONArray jsonArr = new JSONArray();
            if (groups.size() > 0) {
                for (int i = 0; i < groups.size(); i++) {
                    CustomerGroup customer = groups.get(i);
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("group_id", customer.getId());
                        jsonObj.put("checked", customer.isConnected());
                        jsonArr.put(jsonObj);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            String json = String.format("data=%s", jsonArr.toString());

            String url = "";
            url = String.format("%s/api/app_admin.php?action=%s&bizid=%s&custid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "setCustomerGroups", bizId, custId);

            apiClass apc = new apiClass(CUSTOMER_GROUPS_REQUEST, this, PaptapApplication.getAppContext());
            apc.execute(new String[]{url, bizId, json});
        } else {
            if (listener != null)
                listener.onResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Unlike the fetches, this runs without a connectivity check. Code 22 returns the raw reply,
     * and no parameter is URL-encoded.
     */
    public void redeemCoupon(String bizId, String couponId, String code, String deviceId) {
        String url = String.format("%s/api/app_admin.php?action=%s&bizid=%s&couponId=%s&code=%s&custDeviceId=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "redeemCoupon", bizId, couponId, code, deviceId);


        apiClass apiClassObj = new apiClass(REDEEM_REQUEST, this, PaptapApplication.getAppContext());
        apiClassObj.execute(new String[]{url, null});
    }

    /**
     * Shares code 22 with redeemCoupon, so both replies reach the listener with the same type.
     */
    public void redeemReward(String bizId, String rewardId, String code, String deviceId) {
        String url = String.format("%s/api/app_admin.php?action=%s&bizid=%s&rewardId=%s&code=%s&custDeviceId=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "redeemReward", bizId, rewardId, code, deviceId);


        apiClass apiClassObj = new apiClass(REDEEM_REQUEST, this, PaptapApplication.getAppContext());
        apiClassObj.execute(new String[]{url, null});
    }

    /**
     * Code 23 returns the raw reply. userId is sent as the custid parameter.
     */
    public void punchLoyalty(String bizId, String cardId, String programId, String userId) {
        String url = String.format("%s/api/app_admin.php?action=%s&bizid=%s&cardId=%s&programId=%s&custid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "punchLoyalty", bizId, cardId, programId, userId);

        apiClass apiClassObj = new apiClass(PUNCH_LOYALTY_REQUEST, this, PaptapApplication.getAppContext());
        apiClassObj.execute(new String[]{url, null});
    }

    /**
     * An element that is not a JSONObject throws ClassCastException and is skipped. parseCustomer
     * catches its own errors, so a partly parsed customer is still added.
     */
    public static ArrayList<PTCustomer> parseCustomers(JSONArray customersArray) {
        ArrayList<PTCustomer> customers = new ArrayList<PTCustomer>();
        for (int i = 0; i < customersArray.length(); i++) {
            try {
                JSONObject customerJ = (JSONObject) customersArray.get(i);

                PTCustomer customer = parseCustomer(customerJ);

                customers.add(customer);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return customers;
    }

    /**
     * The required keys are read in order, and the first missing one stops parsing. Every later
     * field, including the optional ones, then keeps its PTCustomer default.
     */
    public static PTCustomer parseCustomer(JSONObject customerJ) {
        PTCustomer customer = new PTCustomer();
        try {
            customer.setCustId(customerJ.getString("cust_id"));
            customer.setBizId(customerJ.getString("cust_biz_id"));
            customer.setCustFirstName(customerJ.getString("cust_first_name"));
            customer.setCustEmail(customerJ.getString("cust_email"));
            customer.setCustPhone1(customerJ.getString("cust_phone1"));
            customer.setCustPhone2(customerJ.getString("cust_phone2"));
            customer.setCustAddress(customerJ.getString("cust_address"));
            customer.setCustCity(customerJ.getString("cust_city"));
            customer.setCustZip(customerJ.getString("cust_zip"));
            customer.setCustState(customerJ.getString("cust_state"));
            customer.setCustCountry(customerJ.getString("cust_country"));
            customer.setCustGender(customerJ.getString("cust_gender"));
            customer.setCustBirthDate(customerJ.getString("cust_birth_date"));
            customer.setCustWeddingDate(customerJ.getString("cust_wedding_date"));
            customer.setCustPic(customerJ.getString("cust_pic"));

            // These keys are optional and are read only when present.
            if (customerJ.has("cust_last_seen")) customer.setCustLastSeen(customerJ.getString("cust_last_seen"));
            if (customerJ.has("cust_reg_date")) customer.setCustRegDate(customerJ.getString("cust_reg_date"));
            if (customerJ.has("new_messages")) customer.setNewMessages(customerJ.getString("new_messages"));
            if (customerJ.has("msg_text")) customer.setLastMessageText(customerJ.getString("msg_text"));
            if (customerJ.has("msg_time")) customer.setLastMessageDate(customerJ.getString("msg_time"));

            // Only the string "1" counts as connected; any other value gives false.
            if (customerJ.has("connected_to_group")) customer.setGroupConnected(customerJ.getString("connected_to_group").equals("1"));

            if (customerJ.has("cust_number")) customer.setCustNumber(customerJ.getString("cust_number"));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return customer;
    }

    /**
     * Code 600 returns the raw reply. Only the name is URL-encoded. If UTF-8 encoding fails, the
     * URL becomes null and the request is still started.
     */
    public void validatePhoneNumber(String bizId, String name, String phone, int code, int exists) {
        int VALIDATE_PHONE_REQUEST = 600;
        String URL = "";

        apiClass api = new apiClass(VALIDATE_PHONE_REQUEST, this, PaptapApplication.getAppContext());
        try {
            URL = String.format("%s/api/validate_full_phone_number.php?bizid=%s&fullName=%s&phone=%s&countryCode=%s&checkExistence=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), bizId, URLEncoder.encode(name, "utf-8"), phone, code, exists);
        } catch (UnsupportedEncodingException ue) {
            ThrowableExtension.printStackTrace(ue);
            URL = null;
        }
        api.execute(new String[]{URL, bizId});

    }

    /**
     * create sets welcome to "1", otherwise "0". Code 601 returns the raw reply, and code goes
     * into the URL without encoding.
     */
    public void validatePhoneCode(String bizId, String code, boolean create) {
        int VALIDATE_CODE_REQUEST = 601;
        String URL = "";

        apiClass api = new apiClass(VALIDATE_CODE_REQUEST, this, PaptapApplication.getAppContext());
        String welcome = "0";
        if (create) welcome = "1";
        URL = String.format("%s/api/validate_phone_code.php?bizid=%s&code=%s&welcome=" + welcome + "&result_type=json", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), bizId, code);

        api.execute(new String[]{URL, bizId});
    }

    /**
     * Code 3; the raw reply string is passed to the listener.
     */
    public void fetchDateCustomers(String bizId, String dateId) {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            try {
                String url = "";
                url = String.format("%s/api/app_admin.php?action=%s&dateid=%s&bizid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "getDateCustomers", dateId, bizId);

                apiClass apc = new apiClass(3, this, PaptapApplication.getAppContext());
                apc.execute(new String[]{url, null});
            } catch (Exception e) {

            }
        } else {
            if (listener != null)
                listener.onResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Same payload as saveGroupCustomers, reusing isGroupConnected as the "checked" flag, with
     * classid added to the URL. Code 4 returns the raw reply.
     */
    public void saveDateCustomers(String bizId, String dateId, ArrayList<PTCustomer> customers, String classId) {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            JSONArray jsonArr = new JSONArray();
            if (customers.size() > 0) {
                for (int i = 0; i < customers.size(); i++) {
                    PTCustomer customer = customers.get(i);
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("cust_number", customer.getCustNumber());
                        jsonObj.put("checked", customer.isGroupConnected());
                        jsonArr.put(jsonObj);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            String json = String.format("data=%s", jsonArr.toString());

            String url = "";
            url = String.format("%s/api/app_admin.php?action=%s&bizid=%s&dateid=%s&classid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "saveDateCustomers", bizId, dateId, classId);


            apiClass apiClassObj = new apiClass(4, this, PaptapApplication.getAppContext());
            apiClassObj.execute(new String[]{url, bizId, json});
        } else {
            if (listener != null)
                listener.onResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Does nothing at all when offline, and the listener is not told. Code 0 is also the type used
     * for no-internet notices elsewhere. label is sent unencoded as status.
     */
    public void setCustomerHistory(String bizId, String label) {
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            try {
                String url = "";
                url = String.format("%s/api/user_api.php?action=%s&status=%s&bizid=%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "setCustomerHistory", label, bizId);

                apiClass apc = new apiClass(0, this, PaptapApplication.getAppContext());
                apc.execute(new String[]{url, null});
            } catch (Exception e) {

            }
        }
    }


    //parse and save customers friends
    public static void saveFriends(String bizId, JSONArray array) {
        // Runs one insert or replace per friend, with fr_id, bizId and fr_earned_points unquoted
        // as numbers. A JSONException ends the loop, and the friends already written stay saved.
        DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                String query = String.format("insert or replace into tbl_friends (fr_id,fr_biz_id,fr_name,fr_registration_date,fr_earned_points) values (%s,%s,'%s','%s',%s)", object.getString("fr_id"), bizId, AppUtils.escapeForSql(object.getString("fr_name")), AppUtils.escapeForSql(object.getString("fr_registration_date")), object.getString("fr_earned_points"));
                db.execute(query);
            }

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    //load customers friends
    public static ArrayList<PTIndexedLabel> loadFriends(String bizId) {
        // Ordered by earned points, highest first. Each row maps fr_id to index, fr_name to label,
        // the registration date to hint and points to count. Integer.parseInt throws on
        // non-numeric ids or points, and that exception is not caught here. An empty table returns
        // an empty list.
        DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
        ArrayList<PTIndexedLabel> data = new ArrayList<>();
        Cursor cursor = db.query(String.format("select * from tbl_friends where fr_biz_id=%s order by fr_earned_points desc", bizId));
        if (cursor.getCount() > 0) {
            // The cursor must be positioned on the first row before the do-while reads it; the
            // count check above keeps this from running on an empty result.
            cursor.moveToFirst();
            do {
                PTIndexedLabel friend = new PTIndexedLabel();
                friend.setIndex(Integer.parseInt(cursor.getString(cursor.getColumnIndex("fr_id"))));
                friend.setLabel(cursor.getString(cursor.getColumnIndex("fr_name")));
                friend.setHint(cursor.getString(cursor.getColumnIndex("fr_registration_date")));
                friend.setCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("fr_earned_points"))));

                data.add(friend);
            } while (cursor.moveToNext());
        }

        return data;
    }


    /**
     * Brings this device's customer record of a business from the server into tbl_Customers
     * (get_customers.php for this device only, answered as request 602).
     */
    static class CustomerSyncer implements ResponseListener {
        void sync(String bizId) {
            // Asks for this device's records only (oneDevice=1) as a non-admin, and passes itself
            // as the listener for the reply.
            new CustomerService(this).fetchCustomers(bizId, 1, 0);
        }

        @Override
        public void onResponse(int type, Object response) {
            // Any other type, including the offline 0 notice, is ignored. The reply can be a bare
            // array such as "[{...}]" or an object such as {"rows":[{...}]}, and both forms end up
            // in saveCustomersToDb.
            if (type == 602) {
                try {
                    String text = response.toString().trim();
                    saveCustomersToDb(text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).getJSONArray("rows"));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }
}
