package com.biz.dataManagement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.admin.elements.CustomerService;
import com.admin.elements.LoyaltyUtil;
import com.global.PaptapApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.PaptapApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session of the business app that is open: it loads the business from the server
 * (PaptapApi.getBizInfo) or from the local store, keeps it in AppSettings, and stores it for
 * offline use and for the market's favourites.
 *
 * The business is one JSON row. Its plain keys are the columns of tbl_favorites (biz_id,
 * biz_short_name, biz_icon, biz_num_mod, biz_first_id, biz_layout, biz_mainmenu_view_type,
 * biz_lang_code, biz_theme_name, biz_theme_color1..5, biz_theme_bckg_type,
 * biz_theme_live_background, biz_zooz_app_key, biz_zooz_unique_id, owner_zooz_merchant_id,
 * ess_currency, ess_currency_symbol, ess_tax, biz_cal_def_employee, biz_cal_def_meeting,
 * accept_cash, accept_payments, biz_has_geo_push, biz_membership_discount, ...) plus the contact
 * keys of the market (call, sms, email, address, biz_logo). Its lists are JSON arrays (or their
 * text): "modules" (row_id, biz_mod_mod_id, biz_mod_mod_name, biz_mod_mobile_name,
 * biz_mod_mod_pic, biz_mod_active, biz_mod_has_reviews, biz_mod_instance_id), "structure"
 * (ms_mod_id, ms_level_no, ms_view_type), "actions" (ba_id, ba_label, ba_icon, ba_type, ba_info,
 * ba_function, ba_section), "functions" (fu_id, fu_label, fu_info, fu_group, fu_bool1..4,
 * fuselector), "engagements" (eng_*), "personal_zone" (pz_type, pz_label) and "fields" (bf_f_id,
 * bf_req, bf_order, bf_type).
 */
public class BizDataManager {

    private static final String STORED_BIZ_PREFIX = "biz_data_";

    /**
     * The columns of tbl_favorites that are written from the business row of the same name.
     */
    private static final String[] FAVORITE_COLUMNS = {"biz_id", "biz_short_name", "biz_icon", "biz_num_mod",
            "biz_first_id", "biz_layout", "biz_mainmenu_view_type", "biz_category_id", "biz_lang_code",
            "biz_theme_id", "biz_theme_name", "biz_theme_color1", "biz_theme_color2", "biz_theme_color3",
            "biz_theme_color4", "biz_theme_color5", "biz_theme_bckg_type", "biz_theme_live_background",
            "biz_zooz_app_key", "biz_zooz_unique_id", "owner_zooz_merchant_id", "ess_currency",
            "ess_currency_symbol", "ess_tax", "biz_cal_def_employee", "biz_cal_def_meeting", "accept_cash",
            "accept_payments", "biz_has_geo_push", "biz_membership_discount"};

    private String bizId;
    private Context context;

    public BizDataManager(String bizId, Context context) {
        this.bizId = bizId;
        this.context = context;
        AppSettings.setInstalled(isStored(bizId, context));
    }

    private BizDataManager() {
    }

    /**
     * Keeps the business the server sent (the first row of PaptapApi.getBizInfo). A native app
     * or an installed one stores it for offline use as well.
     */
    public void saveBizInfo(ArrayList<HashMap<String, Object>> bizList, Activity activity) {
        if (bizList == null || bizList.isEmpty()) {
            return;
        }
        JSONObject biz = new JSONObject(bizList.get(0));
        AppSettings.load(biz);
        if (AppSettings.getNativeFlag().equals("1") || AppSettings.getInstallStatus().equals("1")) {
            store(biz, activity);
        }
    }

