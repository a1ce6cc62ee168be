/*
 * Static helpers for handling push notifications. Some calls report a push's delivery or opening
 * to the server, with the base URL taken from a stored preference. Others read and write the local
 * tbl_push, tbl_favorites and tbl_biz_module tables through DatabaseHelper, using sqlValue to
 * build SQL literals. The rest turn push payloads into Bundles of navigation keys. storePushes
 * fills tbl_push, which getLatestPushId, getLatestReminderId and getPushHistory then read, and
 * loadBizIcon produces a notification icon sized to the screen density.
 */
package com.admin.elements;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.BookInfo;
import com.global.PaptapApplication;
import com.paptap.pt318311.R;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.ImageManager;
import devTools.PaptapApi;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushHelper implements devTools.ResultListener {

    /**
     * True only when a chat customer id is stored and equals the bundle's CustDeviceId; with no
     * stored id the result is false.
     */
    public static boolean isCurrentChatCustomer(Bundle bundle) {
        return AppUtils.getPreference("chat_cust_id", PaptapApplication.getAppContext()) != null
                && AppUtils.getPreference("chat_cust_id", PaptapApplication.getAppContext()).equals(bundle.getString("CustDeviceId"));
    }

    /**
     * Does nothing when offline; otherwise the delivery report runs on a new background thread, so
     * the caller never blocks on the network.
     */
    public static void reportPushReceipt(final Bundle bundle) {
        if(AppUtils.isNetworkConnected(PaptapApplication.getAppContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Any failure of the request is swallowed, so a lost receipt is neither
                    // retried nor reported.
                    try {
                        PaptapApi.markPushDelivered(bundle.getString("biz_id"),bundle.getString("push_id"),PaptapApplication.getAppContext());
                    } catch(Exception e){

                    }
                }
            }).start();
        }
    }

    /**
     * Fires an asynchronous setOpen request for this push under request code 641 with no result
     * listener, so the response is ignored; the current business id goes both into the query
     * string and as the second execute argument.
     */
    public static void markPushOpened(String pushId){
        apiClass pt =
                new apiClass(641, null, PaptapApplication.getAppContext());
        pt.execute(String.format("%s/api/get_push.php?action=%s&push_id=%s&bizid=%s",
                        AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), "setOpen", pushId,BizDataManager.AppSettings.BizInfo.getBizId()),
                BizDataManager.AppSettings.BizInfo.getBizId()
        );
    }

    /**
     * Compares the user_id meta-data value (default 0) as text with "2", so any other value,
     * including the default, gives false.
     */
    public static boolean isTypeTwoUser() {
        return AppUtils.getMetaData("user_id", 0, PaptapApplication.getAppContext()).toString().equals("2");
    }

    /**
     * Resolves the icon path from the favorites table first and falls back to the bundle; a bundle
     * icon containing "user_" instead loads a customer picture from cust_pic. Any exception while
     * loading, or a null bitmap, yields the packaged app icon.
     */
    public static Bitmap loadBizIcon(Bundle bundle) {
        Resources resources = PaptapApplication.getAppContext().getResources();
        DatabaseHelper databaseHelper = new DatabaseHelper(PaptapApplication.getAppContext());
        String icon = databaseHelper.querySingleValue(String.
                format("SELECT biz_icon " +
                        "FROM tbl_favorites " +
                        "WHERE biz_id = %s", sqlValue(bundle.getString("biz_id"))));

        // When the favorites lookup gives empty text, or text containing "Index 0 requested", the
        // bundle's biz_icon is used instead.
        if (icon.contains("Index 0 requested") || icon.equals("")) {
            icon = bundle.getString("biz_icon");
        }

        Bitmap smallIcon;
        ImageManager imageManager = new ImageManager(PaptapApplication.getAppContext());
        try {
            // Icons named with "user_" come from the customer picture folder of this business and
            // are cached under customers/<biz_id>; others are cached under icon/<biz_id>.
            if(bundle.getString("biz_icon")!=null && bundle.getString("biz_icon").contains("user_")){
                String url = String.format("%s/cust_pic/%s/%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()),
                        bundle.getString("biz_id"), bundle.getString("biz_icon"));
                smallIcon = imageManager.loadIconBitmap(
                        AppUtils.chooseUrl(url, bundle.getString("biz_icon")),
                        String.format("customers/%s", bundle.getString("biz_id")),
                        50,
                        50
                );
            }
            else {
                smallIcon = imageManager.loadIconBitmap(
                        AppUtils.chooseUrl(String.format("%s/%s", AppUtils.getPreference("paptapUrl", PaptapApplication.getAppContext()), icon), icon),
                        String.format("icon/%s", bundle.getString("biz_id")),
                        50,
                        50
                );
            }
        } catch(Exception e){
            smallIcon = BitmapFactory.decodeResource(resources, R.drawable.icon);
        }

        // The square edge is chosen from densityDpi: medium gives 48 below 800 px screen width and
        // 72 otherwise, TV and high give 72, xhigh gives 96, and every other density, including
        // low and xxhigh, falls to 144. For example an xhigh device gets a 96x96 bitmap.
        if(smallIcon!=null) {
            int width;
            DisplayMetrics metrics = PaptapApplication.getAppContext().getResources().getDisplayMetrics();

            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_MEDIUM:
                    if (metrics.widthPixels < 800) {
                        width = 48;
                    } else {
                        width = 72;
                    }

                    break;
                case DisplayMetrics.DENSITY_TV:
                case DisplayMetrics.DENSITY_HIGH:
                    width = 72;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    width = 96;
                    break;
                default:
                    width = 144;
            }

            return Bitmap.createScaledBitmap(smallIcon, width, width, true);
        }
        else
            return BitmapFactory.decodeResource(resources, R.drawable.icon);
    }

    /**
     * Required by ResultListener; no result is handled here.
     */
    @Override
    public void onResult(int type, String result) {
    }

    /**
     * Turns a value into a SQL literal: null becomes the bare NULL keyword, anything else is
     * quoted with inner single quotes doubled, so O'Hara becomes 'O''Hara'.
     */
    private static String sqlValue(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Highest push_id among rows of source 'push' for this business, or "0" when the query gives
     * null or empty text, for example when the business has no stored pushes.
     */
    public static String getLatestPushId(String biz_id) {
        DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
        String temp =
                db.querySingleValue(String.format("select max(push_id) from tbl_push where push_biz_id = %s and push_source='push'", sqlValue(biz_id)));
        return AppUtils.isEmptyOrNull(temp) ? "0" : temp;
    }

    /**
     * Same as getLatestPushId but for rows whose source is 'reminder'; the two counters are kept
     * apart by push_source.
     */
    public static String getLatestReminderId(String biz_id) {
        DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
        String temp =
                db.querySingleValue(String.format("select max(push_id) from tbl_push where push_biz_id = %s and push_source='reminder'", sqlValue(biz_id)));
        return AppUtils.isEmptyOrNull(temp) ? "0" : temp;
    }

    /**
     * Returns at most pushlimit rows, newest push_sent_time first, each mapped onto a BookInfo
     * whose generic setters carry the push columns. push_id and push_biz_id must be integer text
     * or Integer.parseInt throws.
     */
    public static ArrayList<BookInfo> getPushHistory(String biz_id, int pushlimit) {
        DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
        ArrayList<BookInfo> arrayList = new ArrayList<>();

        Cursor cursor =
                db.queryCursor(String.format("select * from tbl_push where push_biz_id=%s order by push_sent_time desc limit %s", sqlValue(biz_id), pushlimit));

        // An empty cursor skips the loop and gives an empty list; the cursor is closed either way.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                BookInfo bookInfo = new BookInfo();
                bookInfo.setPageIndex(Integer.parseInt(cursor.getString(cursor.getColumnIndex("push_id"))));
                bookInfo.setPageCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("push_biz_id"))));
                bookInfo.setGenre(cursor.getString(cursor.getColumnIndex("push_html")));
                bookInfo.setLanguage(cursor.getString(cursor.getColumnIndex("push_message")));
                bookInfo.setEdition(cursor.getString(cursor.getColumnIndex("push_open_time")));
                bookInfo.setYear(cursor.getString(cursor.getColumnIndex("push_sent_time")));
                // Boolean.valueOf is true only for the text "true" in any letter case, so a stored
                // "1" reads as false.
                bookInfo.setArchived(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("push_in_server"))));
                bookInfo.setIsbn(cursor.getString(cursor.getColumnIndex("push_header")));
                bookInfo.setKeyword(cursor.getString(cursor.getColumnIndex("push_type")));
                bookInfo.setNote(cursor.getString(cursor.getColumnIndex("push_external_id")));
                bookInfo.setReview(cursor.getString(cursor.getColumnIndex("push_level")));
                bookInfo.setSummary(cursor.getString(cursor.getColumnIndex("push_mod_id")));
                bookInfo.setLabel(cursor.getString(cursor.getColumnIndex("push_view_android")));

                arrayList.add(bookInfo);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return arrayList;
    }

    /**
     * Writes each JSON push as a row of tbl_push, with INSERT OR REPLACE replacing any row that
     * clashes on a unique key. A JSONException stops the loop at that item, and rows already
     * written stay.
     */
    public static void storePushes(String biz_id, JSONArray pushes) {
        try {
            DatabaseHelper db = new DatabaseHelper(PaptapApplication.getAppContext());
            for (int i = 0; i < pushes.length(); i++) {
                JSONObject item = pushes.getJSONObject(i);
                // module id 1 is stored as 29
                String mod_id = item.getString("push_mod_id").equals("1") ? "29" : item.getString("push_mod_id");
                // Id-like fields pass through sqlValue, which adds its own quotes; text fields sit
                // in quoted '%s' slots with single quotes doubled, so a message reading it's is
                // stored as it's.
                db.executeSql(
                        String.format("" +
                                        "insert or replace into tbl_push (push_id,push_biz_id,push_html," +
                                        "push_message,push_open_time,push_sent_time,push_in_server," +
                                        "push_header,push_type,push_external_id,push_level,push_mod_id," +
                                        "push_view_android,push_source) values (%s,%s,'%s','%s','%s','%s','%s','%s',%s,%s,%s," +
                                        "'%s','%s','%s')",
                                sqlValue(item.getString("push_id")), sqlValue(biz_id), item.getString("push_html").replace("'", "''"),
                                item.getString("push_message").replace("'", "''"), item.getString("push_open_time").replace("'", "''"),
                                item.getString("push_sent_time").replace("'", "''"), item.getString("push_in_server").replace("'", "''"),
                                item.getString("push_header").replace("'", "''"), sqlValue(item.getString("push_type")),
                                sqlValue(item.getString("push_external_id")), sqlValue(item.getString("push_level")), mod_id.replace("'", "''"),
                                item.getString("push_view_android").replace("'", "''"), item.getString("push_source").replace("'", "''")
                        )
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a bundle that opens the push screen under the fixed module name "Personal Zone",
     * parent "0" and the given tab. A missing JSON key stops filling at that key, so a payload
     * without "level" leaves only Layout, ms_view_type and modID set.
     */
    public static Bundle buildPushBundle(JSONObject item, String type) {
        Bundle bundle = new Bundle();

        try {

            bundle.putString("Layout", "push");
            bundle.putString("ms_view_type", item.getString("fragment_to_open"));
            bundle.putString("modID", item.getString("mod_id"));
            bundle.putString("ms_level_no", item.getString("level"));
            bundle.putString("biz_id", item.getString("biz_id"));
            bundle.putString("md_parent", "0");
            bundle.putString("biz_mod_mod_name","Personal Zone");
            bundle.putString("fromMenu", "1");
            bundle.putString("frompush", "1");
            bundle.putString("tabToOpen", type);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * Reports the push as opened before reading anything else, so the server call is made even if
     * a later key is missing; the int type is stored as text under push_type.
     */
    public static Bundle buildPushBundleWithType(JSONObject item, int type) {
        Bundle bundle = new Bundle();

        try {

            markPushOpened(item.getString("push_id"));

            bundle.putString("Layout", "push");
            bundle.putString("ms_view_type", item.getString("fragment_to_open"));
            bundle.putString("modID", item.getString("mod_id"));
            bundle.putString("ms_level_no", item.getString("level"));
            bundle.putString("biz_id", item.getString("biz_id"));
            // The parent is taken from the payload's external_id, unlike buildPushBundle's fixed
            // "0".
            bundle.putString("md_parent", item.getString("external_id"));
            bundle.putString("biz_mod_mod_name","");
            bundle.putString("push_type", type+"");
            bundle.putString("fromMenu", "1");
            bundle.putString("frompush", "1");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * Same as buildPushBundleWithType without the push_type key; it also reports the push as
     * opened first.
     */
    public static Bundle buildOpenPushBundle(JSONObject item) {
        Bundle bundle = new Bundle();

        try {

            markPushOpened(item.getString("push_id"));

            bundle.putString("Layout", "push");
            bundle.putString("ms_view_type", item.getString("fragment_to_open"));
            bundle.putString("modID", item.getString("mod_id"));
            bundle.putString("ms_level_no", item.getString("level"));
            bundle.putString("biz_id", item.getString("biz_id"));
            bundle.putString("md_parent", item.getString("external_id"));
            bundle.putString("biz_mod_mod_name","");
            bundle.putString("fromMenu", "1");
            bundle.putString("frompush", "1");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * Builds a bundle that opens the Chat view of module 7 at level 1. The module's display name
     * is read from tbl_biz_module for this business and module 7; a missing biz_id key leaves the
     * bundle empty.
     */
    public static Bundle buildChatBundle(JSONObject item) {
        Bundle bundle = new Bundle();

        try {

            String biz_id = item.getString("biz_id");

            DatabaseHelper databaseHelper = new DatabaseHelper(PaptapApplication.getAppContext());
            String biz_mod_mod_name = databaseHelper.querySingleValue(String.format("SELECT bm_biz_mod_mod_name " +
                            "FROM tbl_biz_module where bm_biz_id=%s " +
                            "and bm_biz_mod_mod_id=%s",
                    sqlValue(biz_id), "7"));

            bundle.putString("biz_id", biz_id);
            bundle.putString("biz_num_mod", "2");
            bundle.putString("modID", "7");
            bundle.putString("biz_mod_mod_name", biz_mod_mod_name);
            bundle.putString("ms_level_no", "1");
            bundle.putString("md_parent", "0");
            bundle.putString("ms_view_type", "Chat");
            bundle.putString("fromMenu", "1");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

}
