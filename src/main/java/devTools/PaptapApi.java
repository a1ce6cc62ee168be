package devTools;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Base64;

import app.device.DeviceInfo;

import com.admin.elements.BizLoader;
import com.admin.elements.CouponManager;
import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.TextStyle;
import com.global.PaptapApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Synchronous calls to the app's server, for worker threads. Each one is a request on
 * {paptapUrl}/api/&lt;page&gt;.php?action=... sent through apiClass (GET like BizLoader, POST like
 * ProfileFragment), whose answer is parsed into what the callers read. A request that gets no
 * answer throws IOException.
 */
public class PaptapApi {

    /** tbl_mod_data's columns: the fields of a level row that the local level cache keeps. */
    private static final List<String> LEVEL_COLUMNS = Arrays.asList("md_row_id", "md_biz_id", "md_mod_id",
            "md_level_no", "md_parent", "md_index", "md_icon", "md_head", "md_desc", "md_loc", "md_date", "md_info",
            "md_score", "md_price", "biz_level_img", "cnt", "md_next_view", "md_type", "md_bool1", "md_bool2",
            "md_first_img", "md_albums", "md_photos", "md_link", "md_external_type", "md_external_id",
            "md_external_sub_id", "md_int1", "md_int2", "md_int3", "md_original_price", "md_info1", "md_info2",
            "md_info3", "md_info4", "md_info5", "md_element", "md_review_score");

    // ---- start and device ----

    /** "0" when the app is no longer active. */
    public static String checkActive(int userId, Context context) throws IOException {
        return get(context, "user_api", "checkActive", "bizid", String.valueOf(userId));
    }