    /**
     * Loads the business from the local store: the whole row kept by store(), else its
     * tbl_favorites row.
     */
    public void loadOfflineData(String bizId, Activity activity) {
        this.bizId = bizId;
        String stored = AppUtils.getPreference(STORED_BIZ_PREFIX + bizId, activity);
        try {
            if (!stored.isEmpty()) {
                AppSettings.load(new JSONObject(stored));
                return;
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        AppSettings.load(readFavorite(bizId, activity));
    }

    /**
     * Fetches the business again and keeps it; with store set it is also written to the local
     * store, so a native app opens offline.
     */
    public void syncData(Activity activity, boolean store) throws Exception {
        JSONObject biz = fetch(activity);
        if (store) {
            store(biz, activity);
        }
    }

    /**
     * Fetches the business again and refreshes its favourites entry (tbl_favorites and the module
     * rows) when store is set.
     */
    public void syncFavoriteData(Activity activity, boolean store) throws Exception {
        JSONObject biz = fetch(activity);
        if (store) {
            saveFavorite(biz, activity);
        }
    }

    public void install(Activity activity, boolean store) throws Exception {
        installWithProgress(activity, store, null);
    }

    /**
     * Installs the business: fetches it, stores it and marks it installed. The dialog, when given,
     * shows how far the install got.
     */
    public void installWithProgress(Activity activity, boolean store, ProgressDialog progressDialog) throws Exception {
        if (progressDialog != null) {
            progressDialog.setProgress(10);
        }
        JSONObject biz = fetch(activity);
        if (progressDialog != null) {
            progressDialog.setProgress(60);
        }
        if (store) {
            store(biz, activity);
        }
        AppSettings.setInstalled(true);
        if (progressDialog != null) {
            progressDialog.setProgress(100);
        }
    }

    /**
     * Removes the business from the favourites. Its name and icon stay in AppSettings.bizInfo, so
     * the caller can still remove its shortcut.
     */
    public void uninstall(String bizId, Context context) {
        this.bizId = bizId;
        JSONObject biz = readFavorite(bizId, context);
        if (biz.length() > 0) {
            AppSettings.BizInfo.setBizId(bizId);
            AppSettings.BizInfo.info.setName(biz.optString("biz_short_name"));
            AppSettings.BizInfo.setIcon(biz.optString("biz_icon"));
        }
        SQLiteDatabase db = db(context);
        db.execSQL("DELETE FROM tbl_favorites WHERE biz_id=?", new Object[]{bizId});
        db.execSQL("DELETE FROM tbl_biz_module WHERE bm_biz_id=?", new Object[]{bizId});
        db.execSQL("DELETE FROM tbl_mod_struct WHERE ms_biz_id=?", new Object[]{bizId});
        AppSettings.setInstalled(false);
    }

    /**
     * Removes what was stored of the business's content: its levels, form fields, membership,
     * benefits and the stored business row.
     */
    public void clearData(Context context) {
        SQLiteDatabase db = db(context);
        db.execSQL("DELETE FROM tbl_mod_data WHERE md_biz_id=?", new Object[]{bizId});
        db.execSQL("DELETE FROM tbl_Biz_Fields WHERE bf_biz_id=?", new Object[]{bizId});
        db.execSQL("DELETE FROM tbl_membership WHERE mem_biz_id=?", new Object[]{bizId});
        db.execSQL("DELETE FROM tbl_loyalty WHERE lo_biz_id=?", new Object[]{bizId});
        db.execSQL("DELETE FROM tbl_benefits WHERE bn_biz_id=?", new Object[]{bizId});
        AppUtils.saveStringPreference(STORED_BIZ_PREFIX + bizId, "", context);
    }

    /**
     * Drops one benefit and the loyalty card that came with it.
     */
    public void removeItem(String benefitId) {
        SQLiteDatabase db = db(context);
        db.execSQL("DELETE FROM tbl_benefits WHERE bn_id=?", new Object[]{benefitId});
        db.execSQL("DELETE FROM tbl_loyalty WHERE lo_bn_id=?", new Object[]{benefitId});
    }

    /**
     * Reloads the benefits of the business from tbl_benefits.
     */
    public void refresh() {
        loadBenefits(context);
    }

    private static void loadBenefits(Context context) {
        ArrayList<PTTimeSlot> benefits = new ArrayList<>();
        Cursor c = db(context).rawQuery("SELECT * FROM tbl_benefits WHERE bn_biz_id=? ORDER BY bn_date DESC",
                new String[]{AppSettings.BizInfo.getBizId()});
        while (c.moveToNext()) {
            PTTimeSlot benefit = new PTTimeSlot();
            benefit.setStartHour(c.getInt(c.getColumnIndex("bn_id")));
            benefit.setEndHour(c.getInt(c.getColumnIndex("bn_biz_id")));
            benefit.setLabel(c.getString(c.getColumnIndex("bn_type")));
            benefit.setNotes(c.getString(c.getColumnIndex("bn_date")));
            benefits.add(benefit);
        }
        c.close();
        AppSettings.benefits = benefits;
    }

    public void saveMembership(JSONObject membershipJson, Context context) {
        SQLiteDatabase db = db(context);
        db.execSQL("DELETE FROM tbl_membership WHERE mem_biz_id=?", new Object[]{AppSettings.BizInfo.getBizId()});
        db.execSQL("INSERT INTO tbl_membership (mem_biz_id, mem_total_points, mem_current_points, mem_current_level, "
                        + "mem_membership_name, mem_membership_color, mem_membership_text_color, mem_membership_benefits, "
                        + "mem_next_membership_name, mem_next_membership_point_left, mem_notes) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{AppSettings.BizInfo.getBizId(), membershipJson.optInt("total_points"),
                        membershipJson.optInt("current_points"), membershipJson.optInt("current_level"),
                        membershipJson.optString("membership_name"), membershipJson.optString("membership_color", "#D9D9D9"),
                        membershipJson.optString("membership_text_color", "#000000"),
                        toArray(membershipJson.opt("membership_benefits")).toString(),
                        membershipJson.optString("next_membership_name"), membershipJson.optInt("next_membership_point_left"),
                        membershipJson.optString("membership_notes")});
    }

    /**
     * Replaces the stored benefits of the business with the server's list; loyalty benefits keep
     * their card in tbl_loyalty.
     */
    public void saveBenefits(JSONArray benefits, Context context) {
        SQLiteDatabase db = db(context);
        db.execSQL("DELETE FROM tbl_benefits WHERE bn_biz_id=?", new Object[]{AppSettings.BizInfo.getBizId()});
        db.execSQL("DELETE FROM tbl_loyalty WHERE lo_biz_id=?", new Object[]{AppSettings.BizInfo.getBizId()});
        for (int i = 0; i < benefits.length(); i++) {
            JSONObject benefit = benefits.optJSONObject(i);
            if (benefit == null || benefit.optString("recordID").equals("0")) {
                continue;
            }
            LoyaltyUtil.insertBenefit(benefit);
            PTLoyaltyObject loyalty = LoyaltyUtil.parseLoyaltyObject(benefit);
            if (loyalty != null && loyalty.getCardId() != null) {
                LoyaltyUtil.saveLoyalty(loyalty);
            }
        }
        loadBenefits(context);
    }

    /**
     * The id sent with requests made for the open business.
     */
    public String getPostData() {
        return AppSettings.BizInfo.getBizId();
    }

    public static MembershipObject loadMembership(Context context) {
        MembershipObject m = new MembershipObject();
        Cursor c = db(context).rawQuery("SELECT * FROM tbl_membership WHERE mem_biz_id=?",
                new String[]{AppSettings.BizInfo.getBizId()});
        if (c.moveToFirst()) {
            m.setTotalPoints(c.getInt(c.getColumnIndex("mem_total_points")));
            m.setCurrentPoints(c.getInt(c.getColumnIndex("mem_current_points")));
            m.setCurrentLevel(c.getInt(c.getColumnIndex("mem_current_level")));
            m.setMembershipName(c.getString(c.getColumnIndex("mem_membership_name")));
            m.setMembershipColor(c.getString(c.getColumnIndex("mem_membership_color")));
            m.setMembershipTextColor(c.getString(c.getColumnIndex("mem_membership_text_color")));
            m.setMembershipBenefits(toArray(c.getString(c.getColumnIndex("mem_membership_benefits"))));
            m.setNextMembershipName(c.getString(c.getColumnIndex("mem_next_membership_name")));
            m.setNextMembershipPointLeft(c.getInt(c.getColumnIndex("mem_next_membership_point_left")));
            m.setMembershipNotes(c.getString(c.getColumnIndex("mem_notes")));
        }
        c.close();
        return m;
    }

    public static MembershipObject parseMembership(JSONObject json) {
        MembershipObject m = new MembershipObject();
        m.setTotalPoints(json.optInt("total_points"));
        m.setCurrentPoints(json.optInt("current_points"));
        m.setCurrentLevel(json.optInt("current_level"));
        m.setMembershipName(json.optString("membership_name", m.getMembershipName()));
        m.setMembershipColor(json.optString("membership_color", m.getMembershipColor()));
        m.setMembershipTextColor(json.optString("membership_text_color", m.getMembershipTextColor()));
        m.setMembershipBenefits(toArray(json.opt("membership_benefits")));
        m.setNextMembershipName(json.optString("next_membership_name", m.getNextMembershipName()));
        m.setNextMembershipPointLeft(json.optInt("next_membership_point_left"));
        m.setMembershipNotes(json.optString("membership_notes", m.getMembershipNotes()));
        return m;
    }

    /**
     * The stored loyalty cards of one benefit.
     */
    public static ArrayList<PTLoyaltyObject> getLoyaltyCards(String benefitId, Activity activity) {
        ArrayList<PTLoyaltyObject> cards = new ArrayList<>();
        Cursor c = db(activity).rawQuery("SELECT * FROM tbl_loyalty WHERE lo_bn_id=?", new String[]{benefitId});
        while (c.moveToNext()) {
            PTLoyaltyObject card = LoyaltyUtil.readLoyaltyFromCursor(c);
            card.setBenefitId(benefitId);
            cards.add(card);
        }
        c.close();
        return cards;
    }

    public static ArrayList<PTLoyaltyObject> parseLoyaltyObjects(JSONArray benefits) {
        ArrayList<PTLoyaltyObject> cards = new ArrayList<>();
        for (int i = 0; i < benefits.length(); i++) {
            PTLoyaltyObject card = LoyaltyUtil.parseLoyaltyObject(benefits.optJSONObject(i));
            if (card != null) {
                cards.add(card);
            }
        }
        return cards;
    }

    /**
     * Items of the points shop (id, title, description, image, points) and entries of the points
     * history (date, title, description, points).
     */
    public static ArrayList<PagedItem> parsePointsShopItems(JSONArray items) {
        ArrayList<PagedItem> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            PagedItem p = new PagedItem();
            p.setIndex(item.optInt("id"));
            p.setTotal(items.length());
            p.setLabel(item.optString("type"));
            p.setDescription(item.optString("title"));
            p.setDetails(item.optString("description"));
            p.setNotes(item.optString("image"));
            p.setCode(item.optString("date"));
            p.setPriority(item.optInt("points"));
            list.add(p);
        }
        return list;
    }

