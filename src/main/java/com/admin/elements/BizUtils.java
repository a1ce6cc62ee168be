/*
 * Admin-side helpers for three jobs. They turn the server's business list into PTAppData items and
 * record each business as administered in the local database. They replace the stored sub-category
 * table. They store and test permission sets in preferences, where savePermissions writes three
 * JSON objects that setPermissionVisibility, hasPermission and hasModulePermission later read
 * back. Those readers check only whether a key is present, never its stored value. ScannerView
 * sets up the paint and square shape of a barcode-scanner viewfinder.
 */
package com.admin.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.biz.dataManagement.PTAppData;
import com.global.PaptapApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import devTools.AppUtils;
import devTools.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizUtils {
    /**
     * Called once per parsed business from parseBizList. The id goes into the statement unquoted,
     * and ba_code is always '1'.
     */
    private static void markBizAdmin(String biz_id) {
        DatabaseHelper helper = new DatabaseHelper(PaptapApplication.getAppContext());
        String baQuery = String.format("INSERT OR REPLACE INTO tbl_Biz_Admin (ba_biz_id,ba_code) values (%s,'1')", biz_id);
        helper.execute(baQuery);
    }

    /**
     * The twelve fields read with getString are required, and a missing one throws and ends the
     * loop. In that case the list parsed so far is returned and no later business is recorded.
     * Fields guarded by has() are optional and keep their PTAppData defaults.
     */
    public static ArrayList<PTAppData> parseBizList(JSONArray bizListArray) {
        ArrayList<PTAppData> bizItems = new ArrayList<>();
        try {
            for (int i = 0; i < bizListArray.length(); i++) {
                JSONObject jsonObject = bizListArray.getJSONObject(i);
                PTAppData currOBJ = new PTAppData();
                currOBJ.setName(AppUtils.nullToEmpty(jsonObject.getString("biz_name")));
                currOBJ.setAppId(AppUtils.nullToEmpty(jsonObject.getString("biz_id")));
                currOBJ.setFirstModuleId(AppUtils.nullToEmpty(jsonObject.getString("biz_first_mod_id")));
                currOBJ.setNumberOfModules(AppUtils.nullToEmpty(jsonObject.getString("biz_mod_count")));
                currOBJ.setViewType(AppUtils.nullToEmpty(jsonObject.getString("current_view_type")));
                currOBJ.setAppLayout(AppUtils.nullToEmpty(jsonObject.getString("biz_layout")));
                currOBJ.setIconImageName(AppUtils.nullToEmpty(jsonObject.getString("biz_icon")));
                currOBJ.setInstalls(AppUtils.nullToEmpty(jsonObject.getString("installs")));
                currOBJ.setPushLeft(AppUtils.nullToEmpty(jsonObject.getString("biz_push_left")));
                currOBJ.setCouponsLeft(AppUtils.nullToEmpty(jsonObject.getString("biz_coupon_left")));
                currOBJ.setBizThemeName(AppUtils.nullToEmpty(jsonObject.getString("biz_theme_name")));
                currOBJ.setTotalRevenue(AppUtils.nullToEmpty(jsonObject.getString("total_revenue")));
                if (jsonObject.has("biz_is_owner")) {
                    // Owner only when the value is exactly "1".
                    currOBJ.setIsOwner(jsonObject.getString("biz_is_owner").equals("1"));
                }
                if (jsonObject.has("client_id")) {
                    currOBJ.setClientId(jsonObject.getInt("client_id"));
                }
                if (jsonObject.has("reseller_id")) {
                    currOBJ.setResellerId(jsonObject.getInt("reseller_id"));
                }
                if (jsonObject.has("biz_ac_id")) {
                    currOBJ.setAccountId(jsonObject.getInt("biz_ac_id"));
                }
                if (jsonObject.has("currency")) {
                    currOBJ.setCurrency(AppUtils.nullToEmpty(jsonObject.getString("currency")));
                }
                if (jsonObject.has("currencySymbol")) {
                    currOBJ.setSymbol(AppUtils.nullToEmpty(jsonObject.getString("currencySymbol")));
                }
                if (jsonObject.has("currencySymbolId")) {
                    currOBJ.setSymbolId(AppUtils.nullToEmpty(jsonObject.getString("currencySymbolId")));
                }
                if (jsonObject.has("biz_permissions")) {
                    currOBJ.setPermissions(AppUtils.nullToEmpty(jsonObject.getString("biz_permissions")));
                }
                if (jsonObject.has("biz_status")) {
                    currOBJ.setBizStatus(AppUtils.nullToEmpty(jsonObject.getString("biz_status")));
                }
                if (jsonObject.has("biz_trial_days")) {
                    currOBJ.setBizTrialDays(AppUtils.nullToEmpty(jsonObject.getString("biz_trial_days")));
                }
                if (jsonObject.has("biz_on_sale")) {
                    currOBJ.setBizOnSale(jsonObject.getInt("biz_on_sale"));
                }
                if (jsonObject.has("billing_currency_code")) {
                    currOBJ.setBillingCurrency(jsonObject.getString("billing_currency_code"));
                }
                if (jsonObject.has("billing_currency_symbol")) {
                    currOBJ.setBillingSymbol(jsonObject.getString("billing_currency_symbol"));
                }
                bizItems.add(currOBJ);
                // Runs after the item is added, so every returned business also gets a
                // tbl_Biz_Admin row.
                markBizAdmin(AppUtils.nullToEmpty(jsonObject.getString("biz_id")));
            }
        } catch (JSONException exception) {
            ThrowableExtension.printStackTrace(exception);
        }
        return bizItems;
    }

    /**
     * A null array leaves the table untouched. Otherwise the table is emptied first and refilled,
     * so it mirrors the latest array. A JSONException partway through leaves only the categories
     * inserted before the failure. Names are escaped and quoted, while the two ids are inserted
     * unquoted.
     */
    public static void saveSubCategories(JSONArray jsCategories) {
        try {
            if (jsCategories != null) {
                DatabaseHelper helper = new DatabaseHelper(PaptapApplication.getAppContext());
                helper.execute("delete from tbl_sub_categories");
                for (int i = 0; i < jsCategories.length(); i++) {
                    JSONObject categoryObj = jsCategories.getJSONObject(i);
                    String insertQuery = String.format("INSERT INTO tbl_sub_categories (sub_sub_id, sub_cat_id,sub_name_heb,sub_name_eng,sub_name_rus) VALUES (%s,%s,'%s','%s','%s')",
                            categoryObj.getString("cat_id"), categoryObj.getString("cat_parent_id"),
                            AppUtils.escapeForSql(categoryObj.getString("cat_name_heb")),
                            AppUtils.escapeForSql(categoryObj.getString("cat_name_eng")),
                            AppUtils.escapeForSql(categoryObj.getString("cat_name_rus"))
                    );
                    helper.execute(insertQuery);
                }
            }
        } catch (JSONException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Sorts entries into three sets. A value of "none" puts the name into permissions, and its
     * module, unless "0", into permissionsModule. Any other value puts the name into
     * permissionsSelf. Every stored value is false, so only the keys matter. For example,
     * {name:"push", value:"none", module:"12"} yields permissions {"push":false} and
     * permissionsModule {"12":false}.
     */
    public static void savePermissions(JSONArray jsonArray) {
        JSONObject permissions = new JSONObject(),
                selfPermissions = new JSONObject(),
                modulePermissions = new JSONObject();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject permission = jsonArray.getJSONObject(i);
                if (permission.getString("value").equals("none")) {
                    permissions.put(permission.getString("name"), false);
                    // A module value of "0" marks no module, so it is not added to the module set.
                    if (permission.getString("module") != null && !permission.getString("module").equals("0")) {
                        modulePermissions.put(permission.getString("module"), false);
                    }
                } else {
                    selfPermissions.put(permission.getString("name"), false);
                }
            }
        } catch (JSONException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        // All three preferences are overwritten on every call, and earlier sets are discarded.
        // After a JSONException they still hold the entries collected before the failure.
        AppUtils.saveStringPreference("permissions", permissions, PaptapApplication.getAppContext());
        AppUtils.saveStringPreference("permissionsSelf", selfPermissions, PaptapApplication.getAppContext());
        AppUtils.saveStringPreference("permissionsModule", modulePermissions, PaptapApplication.getAppContext());
    }

    /**
     * Hides the view and returns true when the name is a key of the stored "permissions" object.
     * Otherwise it shows the view and returns false. If the stored text is not valid JSON, the
     * view is left as it was and false is returned.
     */
    public static boolean setPermissionVisibility(View view, String preference){
        try {
            JSONObject perms = new JSONObject(AppUtils.getPreference("permissions", PaptapApplication.getAppContext()));
            if (perms.has(preference)) {
                view.setVisibility(View.GONE);
                return true;
            } else {
                view.setVisibility(View.VISIBLE);
            }
        } catch (JSONException exception) {
            ThrowableExtension.printStackTrace(exception);
        }
        return false;
    }

    /**
     * True only when the name is a key of the stored "permissions" object. A parse failure returns
     * false.
     */
    public static boolean hasPermission(String preference){
        try {
            JSONObject perms = new JSONObject(AppUtils.getPreference("permissions", PaptapApplication.getAppContext()));
            if (perms.has(preference)) {
                return true;
            }
        } catch (JSONException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return false;
    }

    /**
     * Same presence test against "permissionsModule", whose keys are module ids taken from
     * savePermissions.
     */
    public static boolean hasModulePermission(String moduleId){
        try {
            JSONObject perms = new JSONObject(AppUtils.getPreference("permissionsModule", PaptapApplication.getAppContext()));
            if (perms.has(moduleId)) {
                return true;
            }
        } catch (JSONException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return false;
    }

    /**
     * Shows the view only when the "AdminID" preference is not "-1" and hasPermission is true. The
     * return value is the opposite of visibility: true means the view was hidden.
     */
    public static boolean setAdminVisibility(View view, boolean hasPermission) {
        if (!AppUtils.getPreference("AdminID", PaptapApplication.getAppContext()).equals("-1") && hasPermission) {
            view.setVisibility(View.VISIBLE);
            return false;
        }
        view.setVisibility(View.GONE);
        return true;
    }

    /**
     * Viewfinder subclass that sets up its paint and square shape at construction. onDraw only
     * delegates to the superclass, so this paint is not used in any drawing shown here.
     */
    public static class ScannerView extends me.dm7.barcodescanner.core.ViewFinderView {
        public final Paint paint = new Paint();

        public ScannerView(Context context) {
            super(context);
            initPaint();
        }

        private void initPaint() {
            int textColor = Color.WHITE;
            paint.setColor(textColor);
            paint.setAntiAlias(true);
            float dimension = 40f;
            // Converts 40sp to pixels using the display metrics, so the text size follows density
            // and font scale. At a scaled density of 2, this gives 80 pixels.
            float textPixelSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, dimension, getResources().getDisplayMetrics());
            paint.setTextSize(textPixelSize);

            setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }
    }
}