    /** The device's location by its address: status ("success"), countryCode, region. */
    public static HashMap<String, String> fetchIpLocation() throws IOException, JSONException {
        JSONObject json = new JSONObject(get(PaptapApplication.getAppContext(), "user_api", "getIpLocation"));
        HashMap<String, String> location = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            location.put(key, json.getString(key));
        }
        return location;
    }

    public static void setUserNick(String languagePrefix, Context context) throws IOException {
        String nick = new DatabaseHelper(context).selectString("SELECT USR_NICK_NAME FROM tbl_settings");
        get(context, "user_api", "setUserNick", "nick", nick, "language", languagePrefix);
    }

    public static void registerGsm(String registrationId, String deviceId, Context context) throws IOException {
        get(context, "gsm_reg", "register", "token", registrationId, "deviceID", deviceId);
    }

    public static void unregisterGsm(String registrationId, String deviceId, Context context) throws IOException {
        get(context, "gsm_reg", "unregister", "token", registrationId, "deviceID", deviceId);
    }

    public static void setCustLocation(double latitude, double longitude, Context context) throws IOException {
        get(context, "user_api", "setCustLocation", "latitude", String.valueOf(latitude), "longitude", String.valueOf(longitude));
    }

    public static void markPushDelivered(String bizId, String pushId, Context context) throws IOException {
        get(context, "get_push", "setDelivered", "push_id", pushId, "bizid", bizId);
    }

    // ---- a business ----

    /** The business's rows: biz_* fields and its modules, values as JSON gives them. */
    public static ArrayList<HashMap<String, Object>> getBizInfo(String bizId, Context context) throws IOException, JSONException {
        return toMaps(new JSONArray(get(context, "user_api", "getBizInfo", "bizid", bizId)));
    }

    public static void recordStats(String bizId, Context context) throws IOException {
        get(context, "user_api", "recordStats", "bizid", bizId);
    }

    /** "1" when the installed business must be downloaded again. */
    public static String checkNeedUpdate(String bizId, String androidId, Context context) throws IOException {
        return get(context, "user_api", "checkNeedUpdate", "bizid", bizId, "android_id", androidId);
    }

    public static void setIsUpdated(String bizId, String androidId, Context context) throws IOException {
        get(context, "user_api", "setIsUpdated", "bizid", bizId, "android_id", androidId);
    }

    public static ArrayList<PTBizLevelData> getLevels(String bizId, String modId, String levelNo, String parentId,
                                                      String instanceId, Context context) throws IOException, JSONException {
        return loadLevels(context, bizId, modId, levelNo, parentId, "instance_id", instanceId);
    }

    public static ArrayList<PTBizLevelData> getLevels(String bizId, String modId, String levelNo, String parentId,
                                                      String catId, String subCatId, Context context) throws IOException, JSONException {
        return loadLevels(context, bizId, modId, levelNo, parentId, "cat_id", catId, "sub_cat_id", subCatId);
    }

    public static ArrayList<PTBizLevelData> getLevels(String bizId, String modId, String levelNo, String parentId,
                                                      String catId, String subCatId, String search, Context context) throws IOException, JSONException {
        return loadLevels(context, bizId, modId, levelNo, parentId, "cat_id", catId, "sub_cat_id", subCatId, "qs", search);
    }

    /** The product categories of the business, at most limit of them. */
    public static ArrayList<PTBizLevelData> getLevels(String bizId, String limit, String levelNo, String parentId,
                                                      boolean categories, Context context) throws IOException, JSONException {
        JSONObject answer = new JSONObject(get(context, "user_api", "getLevel", "bizid", bizId, "limit", limit,
                "level_no", levelNo, "parent", parentId, "categories", categories ? "1" : "0"));
        return BizLoader.parseBizLevels(answer.getJSONArray("rows"));
    }

    /** Fetches one item (rowId) into the local level cache. */
    public static void downloadLevels(String bizId, String modId, String levelNo, String parentId, String rowId,
                                      Context context) throws IOException, JSONException {
        JSONObject answer = new JSONObject(get(context, "user_api", "getLevel", "bizid", bizId, "mod_id", modId,
                "level_no", levelNo, "parent", parentId, "row_id", rowId));
        cacheLevels(context, answer.getJSONArray("rows"), null);
    }

    /** The business's news, after lastRecordId when it is not empty. */
    public static LinkedList<HashMap<String, String>> getNews(String bizId, String filter, String lastRecordId,
                                                            Context context) throws IOException, JSONException {
        JSONArray rows = new JSONArray(get(context, "user_api", "getNews", "bizid", bizId, "filter", filter, "last_id", lastRecordId));
        LinkedList<HashMap<String, String>> news = new LinkedList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            HashMap<String, String> item = new HashMap<>();
            Iterator<String> keys = row.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                item.put(key, row.getString(key));
            }
            news.add(item);
        }
        return news;
    }

    /** The shop's "discounted" and "featured" item lists. */
    public static HashMap<String, Object> getShopDisplay(String bizId, Context context) throws IOException, JSONException {
        JSONObject answer = new JSONObject(get(context, "user_api", "getShopDisplay", "bizid", bizId));
        HashMap<String, Object> display = new HashMap<>();
        Iterator<String> keys = answer.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = answer.get(key);
            display.put(key, value instanceof JSONArray ? BizLoader.parseBizLevels((JSONArray) value) : value);
        }
        return display;
    }

    public static ArrayList<PTCouponObject> getCoupons(String bizId, String limit, String search, String couponId,
                                                       Context context) throws IOException, JSONException {
        JSONArray rows = new JSONArray(get(context, "user_api", "getCoupons", "bizid", bizId, "limit", limit, "qs", search,
                "couponid", couponId));
        ArrayList<PTCouponObject> coupons = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            coupons.add(CouponManager.parseCoupon(rows.getJSONObject(i)));
        }
        return coupons;
    }

    /** "ok", or the server's message. */
    public static String claimCoupon(String bizId, String couponId, HashMap<String, String> item, String total,
                                     String currency, String redeemCode, Context context) throws IOException {
        HashMap<String, String> fields = new HashMap<>(item);
        fields.put("bizid", bizId);
        fields.put("couponid", couponId);
        fields.put("total", total);
        fields.put("currency", currency);
        fields.put("redeemCode", redeemCode);
        try {
            return status(post(context, "user_api", "claimCoupon", fields));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The time the coupon was redeemed, or "". */
    public static String getRedeemStatus(String redeemCode, Context context) throws IOException {
        return get(context, "user_api", "getRedeemStatus", "redeem_code", redeemCode);
    }

    public static ArrayList<PTLoyaltyObject> getLoyaltyCards(String bizId, Context context) throws IOException, JSONException {
        return BizDataManager.parseLoyaltyObjects(new JSONArray(get(context, "get_loyalty", "getLoyaltyCards", "bizid", bizId)));
    }

    /** The customer's meetings, each under "event_data". */
    public static ArrayList<HashMap<String, Object>> getCustMeetings(String bizId, String custId, Context context) throws IOException, JSONException {
        return toMaps(new JSONArray(get(context, "user_api", "getCustMeetings", "bizid", bizId, "custid", custId)));
    }

    /** What the personal zone lacks since the given message, push and reminder ids. */
    public static JSONObject getPersonalZone(String bizId, String custId, String lastMessageId, String lastPushId,
                                             String lastReminderId, String phone, Context context) throws IOException, JSONException {
        return new JSONObject(get(context, "get_personal_zone", "getPersonalZone", "bizid", bizId, "custid", custId,
                "last_msg_id", lastMessageId, "last_push_id", lastPushId, "last_reminder_id", lastReminderId, "phone", phone));
    }

    public static JSONObject getPushData(String bizId, String type, String lastChatId, String lastEventId, String lastPushId,
                                         String phone, Context context) throws IOException, JSONException {
        return new JSONObject(get(context, "user_api", "getPushData", "bizid", bizId, "type", type,
                "last_chat_id", lastChatId, "last_event_id", lastEventId, "last_push_id", lastPushId, "phone", phone));
    }

    public static void askForModule(String bizId, String modId, String name, Context context) throws IOException {
        get(context, "user_api", "askForModule", "bizid", bizId, "mod_id", modId, "name", name);
    }

    /** The text to show for the item's likes. */
    public static String setTapLike(String recordId, String score, Context context) throws IOException {
        return get(context, "user_api", "setTapLike", "record_id", recordId, "score", score);
    }

    /** Sends the customer's fields (and photo); "ok", or the server's message. */
    public static String uploadCustomer(Bitmap photo, String bizId, String custId, HashMap<String, String> values,
                                        Context context) throws IOException {
        HashMap<String, String> fields = new HashMap<>(values);
        fields.put("bizid", bizId);
        fields.put("custid", custId);
        if (photo != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, png);
            fields.put("image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        }
        try {
            return status(post(context, "user_api", "setCustomer", fields));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // ---- the market and packs ----

    /** "ok", or the server's message. */
    public static String setFavorite(String bizId, Context context) throws IOException, JSONException {
        return status(get(context, "app_market", "setFavorite", "bizid", bizId));
    }

    /** "ok", or the server's message. */
    public static String unsetFavorite(String bizId, Context context) throws IOException, JSONException {
        return status(get(context, "app_market", "unsetFavorite", "bizid", bizId));
    }

    /** The new average rating of the app. */
    public static String setRating(String bizId, float rating, Context context) throws IOException {
        String answer = get(context, "app_market", "setRating", "bizid", bizId, "rating", String.valueOf(rating));
        try {
            return new JSONObject(answer).getString("avarage");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static ArrayList<HashMap<String, Object>> getPack(String packId, Context context) throws IOException, JSONException {
        return toMaps(new JSONArray(get(context, "app_market", "getPack", "packid", packId)));
    }

    public static ArrayList<HashMap<String, String>> getPackApps(String packId, Context context) throws IOException, JSONException {
        JSONArray rows = new JSONArray(get(context, "app_market", "getPackApps", "packid", packId));
        ArrayList<HashMap<String, String>> apps = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            HashMap<String, String> app = new HashMap<>();
            Iterator<String> keys = row.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                app.put(key, row.getString(key));
            }
            apps.add(app);
        }
        return apps;
    }

    // ---- the app builder ----

    /** The owner's id for this e-mail or Facebook id; "0" for a new owner. */
    public static String checkUser(String email, String facebookId, String type, Context context, String token) throws IOException {
        return get(context, "app_admin", "checkUser", "email", email, "fb_id", facebookId, "type", type, "token", token);
    }

    /** Creates the app the profile describes: responseCode, responseMessage, responseAppData. */
    public static JSONObject createApp(TextStyle profile, Context context) throws IOException, JSONException {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("label", profile.getLabel());
        fields.put("header", profile.getHeader());
        fields.put("footer", profile.getFooter());
        fields.put("body", profile.getBody());
        fields.put("prefix", profile.getPrefix());
        fields.put("suffix", profile.getSuffix());
        fields.put("color", profile.getColor());
        fields.put("font", profile.getFont());
        fields.put("padding", profile.getPadding());
        fields.put("border", profile.getBorder());
        fields.put("shadow", profile.getShadow());
        fields.put("caption", profile.getCaption());
        fields.put("tooltip", profile.getTooltip());
        return new JSONObject(post(context, "app_admin", "createApp", fields));
    }

    // ---- requests ----

    /** GET {paptapUrl}/api/page.php?action=action&amp;name=value... plus the device fields. */
    protected static String get(Context context, String page, String action, String... namesAndValues) throws IOException {
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            filter.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1], "utf-8"));
        }
        String answer = new apiClass(context).callApiWithFilter(page, action, filter.toString());
        if (answer == null) {
            throw new IOException(String.format("no answer to %s/%s", page, action));
        }
        return answer;
    }

    /** POST to {paptapUrl}/api/page.php?action=action; the body holds the fields and the device fields. */
    protected static String post(Context context, String page, String action, Map<String, String> fields) throws IOException {
        JSONObject body = new JSONObject();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                body.put(field.getKey(), URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "utf-8"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        String url = String.format("%s/api/%s.php?action=%s", AppUtils.getPreference("paptapUrl", context), page, action);
        String answer = new apiClass(context).sendRequest(url, null, DeviceInfo.toQueryString(body));
        if (answer.isEmpty()) {
            throw new IOException(String.format("no answer to %s/%s", page, action));
        }
        return answer;
    }

    /** {"code":"1"} is "ok"; otherwise the answer's message. */
    private static String status(String answer) throws JSONException {
        JSONObject json = new JSONObject(answer);
        return json.getString("code").equals("1") ? "ok" : json.getString("message");
    }

    private static ArrayList<HashMap<String, Object>> toMaps(JSONArray rows) throws JSONException {
        ArrayList<HashMap<String, Object>> maps = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = row.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, row.get(key));
            }
            maps.add(map);
        }
        return maps;
    }

    /** Fetches a level's rows, keeps them in the local level cache (tbl_mod_data) and parses them. */
    private static ArrayList<PTBizLevelData> loadLevels(Context context, String bizId, String modId, String levelNo,
                                                        String parentId, String... more) throws IOException, JSONException {
        ArrayList<String> query = new ArrayList<>(Arrays.asList("bizid", bizId, "mod_id", modId, "level_no", levelNo, "parent", parentId));
        query.addAll(Arrays.asList(more));
        JSONArray rows = new JSONObject(get(context, "user_api", "getLevel", query.toArray(new String[0]))).getJSONArray("rows");
        cacheLevels(context, rows, new String[]{bizId, modId, levelNo, parentId});
        return BizLoader.parseBizLevels(rows);
    }

    /** Stores rows in tbl_mod_data; level (biz, mod, level no, parent), when given, is replaced by them and holds them. */
    private static void cacheLevels(Context context, JSONArray rows, String[] level) throws JSONException {
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        try {
            if (level != null) {
                db.delete("tbl_mod_data", "md_biz_id=? AND md_mod_id=? AND md_level_no=? AND md_parent=?", level);
            }
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                ContentValues values = new ContentValues();
                Iterator<String> keys = row.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (LEVEL_COLUMNS.contains(key)) {
                        values.put(key, row.getString(key));
                    }
                }
                if (level != null) {
                    // kept under the level asked for (a search asks under parent -1, "All Products" in the shop's module), where the screens read it back
                    values.put("md_mod_id", level[1]);
                    values.put("md_parent", level[3]);
                }
                db.delete("tbl_mod_data", "md_biz_id=? AND md_row_id=?", new String[]{row.getString("md_biz_id"), row.getString("md_row_id")});
                db.insert("tbl_mod_data", null, values);
            }
        } finally {
            db.close();
        }
    }
}