    public static ArrayList<PagedItem> parsePointsHistory(JSONArray items) {
        return parsePointsShopItems(items);
    }

    private JSONObject fetch(Activity activity) throws Exception {
        ArrayList<HashMap<String, Object>> bizList = PaptapApi.getBizInfo(bizId, activity);
        if (bizList == null || bizList.isEmpty()) {
            throw new JSONException("no business " + bizId);
        }
        JSONObject biz = new JSONObject(bizList.get(0));
        AppSettings.load(biz);
        return biz;
    }

    /**
     * Stores the whole business for offline use: its row, and its favourites entry with modules,
     * structure and form fields.
     */
    private void store(JSONObject biz, Context context) {
        // a layout stores its business while its background refresh may store the same one: one at a time
        synchronized (BizDataManager.class) {
            AppUtils.saveStringPreference(STORED_BIZ_PREFIX + biz.optString("biz_id", bizId), biz.toString(), context);
            saveFavorite(biz, context);
            SQLiteDatabase db = db(context);
            String id = biz.optString("biz_id", bizId);
            db.execSQL("DELETE FROM tbl_Biz_Fields WHERE bf_biz_id=?", new Object[]{id});
            JSONArray fields = toArray(biz.opt("fields"));
            for (int i = 0; i < fields.length(); i++) {
                JSONObject f = fields.optJSONObject(i);
                db.execSQL("INSERT INTO tbl_Biz_Fields (bf_biz_id, bf_f_id, bf_req, bf_order, bf_type) VALUES (?,?,?,?,?)",
                        new Object[]{id, f.optString("bf_f_id"), f.optString("bf_req"), f.optString("bf_order"), f.optString("bf_type")});
            }
        }
    }

    private void saveFavorite(JSONObject biz, Context context) {
        SQLiteDatabase db = db(context);
        String id = biz.optString("biz_id", bizId);
        StringBuilder values = new StringBuilder();
        Object[] args = new Object[FAVORITE_COLUMNS.length];
        for (int i = 0; i < FAVORITE_COLUMNS.length; i++) {
            values.append(i == 0 ? "?" : ",?");
            args[i] = FAVORITE_COLUMNS[i].equals("biz_id") ? id : biz.optString(FAVORITE_COLUMNS[i]);
        }
        db.execSQL("DELETE FROM tbl_favorites WHERE biz_id=?", new Object[]{id});
        db.execSQL(String.format("INSERT INTO tbl_favorites (%s) VALUES (%s)", android.text.TextUtils.join(",", FAVORITE_COLUMNS), values), args);

        db.execSQL("DELETE FROM tbl_biz_module WHERE bm_biz_id=?", new Object[]{id});
        JSONArray modules = toArray(biz.opt("modules"));
        for (int i = 0; i < modules.length(); i++) {
            JSONObject m = modules.optJSONObject(i);
            db.execSQL("INSERT INTO tbl_biz_module (bm_row_id, bm_biz_id, bm_biz_mod_mod_id, bm_biz_mod_mod_name, tbiz_mod_has_reviews, biz_mod_instance_id) VALUES (?,?,?,?,?,?)",
                    new Object[]{m.optString("row_id"), id, m.optString("biz_mod_mod_id"), m.optString("biz_mod_mod_name"),
                            m.optString("biz_mod_has_reviews", "0"), m.optString("biz_mod_instance_id", "0")});
        }

        db.execSQL("DELETE FROM tbl_mod_struct WHERE ms_biz_id=?", new Object[]{id});
        JSONArray structure = toArray(biz.opt("structure"));
        for (int i = 0; i < structure.length(); i++) {
            JSONObject s = structure.optJSONObject(i);
            db.execSQL("INSERT INTO tbl_mod_struct (ms_biz_id, ms_mod_id, ms_level_no, ms_view_type) VALUES (?,?,?,?)",
                    new Object[]{id, s.optString("ms_mod_id"), s.optString("ms_level_no"), s.optString("ms_view_type")});
        }
    }

