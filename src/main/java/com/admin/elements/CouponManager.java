/*
 * Loads, hides and deletes the current business's coupons through admin API calls, turns coupon
 * JSON into PTCouponObject instances, and writes a product into the local coupon table. Each
 * network method first checks connectivity. It then builds a GET URL from the stored "paptapUrl"
 * preference and the business id, and runs an apiClass request with a numeric tag. The response
 * string returns through onResult and goes unchanged, with that tag, to the caller's listener, so
 * callers tell the list (71), hide (2) and delete (3) replies apart by tag. The activity given to
 * the constructor must be a MyApp, because each network method casts it.
 */
package com.admin.elements;

import android.app.Activity;
import android.view.ViewGroup;

import com.lormeDex.MyApp;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTProductObject;
import com.global.PaptapApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements apiClass.ResultListener so that each request it starts reports back here before being
 * relayed to the listener.
 */
public class CouponManager implements apiClass.ResultListener {
    private Activity activity;
    private ResultListener listener;

    /**
     * Leaves activity and listener null, which only suits the static helpers parseCouponList,
     * parseCoupon and insertCoupon.
     */
    public CouponManager() {
    }

    public CouponManager(Activity activity,
            ResultListener listener) {
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Receives the tag of the finished request and the raw response, which onResult passes as a
     * String.
     */
    public interface ResultListener {
        public void onResult(int resultTag, Object object);
    }

    /**
     * Always sends active=0, the same request as loadCoupons(false).
     */
    public void reloadCoupons() {
        loadCoupons(false);
    }

    public void loadCoupons(boolean activeOnly) {
        // Callers recognise the coupon list response by this tag.
        final int TAG = 71;
        // When offline, no request is made and the listener is never called; the user only sees an
        // error toast.
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            String active = activeOnly ? "1" : "0";
            apiClass api = new apiClass(TAG, this, PaptapApplication.getAppContext());
            // For a business id of 12 with activeOnly true, the path part is
            // /api/app_admin.php?action=getCouponsList&bizid=12&active=1, appended to the stored
            // base URL.
            String urlSuffix = String.format("%s/api/app_admin.php?action=%s&bizid=%s&active=%s", AppUtils.getPreference(
                    "paptapUrl", PaptapApplication.getAppContext()), "getCouponsList", ((MyApp) activity).appData.getBizId(),
                    active);
            api.execute(urlSuffix, null);
        }
        else {
            AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }

    }