    private static boolean isStored(String bizId, Context context) {
        if (bizId == null || context == null) {
            return false;
        }
        Cursor c = db(context).rawQuery("SELECT biz_id FROM tbl_favorites WHERE biz_id=?", new String[]{bizId});
        boolean stored = c.getCount() > 0;
        c.close();
        return stored;
    }

    /**
     * The tbl_favorites row of a business as a business row (its columns are the row's keys).
     */
    private static JSONObject readFavorite(String bizId, Context context) {
        JSONObject biz = new JSONObject();
        Cursor c = db(context).rawQuery("SELECT * FROM tbl_favorites WHERE biz_id=?", new String[]{bizId});
        try {
            if (c.moveToFirst()) {
                for (String column : c.getColumnNames()) {
                    biz.put(column, AppUtils.nullToEmpty(c.getString(c.getColumnIndex(column))));
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        c.close();
        return biz;
    }

    private static SQLiteDatabase db(Context context) {
        return DatabaseHelper.shared(context).getWritableDatabase();
    }

    /**
     * A list value of the business row: a JSONArray, or its text.
     */
    static JSONArray toArray(Object value) {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof String && ((String) value).trim().startsWith("[")) {
            try {
                return new JSONArray((String) value);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return new JSONArray();
    }

    public static class Holder {
        public static final BizDataManager instance = new BizDataManager();
    }

    /**
     * The settings of the open business, all static.
     */
    public static class AppSettings {

        public static final ThemeColors themeColors = new ThemeColors();
        public static final ThemeColors theme = themeColors;
        public static final BizInfo bizInfo = BizInfo.INSTANCE;
        public static final BizInfo currentBiz = bizInfo;

        /**
         * Unread counts by badge name ("chat", "notifications", ...), all as number strings.
         */
        public static HashMap<String, String> badgeCounts = new HashMap<>();
        public static HashMap<String, ArrayList<PTLoyaltyObject>> rewardsMap = new HashMap<>();
        public static ArrayList<PTCouponObject> couponList = new ArrayList<>();

        private static JSONObject biz = new JSONObject();
        private static ArrayList<PTBizModData> modules = new ArrayList<>();
        private static ArrayList<PTBizLevelData> noLevels = new ArrayList<>();
        private static ArrayList<PTTimeSlot> benefits;
        private static PTBizLevelData selectedLevel = new PTBizLevelData();
        private static String[] galleryImages = new String[0];
        private static String startScreen = "";
        private static boolean adminMode, installed, dataLoaded, defaultLayout;

        /**
         * Makes this business the open one.
         */
        static void load(JSONObject row) {
            biz = row;
            BizInfo.load(row);
            ThemeColors.load(row);
            // built whole before it is shown: a layout's background refresh loads the same business again
            // while the screen reads its modules
            ArrayList<PTBizModData> loaded = new ArrayList<>();
            JSONArray rows = BizDataManager.toArray(row.opt("modules"));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject m = rows.optJSONObject(i);
                PTBizModData module = new PTBizModData();
                module.setRowId(m.optInt("row_id"));
                module.setBizModId(m.optString("biz_mod_mod_id"));
                module.setBizModName(m.optString("biz_mod_mod_name").replaceAll("\\\\'", ""));
                module.setBizModMobileName(m.optString("biz_mod_mobile_name").replaceAll("\\\\'", ""));
                module.setBizModPic(m.optString("biz_mod_mod_pic"));
                module.setActive(m.optInt("biz_mod_active", 1) == 1);
                module.setHasReviews(m.optString("biz_mod_has_reviews").equals("1"));
                module.setBizModInstanceId(m.optInt("biz_mod_instance_id"));
                loaded.add(module);
            }
            modules = loaded;
            benefits = null;
            dataLoaded = true;
        }

        private static String value(String key) {
            return biz.optString(key, "");
        }

        /**
         * Forgets the open business; with all set the badge, reward and coupon caches too.
         */
        public static void reset(boolean all) {
            load(new JSONObject());
            selectedLevel = new PTBizLevelData();
            galleryImages = new String[0];
            dataLoaded = false;
            if (all) {
                badgeCounts.clear();
                rewardsMap.clear();
                couponList.clear();
            }
        }

        /**
         * "1" when this app is the business's own app (its meta-data user_id is the business).
         */
        public static String getNativeFlag() {
            Object userId = AppUtils.getMetaData("user_id", 0, PaptapApplication.getAppContext());
            return String.valueOf(userId).equals(BizInfo.getBizId()) ? "1" : "0";
        }

        /**
         * "1" when the business's layout has the menu bar (layout 1's menuLayout) and actions fill it.
         */
        public static String getMenuFlag() {
            return getLayoutNumber().equals("1") && !getMenuActions().isEmpty() ? "1" : "0";
        }

        public static String getInstallStatus() {
            return installed ? "1" : "0";
        }

        public static void setInstalled(boolean value) {
            installed = value;
        }

        public static boolean isAdminMode() {
            return adminMode;
        }

        public static void setAdminMode(boolean value) {
            adminMode = value;
        }

        /**
         * The app runs as a demo (the "isAppetize" launch), with no real customers.
         */
        public static boolean isDemoMode() {
            return AppUtils.getPreference("isAppetize", PaptapApplication.getAppContext()).equals("1");
        }

        public static boolean isCartEnabled() {
            return value("accept_payments").equals("1");
        }

        public static boolean isCashEnabled() {
            return value("accept_cash").equals("1");
        }

        public static boolean isLocationEnabled() {
            return value("biz_has_geo_push").equals("1");
        }

        /**
         * The add-event button shows only where the business has appointments (module 17).
         */
        public static boolean isFloatingButtonHidden() {
            return getModuleIndex("17") == -1;
        }

        public static boolean isCustomerRegistered() {
            return CustomerService.customerExists(BizInfo.getBizId());
        }

        /**
         * The business takes payments through its merchant account.
         */
        public static boolean hasMerchant() {
            return !getMerchantId().isEmpty();
        }

        public static String getMerchantId() {
            return value("owner_zooz_merchant_id");
        }

        public static String getProgramId() {
            return value("biz_zooz_unique_id");
        }

        public static String getProgramKey() {
            return value("biz_zooz_app_key");
        }

        public static String getCurrency() {
            return value("ess_currency_symbol");
        }

        public static String getCurrencyCode() {
            return value("ess_currency");
        }

        public static String getTaxRate() {
            return value("ess_tax");
        }

        public static String getLanguage() {
            return value("biz_lang_code");
        }

        public static String getBizNumMod() {
            return value("biz_num_mod");
        }

        public static String getAddress() {
            return AppUtils.nullToEmpty(BizInfo.info.getAddress());
        }

        public static String getLayoutNumber() {
            return value("biz_layout");
        }

        public static String getMainViewType() {
            return value("biz_mainmenu_view_type");
        }

        /**
         * The module the app opens on, "0" for the home screen.
         */
        public static String getDefaultMenuId() {
            String id = value("biz_first_id");
            return id.isEmpty() ? "0" : id;
        }

        public static String getPreSelectedEmployeeId() {
            String id = value("biz_cal_def_employee");
            return id.isEmpty() ? "-1" : id;
        }

        public static String getPreSelectedMeetingTypeId() {
            String id = value("biz_cal_def_meeting");
            return id.isEmpty() ? "-1" : id;
        }

        /**
         * The screen shown: its module ("0" for the home) and parent, as BizBaseFragment.readArguments
         * reads them.
         */
        private static String shownModId = "0", shownParent = "0";

        public static void setShownScreen(String modId, String parent) {
            shownModId = String.valueOf(modId);
            shownParent = parent;
        }

        /**
         * The title of the screen shown: the business's name at the home, the item last opened on the
         * screen that shows it (its parent), else "" (the screen then shows its module's name).
         */
        public static String getHeaderTitle() {
            if (shownModId.equals("0")) {
                return BizInfo.getBizName();
            }
            return shownParent.equals(String.valueOf(selectedLevel.getRowId())) ? AppUtils.nullToEmpty(selectedLevel.getHeader()) : "";
        }

        public static String getHeaderText() {
            return getHeaderTitle();
        }

        public static String getCurrentModId() {
            return shownModId;
        }

        public static String getModName() {
            PTBizModData module = getBizMod(getCurrentModId());
            return module == null ? "" : module.getBizModName().trim();
        }

        public static ArrayList<PTBizLevelData> getLevels(String modId, String levelNo, String parentId) {
            return getLevels(modId, levelNo, parentId, 0);
        }

        /**
         * The cached levels of one module, level and parent (PaptapApi keeps them in tbl_mod_data), in
         * their order; an element id above 0 keeps only that element's rows.
         */
        public static ArrayList<PTBizLevelData> getLevels(String modId, String levelNo, String parentId, int elementId) {
            ArrayList<PTBizLevelData> levels = new ArrayList<>();
            String sql = "SELECT * FROM tbl_mod_data WHERE md_biz_id=? AND md_mod_id=? AND md_level_no=? AND md_parent=?";
            String[] args = {BizInfo.getBizId(), modId, levelNo, parentId};
            if (elementId > 0) {
                sql += " AND md_element=?";
                args = new String[]{BizInfo.getBizId(), modId, levelNo, parentId, String.valueOf(elementId)};
            }
            Cursor c = db(PaptapApplication.getAppContext()).rawQuery(sql + " ORDER BY md_index", args);
            while (c.moveToNext()) {
                levels.add(readLevel(c));
            }
            c.close();
            return levels;
        }

        public static ArrayList<PTBizLevelData> getCachedLevels(String modId, String levelNo, String parentId) {
            return getLevels(modId, levelNo, parentId);
        }

        private static PTBizLevelData readLevel(Cursor c) {
            PTBizLevelData l = new PTBizLevelData();
            l.setRowId(intAt(c, "md_row_id"));
            l.setBizId(intAt(c, "md_biz_id"));
            l.setModId(intAt(c, "md_mod_id"));
            l.setLevelNo(intAt(c, "md_level_no"));
            l.setParent(intAt(c, "md_parent"));
            l.setIndex(intAt(c, "md_index"));
            l.setIcon(textAt(c, "md_icon"));
            l.setHeader(textAt(c, "md_head"));
            l.setDesc(textAt(c, "md_desc"));
            l.setLocation(textAt(c, "md_loc"));
            l.setDate(textAt(c, "md_date"));
            l.setBigInfo(textAt(c, "md_info"));
            l.setBigInfo1(textAt(c, "md_info1"));
            l.setBigInfo2(textAt(c, "md_info2"));
            l.setBigInfo3(textAt(c, "md_info3"));
            l.setBigInfo4(textAt(c, "md_info4"));
            l.setBigInfo5(textAt(c, "md_info5"));
            l.setScore(textAt(c, "md_score"));
            l.setPrice(textAt(c, "md_price"));
            l.setOldPrice(textAt(c, "md_original_price"));
            l.setCurrency(getCurrency());
            try {
                String images = textAt(c, "biz_level_img");
                l.setSubImages(images.startsWith("{") ? new JSONObject(images) : new JSONObject());
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            l.setChildCount(intAt(c, "cnt"));
            l.setNextViewType(textAt(c, "md_next_view"));
            l.setType(textAt(c, "md_type"));
            l.setBoolFlagOne(intAt(c, "md_bool1"));
            l.setBoolFlagTwo(intAt(c, "md_bool2"));
            l.setFirstImg(textAt(c, "md_first_img"));
            l.setAlbums(intAt(c, "md_albums"));
            l.setPhotos(intAt(c, "md_photos"));
            l.setLink(textAt(c, "md_link"));
            l.setExternalType(textAt(c, "md_external_type"));
            l.setExternalId(intAt(c, "md_external_id"));
            l.setExternalSubId(intAt(c, "md_external_sub_id"));
            l.setInt1(intAt(c, "md_int1"));
            l.setInt2(intAt(c, "md_int2"));
            l.setInt3(intAt(c, "md_int3"));
            l.setElementId(intAt(c, "md_element"));
            l.setReviewScore(textAt(c, "md_review_score"));
            return l;
        }

        private static String textAt(Cursor c, String column) {
            int index = c.getColumnIndex(column);
            return index == -1 || c.isNull(index) ? "" : c.getString(index);
        }

        private static int intAt(Cursor c, String column) {
            int index = c.getColumnIndex(column);
            return index == -1 || c.isNull(index) ? 0 : c.getInt(index);
        }

        /**
         * The item last opened; its price and attributes are what a product screen shows.
         */
        public static PTBizLevelData getBizInfo() {
            return selectedLevel;
        }

        public static void setSelectedLevel(PTBizLevelData level) {
            selectedLevel = level;
        }

        public static ArrayList<PTBizModData> getModules() {
            return modules;
        }

        /**
         * The modules keyed by their position ("0", "1", ...).
         */
        public static HashMap<String, Object> getModulesMap() {
            HashMap<String, Object> map = new HashMap<>();
            for (int i = 0; i < modules.size(); i++) {
                map.put(String.valueOf(i), modules.get(i));
            }
            return map;
        }

        /**
         * The module with this id, null when the business has none.
         */
        public static PTBizModData getBizMod(String modId) {
            int index = getModuleIndex(modId);
            return index == -1 ? null : modules.get(index);
        }

        public static PTBizModData getModuleById(String modId) {
            return getBizMod(modId);
        }

        public static int getModuleIndex(String modId) {
            for (int i = 0; i < modules.size(); i++) {
                if (modId.equals(modules.get(i).getBizModId())) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * How a module opens: its first level (subtitle), its view type (footer) and the number of
         * modules (label); null when the business gives no structure for it.
         */
        public static PTLabelBlock getLabelBlock(String modId) {
            JSONArray structure = BizDataManager.toArray(biz.opt("structure"));
            for (int i = 0; i < structure.length(); i++) {
                JSONObject s = structure.optJSONObject(i);
                if (s != null && s.optString("ms_mod_id").equals(modId)) {
                    PTLabelBlock block = new PTLabelBlock();
                    block.setHeader(modId);
                    block.setLabel(getBizNumMod());
                    block.setSubtitle(s.optString("ms_level_no", "1"));
                    block.setFooter(s.optString("ms_view_type"));
                    return block;
                }
            }
            return null;
        }

        /**
         * The entries of the business's side menu.
         */
        public static ArrayList<PTAuditRecord> getMenuActions() {
            ArrayList<PTAuditRecord> actions = new ArrayList<>();
            JSONArray rows = BizDataManager.toArray(biz.opt("actions"));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject a = rows.optJSONObject(i);
                PTAuditRecord action = new PTAuditRecord();
                action.setCode(a.optString("ba_id"));
                action.setKind(a.optString("ba_label"));
                action.setSource(a.optString("ba_icon"));
                action.setTarget(a.optString("ba_type"));
                action.setReason(a.optString("ba_info"));
                action.setOwner(a.optString("ba_function"));
                action.setStamp(a.optString("ba_section"));
                actions.add(action);
            }
            return actions;
        }

        public static ArrayList<PTAuditRecord> getMenuItems() {
            return getMenuActions();
        }

        /**
         * The function items (fu_id, fu_label, fu_info) of the given groups, keyed by their
         * position ("0", "1", ...).
         */
        public static HashMap<String, Object> getFunctionItems(ArrayList<String> groups, Activity activity) {
            HashMap<String, Object> items = new HashMap<>();
            JSONArray rows = BizDataManager.toArray(biz.opt("functions"));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject f = rows.optJSONObject(i);
                if (f != null && groups.contains(f.optString("fu_group"))) {
                    items.put(String.valueOf(items.size()), f);
                }
            }
            return items;
        }

        public static ArrayList<PTEngagement> getEngagements() {
            ArrayList<PTEngagement> engagements = new ArrayList<>();
            JSONArray rows = BizDataManager.toArray(biz.opt("engagements"));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject e = rows.optJSONObject(i);
                PTEngagement engagement = new PTEngagement();
                engagement.setEngagementId(e.optString("eng_id"));
                engagement.setTitle(e.optString("eng_title"));
                engagement.setText(e.optString("eng_text"));
                engagement.setType(e.optString("eng_type"));
                engagement.setIconUrl(e.optString("eng_symbol"));
                engagement.setRegularTitle(e.optString("eng_regular_title"));
                engagement.setRegularText(e.optString("eng_regular_text"));
                engagement.setSubtitle(e.optString("eng_subtitle"));
                engagement.setFooterText(e.optString("eng_footer"));
                engagement.setBubbleSize(e.optString("eng_size"));
                engagement.setEntityType(e.optString("eng_entity_type"));
                engagement.setEntityId(e.optString("eng_entity_id"));
                engagement.setExtraInfo(e.optString("eng_external_id"));
                JSONArray params = BizDataManager.toArray(e.opt("params"));
                for (int p = 0; p < params.length(); p++) {
                    engagement.addParam(params.optJSONObject(p));
                }
                engagements.add(engagement);
            }
            return engagements;
        }

        /**
         * The tabs of the personal zone: key is the tab ("membership", "wishlist", ...), value
         * its label.
         */
        public static ArrayList<PTKeyValue> getPersonalZoneTabs() {
            ArrayList<PTKeyValue> tabs = new ArrayList<>();
            JSONArray rows = BizDataManager.toArray(biz.opt("personal_zone"));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject t = rows.optJSONObject(i);
                PTKeyValue tab = new PTKeyValue();
                tab.setKey(t.optString("pz_type"));
                tab.setValue(t.optString("pz_label"));
                tabs.add(tab);
            }
            return tabs;
        }

        /**
         * The fields of the customer form, in order: street is the field's control code, county
         * its input type, apartment "1" when required, house number its label and country the
         * tbl_Customers column it fills.
         */
        public static ArrayList<PTAddress> getAddressFields() {
            ArrayList<PTAddress> fields = new ArrayList<>();
            Context context = PaptapApplication.getAppContext();
            Cursor c = db(context).rawQuery("SELECT bf_f_id, bf_req, bf_type, f_label_id, f_db_name FROM tbl_Biz_Fields "
                    + "JOIN tbl_Fields ON bf_f_id = f_id WHERE bf_biz_id=? ORDER BY bf_order", new String[]{BizInfo.getBizId()});
            while (c.moveToNext()) {
                PTAddress field = new PTAddress();
                field.setStreet(c.getString(0));
                field.setApartment(c.getString(1));
                field.setCounty(c.getString(2));
                int label = context.getResources().getIdentifier("menu_label_" + c.getString(3), "string", context.getPackageName());
                field.setHouseNumber(label == 0 ? "" : context.getString(label));
                field.setCountry(c.getString(4));
                fields.add(field);
            }
            c.close();
            return fields;
        }

        /**
         * The stored orders of the business, all of them or the one with this server id.
         */
        public static ArrayList<PTOrderObject> getOrders(String serverId) {
            ArrayList<PTOrderObject> orders = new ArrayList<>();
            String sql = "SELECT * FROM tbl_orders WHERE ord_biz_id=?";
            String[] args = {BizInfo.getBizId()};
            if (!serverId.isEmpty()) {
                sql += " AND ord_server_id=?";
                args = new String[]{BizInfo.getBizId(), serverId};
            }
            Cursor c = db(PaptapApplication.getAppContext()).rawQuery(sql + " ORDER BY ord_id DESC", args);
            while (c.moveToNext()) {
                PTOrderObject o = new PTOrderObject();
                o.setOrderID(textAt(c, "ord_id"));
                o.setOrderServerID(textAt(c, "ord_server_id"));
                o.setOrderDate(textAt(c, "ord_date"));
                o.setSubTotal(textAt(c, "ord_sub_total"));
                o.setVat(textAt(c, "ord_vat"));
                o.setTotal(textAt(c, "ord_total"));
                o.setOrderStatus(textAt(c, "ord_status"));
                o.setOrderStatusName(textAt(c, "ord_status_name"));
                o.setLastStatusDate(textAt(c, "ord_status_date"));
                o.setPaymentMethodType(textAt(c, "ord_paymentMethodType"));
                o.setPaymentStatus(textAt(c, "ord_paymentStatus"));
                o.setShipName(textAt(c, "ord_sip_name"));
                o.setShipCountry(textAt(c, "ord_sip_country"));
                o.setShipState(textAt(c, "ord_sip_state"));
                o.setShipCity(textAt(c, "ord_sip_city"));
                o.setShipZip(textAt(c, "ord_sip_zip"));
                o.setShipPhone(textAt(c, "ord_sip_phone"));
                o.setShippingTypeId(textAt(c, "ord_ShippingTypeID"));
                o.setShippingTypeName(textAt(c, "ord_ShippingTypeName"));
                o.setShippingTypeDays(textAt(c, "ord_ShippingTypeDays"));
                o.setOrderLongID(textAt(c, "ord_long_id"));
                o.setCurrency(textAt(c, "ord_currency"));
                o.setProductsAsString(textAt(c, "ord_products"));
                // the items as the server lists them (tri_name, tri_quantity, tri_price, tri_orig_price)
                ArrayList<PTProductObject> products = new ArrayList<>();
                try {
                    JSONArray items = new JSONArray(textAt(c, "ord_products"));
                    for (int k = 0; k < items.length(); k++) {
                        JSONObject item = items.getJSONObject(k);
                        PTProductObject product = new PTProductObject();
                        product.setName(item.getString("tri_name"));
                        product.setQuantity(item.getString("tri_quantity"));
                        product.setPrice(item.getString("tri_price"));
                        product.setItemOriginalPrice(item.optString("tri_orig_price"));
                        products.add(product);
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                o.setProducts(products);
                o.setComments(textAt(c, "ord_comments"));
                o.setMemberShipDiscountAmount(textAt(c, "membership_discount"));
                o.setOrderType("order");
                orders.add(o);
            }
            c.close();
            return orders;
        }

        /**
         * The benefits of the business (id as start hour, type as label, date as notes), as last
         * loaded by BizDataManager.refresh.
         */
        public static ArrayList<PTTimeSlot> getBenefits() {
            if (benefits == null) {
                loadBenefits(PaptapApplication.getAppContext());
            }
            return benefits;
        }

        public static String[] getGalleryImages() {
            return galleryImages;
        }

        public static void setGalleryImages(String[] images) {
            galleryImages = images;
        }

        public static void setDataLoaded(boolean value) {
            dataLoaded = value;
        }

        public static void setDefaultLayout(boolean value) {
            defaultLayout = value;
        }

        /**
         * The screen the market returns to.
         */
        public static void setStartScreen(String screen) {
            startScreen = screen;
        }

        /**
         * The colours of the open business's theme (hex strings) and its theme folder. Colour 1 is
         * the background, 2 the text, 3 the bars, 4 the cards and 5 the accent.
         */
        public static class ThemeColors {
            private static String color1 = "", color2 = "", color3 = "", color4 = "", color5 = "";

            static void load(JSONObject row) {
                color1 = row.optString("biz_theme_color1", "");
                color2 = row.optString("biz_theme_color2", "");
                color3 = row.optString("biz_theme_color3", "");
                color4 = row.optString("biz_theme_color4", "");
                color5 = row.optString("biz_theme_color5", "");
                if (row.has("biz_theme_name")) {
                    AppUtils.saveStringPreference("biz_theme", row.optString("biz_theme_name"), PaptapApplication.getAppContext());
                }
                if (row.has("biz_theme_live_background")) {
                    AppUtils.saveStringPreference("biz_theme_live_background", row.optString("biz_theme_live_background"), PaptapApplication.getAppContext());
                }
            }

            public static String getColor1() {
                return color1;
            }

            public static void setColor1(String color) {
                color1 = color;
            }

            public static String getColor2() {
                return color2;
            }

            public static void setColor2(String color) {
                color2 = color;
            }

            public static String getColor3() {
                return color3;
            }

            public static void setColor3(String color) {
                color3 = color;
            }

            public static String getColor4() {
                return color4;
            }

            public static void setColor4(String color) {
                color4 = color;
            }

            public static String getColor5() {
                return color5;
            }

            public static void setColor5(String color) {
                color5 = color;
            }

            public static String getBackgroundColor() {
                return color1;
            }

            public static String getThemeColor1() {
                return color1;
            }

            public static String getTileBackgroundColor() {
                return color1;
            }

            public static String getTextColor() {
                return color2;
            }

            public static String getFontColor() {
                return color2;
            }

            public static String getThemeColor2() {
                return color2;
            }

            public static String getTileTextColor() {
                return color2;
            }

            public static String getLightTextColor() {
                return color2;
            }

            public static String getPrimaryColor() {
                return color3;
            }

            public static String getMainColor() {
                return color3;
            }

            public static String getThemeColor3() {
                return color3;
            }

            public static String getGradientEndColor() {
                return color3;
            }

            public static String getCardColor() {
                return color4;
            }

            public static String getCardBackgroundColor() {
                return color4;
            }

            public static String getThemeColor4() {
                return color4;
            }

            public static String getAccentColor() {
                return color5;
            }

            public static String getButtonColor() {
                return color5;
            }

            public static String getHighlightColor() {
                return color5;
            }

            public static String getLinkColor() {
                return color5;
            }

            public static String getSelectedColor() {
                return color5;
            }

            /**
             * Black or white, whichever reads on the accent colour.
             */
            public static String getButtonTextColor() {
                return AppUtils.getContrastColor(color5);
            }

            /**
             * The theme's folder under templates/ and theme/.
             */
            public static String getThemeName() {
                return AppUtils.getPreference("biz_theme", PaptapApplication.getAppContext());
            }

            public static String getThemeFolder() {
                return getThemeName();
            }

            public static String getThemeId() {
                return getThemeName();
            }

            public static boolean isLiveBackground() {
                return AppUtils.getPreference("biz_theme_live_background", PaptapApplication.getAppContext()).equals("1");
            }

            /**
             * The theme's background, null when the business sets none.
             */
            public static String getBackgroundSetting() {
                String background = biz.optString("biz_theme_bckg_type", "");
                return background.isEmpty() ? null : background;
            }
        }

        /**
         * The open business: its id and what the app shows of it (name, icon, contact, membership
         * discount, the attribute combinations of the product open).
         */
        public static class BizInfo {
            public static final BizInfo INSTANCE = new BizInfo();
            public static final BizInfo instance = INSTANCE;

            static PTSettingsBundle info = new PTSettingsBundle();
            private static String bizId = "";
            private static String adminId = "";
            private static String icon = "";
            private static String logo = "";
            private static String membershipDiscount = "0";

            static void load(JSONObject row) {
                info = new PTSettingsBundle();
                info.setName(row.optString("biz_short_name", ""));
                info.setPhone(row.optString("call", ""));
                info.setMobile(row.optString("sms", ""));
                info.setEmail(row.optString("email", ""));
                info.setAddress(row.optString("address", ""));
                if (row.has("biz_id")) {
                    bizId = row.optString("biz_id");
                }
                icon = row.optString("biz_icon", "");
                logo = row.optString("biz_logo", "");
                membershipDiscount = row.optString("biz_membership_discount", "0");
            }

            /**
             * Loads the business from its row as JSON text; "" forgets it.
             */
            public static void setValue(String data) {
                try {
                    AppSettings.load(data.isEmpty() ? new JSONObject() : new JSONObject(data));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            public static String getBizId() {
                return bizId;
            }

            public static void setBizId(String id) {
                bizId = id;
            }

            /** The owner's id while the builder's chat shows this business's conversation. */
            public static void setAdminId(String id) {
                adminId = id;
            }

            public static String getBizFolder() {
                return bizId;
            }

            public static String getBizName() {
                return AppUtils.nullToEmpty(info.getName());
            }

            public static String getName() {
                return getBizName();
            }

            public static String getBizIcon() {
                return icon;
            }

            public static void setIcon(String value) {
                icon = value;
            }

            public static String getIconName() {
                return icon;
            }

            /**
             * The business's logo image (a name under bizImages/, or a URL).
             */
            public static String getBizImage() {
                return logo;
            }

            public static String getPhone() {
                return AppUtils.nullToEmpty(info.getPhone());
            }

            public static String getCellPhone() {
                return AppUtils.nullToEmpty(info.getMobile());
            }

            public static String getEmail() {
                return AppUtils.nullToEmpty(info.getEmail());
            }

            /**
             * The members' discount in percent, as a number string.
             */
            public static String getMembershipDiscount() {
                return membershipDiscount;
            }

            public static void setMembershipDiscount(String discount) {
                membershipDiscount = discount;
            }

            public static SectionList getAttributes() {
                return info.getPrimary();
            }

            public static SectionList getSelectedAttributes() {
                return info.getSecondary();
            }
        }
    }
}