    /**
     * A JSONException on any element ends the loop, and the coupons parsed so far are returned. A
     * null array throws instead of returning an empty list. Errors inside parseCoupon never reach
     * this loop, because parseCoupon catches its own.
     */
    public static ArrayList<PTCouponObject> parseCouponList(JSONArray jArr) {
        ArrayList<PTCouponObject> list = new ArrayList<PTCouponObject>();
        try {
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject obj = jArr.getJSONObject(i);
                list.add(parseCoupon(obj));
            }
        }
        catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return list;
    }

    /**
     * Reads the required keys with getString, which throws on a missing key. The catch then stops
     * filling the coupon at that point, so the result can be partly set but is never null.
     * Optional keys are guarded with has().
     */
    public static PTCouponObject parseCoupon(JSONObject obj) {
        PTCouponObject coupon = new PTCouponObject();
        try {
            coupon.setRecordId(obj.getString("recordID"));
            coupon.setBizId(obj.getString("bizID"));
            coupon.setType(obj.getString("cuponType"));
            coupon.setNumberOfClaims(obj.getString("cuponClaimed"));
            coupon.setHeader(obj.getString("cuponHeader"));
            coupon.setCouponImageName(obj.getString("cuponImage"));
            coupon.setShortDescription(obj.getString("shortDescription"));
            coupon.setTimeLeft(obj.getString("timeLeft"));
            coupon.setHours(obj.getString("hours"));
            coupon.setDisclaimer(obj.getString("disclaimer"));
            coupon.setFulldescription(obj.getString("full_description"));
            coupon.setTermsLink(obj.getString("terms"));
            if (obj.has("enddate")) {
                coupon.setEndDate(obj.getString("enddate"));
            }
            if (obj.has("date")) {
                coupon.setStartDate(obj.getString("date"));
            }
            coupon.setIconImageName(obj.getString("bizIcon"));
            coupon.setCategoryName(obj.getString("cat_name"));
            coupon.setPrice(obj.getString("price"));
            coupon.setVat(obj.getString("vat"));
            coupon.setItemId(obj.getString("item_id"));
            // A non-numeric item_type throws NumberFormatException, so no field after this one is
            // set.
            coupon.setItemType(Integer.parseInt(obj.getString("item_type")));
            coupon.setLongi(obj.getString("long"));
            coupon.setLati(obj.getString("lati"));
            coupon.setSms(obj.getString("sms"));
            coupon.setPhone(obj.getString("call"));
            coupon.setEmail(obj.getString("email"));
            coupon.setRedeemCode(obj.getString("redeem_code"));
            coupon.setRedeemDate(obj.getString("cou_redeem_date"));
            // Each of these flags is true only for the exact string "1"; a value such as "true"
            // gives false.
            coupon.setActive(obj.getString("active").equals("1"));
            coupon.setExpired(obj.getString("expire").equals("1"));
            coupon.setVisible(obj.getString("visible").equals("1"));
            if (obj.has("haveOrders")) {
                // The test is inverted compared with the flags above: any value except "0" counts
                // as having orders, so "3" gives true.
                coupon.setHeveOrders(!obj.getString("haveOrders").equals("0"));
            }
            if (obj.has("cuponTypeId")) {
                coupon.setCouponTypeId(obj.getString("cuponTypeId"));
            }
            if (obj.has("buy")) {
                coupon.setBuy(obj.getString("buy"));
            }
            if (obj.has("get")) {
                coupon.setGet(obj.getString("get"));
            }
            if (obj.has("value")) {
                coupon.setValue(obj.getString("value"));
            }
            if (obj.has("symbol")) {
                coupon.setSymbol(obj.getString("symbol"));
            }
            if (obj.has("symbol_id")) {
                coupon.setSymbolId(obj.getString("symbol_id"));
            }
            if (obj.has("discountId")) {
                coupon.setDiscountId(obj.getString("discountId"));
            }
            if (obj.has("from_time")) {
                coupon.setFromTime(obj.getString("from_time"));
            }
            if (obj.has("to_time")) {
                coupon.setToTime(obj.getString("to_time"));
            }
            
        }
        catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return coupon;
    }

    /**
     * Shows a progress indicator before the request; nothing in this class hides it. toState is
     * sent exactly as given.
     */
    public void hideCoupon(String coupon, String toState) {
        final int TAG = 2;
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            apiClass api = null;
            ((MyApp) activity).showProgress("");
            api = new apiClass(TAG, this, PaptapApplication.getAppContext());
            String urlSuffix = String.format(
                    "%s/api/app_admin.php?action=%s&bizid=%s&couponid=%s&tostate=%s", AppUtils.getPreference("paptapUrl",
                            PaptapApplication.getAppContext()), "hideCoupon", ((MyApp) activity).appData.getBizId(),
                    coupon, toState);
            api.execute(urlSuffix, null);
        }
        else {
            AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Uses tag 3, so the listener can tell a delete reply from a hide reply.
     */
    public void deleteCoupon(String couponId) {
        final int TAG = 3;
        if (AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            apiClass api = null;
            ((MyApp) activity).showProgress("");
            api = new apiClass(TAG, this, PaptapApplication.getAppContext());
            String urlSuffix = String.format("%s/api/app_admin.php?action=%s&bizid=%s&couponid=%s", AppUtils.getPreference(
                    "paptapUrl", PaptapApplication.getAppContext()), "deleteCoupon", ((MyApp) activity).appData.getBizId(), couponId);
            api.execute(urlSuffix, null);
        }
        else {
            AppUtils.showToastDefault(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet), "error");
        }

    }
    
    /**
     * Requires a listener from the two-argument constructor; the tag from the request is passed
     * along unchanged.
     */
    @Override
    public void onResult(int resultTag, String result) {
        // The String result is delivered as the Object parameter, so listeners must cast it back.
        listener.onResult(resultTag, result);
    }

    // Stores the product as a coupon row in the local database.
    public static void insertCoupon(PTProductObject prod) {
        // The claimed count is stored plus one; for example "4" becomes 5. A null or non-numeric
        // count throws here, before any SQL runs.
        int prodId = Integer.parseInt(prod.getCouponClaimed()) + 1;
        // The first 21 placeholders are quoted in the template. price, vat and item_id have no
        // quotes because sqlValue already adds them, or gives NULL. Category name is written
        // empty, and long and lati are written as "0". The business id and the count come from
        // values outside prod and are not escaped.
        String query = String.format("INSERT INTO tbl_coupons (cou_id,cou_biz_id,cou_type,cou_laimed,cou_header,cou_image,cou_description,cou_timeLeft,cou_hours,cou_disclaimer,cou_fulldescription,cou_terms,cou_enddate,cou_bizIcon,cou_cat_name,cou_long,cou_lati,cou_call,cou_sms,cou_email,cou_bizShortName,price,vat,item_id,redeem_code ) VALUES ( '%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s',%s,%s,%s,'%s')",
                AppUtils.escapeForSql(prod.getRecordId()),
                BizDataManager.AppSettings.BizInfo.getBizId(), AppUtils.escapeForSql(prod.getCouponType()) ,
                prodId, AppUtils.escapeForSql(prod.getProductName()), AppUtils.escapeForSql(prod.getProductImageUrl()), AppUtils.escapeForSql(prod.getShortDescription()), 
                AppUtils.escapeForSql(prod.getTimeLeft()), AppUtils.escapeForSql(prod.getHours()), AppUtils.escapeForSql(prod.getDisclaimer()),
                AppUtils.escapeForSql(prod.getFulldescription()), AppUtils.escapeForSql(prod.getTermsLink()), AppUtils.escapeForSql(prod.getEnddate()), 
                AppUtils.escapeForSql(BizDataManager.AppSettings.BizInfo.getBizIcon()), "", "0", "0", AppUtils.escapeForSql(BizDataManager.AppSettings.BizInfo.getPhone()), 
                AppUtils.escapeForSql(BizDataManager.AppSettings.BizInfo.getCellPhone()), AppUtils.escapeForSql(BizDataManager.AppSettings.BizInfo.getEmail()), 
                AppUtils.escapeForSql(BizDataManager.AppSettings.BizInfo.getBizName()), sqlValue(prod.getPrice()), sqlValue(BizDataManager.AppSettings.getTaxRate()),
                sqlValue(prod.getItemId()), AppUtils.escapeForSql(prod.getRedeemCode()));

            // Each call opens a new DatabaseHelper and runs the single INSERT.
            new DatabaseHelper(PaptapApplication.getAppContext()).executeQuery(query);
    }

    /**
     * Turns a value into an SQL literal: null becomes the unquoted keyword NULL, and anything else
     * is escaped and quoted, so 17.5 becomes '17.5'.
     */
    private static String sqlValue(Object value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + AppUtils.escapeForSql(String.valueOf(value)) + "'";
    }
}
