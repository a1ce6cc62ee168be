/*
 * Keeps a per-business wish list in the local tbl_wish_list table and mirrors changes to the
 * server's user_api setWishList call. Adding or removing first changes the local table, then, when
 * online, sends the change on a background thread. For an add, the server's JSON reply is written
 * back through insertWishListItem. getWishList reads the rows, newest wl_id first, into
 * LayoutRecord objects by packing each column into a generic field. toProductLevelData and
 * toLevelData unpack those fields into PTBizLevelData. All ids are put into SQL unquoted.
 */
package com.admin.elements;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.biz.dataManagement.LayoutRecord;
import com.biz.dataManagement.PTBizLevelData;
import com.global.PaptapApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import devTools.AppUtils;
import devTools.DatabaseHelper;
import devTools.apiClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishListManager implements apiClass.ResultListener{

    public WishListManager(){

    }

    /**
     * Counts the matching rows and returns true for any count above zero. bizId is written
     * unquoted, so it must be numeric text.
     */
    public static boolean hasWishListItem(String bizId, int wlModID, int wlRowId){
        DatabaseHelper dbHelper = new DatabaseHelper(PaptapApplication.getAppContext());
        if(dbHelper.queryCount(String.format("select count(wl_biz_id) from tbl_wish_list where wl_biz_id=%s AND wl_mod_id=%s AND wl_row_id=%s", bizId, wlModID, wlRowId))>0){
            return true;
        } else {
            return false;
        }
    }

    /**
     * The local insert sets only the four id columns; offline, the row stays that way. Online, the
     * server's reply is parsed as a JSON object with the wl_* ids and the display fields. A reply
     * that is not JSON is logged, and the bare local row stays.
     */
    public static void addToWishList(final String bizId, final int wlModID, final int wlRowId, final int wlLevel){
        DatabaseHelper dbHelper = new DatabaseHelper(PaptapApplication.getAppContext());
        dbHelper.execSql(String.format("insert into tbl_wish_list (wl_biz_id,wl_mod_id,wl_row_id,wl_level_id) values (%s,%s,%s,%s)", bizId, wlModID, wlRowId, wlLevel));
        if(AppUtils.isNetworkConnected(PaptapApplication.getAppContext())){
            Thread myThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String res = new apiClass(PaptapApplication.getAppContext()).callApiWithFilter("user_api", "setWishList", String.format("bizid=%s&mod_id=%s&row_id=%s&level=%s&status=1", bizId, wlModID, wlRowId, wlLevel));
                    try{
                        JSONObject resJson = new JSONObject(res);
                        insertWishListItem(resJson);
                    }catch (JSONException e){
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
            myThread.start();
        }
    }

    /**
     * The local delete happens first and does not depend on the network. The server call sends
     * status=0, its reply is ignored, and nothing is queued when offline.
     */
    public static void removeFromWishList(final String bizId, final int wlModID, final int wlRowId){
        DatabaseHelper dbHelper = new DatabaseHelper(PaptapApplication.getAppContext());
        dbHelper.execSql(String.format("delete from tbl_wish_list where wl_biz_id=%s AND wl_mod_id=%s AND wl_row_id=%s", bizId, wlModID, wlRowId));
        if(AppUtils.isNetworkConnected(PaptapApplication.getAppContext())){
            Thread myThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    new apiClass(PaptapApplication.getAppContext()).callApiWithFilter("user_api", "setWishList", String.format("bizid=%s&mod_id=%s&row_id=%s&status=0", bizId, wlModID, wlRowId));
                }
            });
            myThread.start();
        }
    }

    /**
     * Each element goes through insertWishListItem, which catches its own JSON errors. An item
     * missing "title" is skipped and the loop goes on. Only an element that is not an object ends
     * the loop, keeping the earlier inserts.
     */
    public static void saveWishListItems(JSONArray jsonArray){
        try
        {
            for(int i=0; i<jsonArray.length(); i++)
            {
                JSONObject jobj = jsonArray.getJSONObject(i);
                insertWishListItem(jobj);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    // Text fields are written as SQL literals with their single quotes doubled
    private static void insertWishListItem(JSONObject jObj){
        // Uses "insert or replace", so a row that collides on a unique key of the table replaces
        // the old one rather than failing. The four ids are read as longs for %d. Missing optional
        // keys become '' except allow_reviews and ext_id, which become '0'. needs_shipping and
        // has_ext_action are parsed with Integer.valueOf and written quoted: "1" gives '1'.
        // Non-numeric text there throws NumberFormatException, which this catch does not take, so
        // it reaches the caller.
        DatabaseHelper dbHelper = new DatabaseHelper(PaptapApplication.getAppContext());
        try {
            dbHelper.execSql(String.format("insert or replace into tbl_wish_list (wl_biz_id,wl_mod_id,wl_row_id,wl_level_id,wl_title,wl_img,wl_label,wl_md_review_score,wl_product_price,wl_product_currency,wl_mod_allow_review,wl_product_original_price,wl_product_needs_shipping,wl_external_type,wl_external_id,has_ext_action,wl_external_action_title) values (%d,%d,%d,%d,%s,%s,%s,%s,%s,%s,%s,%s,'%d',%s,%s,'%d',%s)",
                    jObj.getLong("wl_biz_id"), jObj.getLong("wl_mod_id"), jObj.getLong("wl_row_id"), jObj.getLong("wl_level_id"), DatabaseUtils.sqlEscapeString(jObj.getString("title")), DatabaseUtils.sqlEscapeString(jObj.getString("img")), DatabaseUtils.sqlEscapeString(jObj.getString("label")),
                    DatabaseUtils.sqlEscapeString(jObj.has("md_review_score") ? jObj.getString("md_review_score") : ""), DatabaseUtils.sqlEscapeString(jObj.has("price") ? jObj.getString("price") : ""), DatabaseUtils.sqlEscapeString(jObj.has("currency") ? jObj.getString("currency") : ""), DatabaseUtils.sqlEscapeString(jObj.has("allow_reviews") ? jObj.getString("allow_reviews") : "0"),
                    DatabaseUtils.sqlEscapeString(jObj.has("orig_price") ? jObj.getString("orig_price") : ""), (jObj.has("needs_shipping") ? Integer.valueOf(jObj.getString("needs_shipping")) : 0), DatabaseUtils.sqlEscapeString(jObj.has("ext_type") ? jObj.getString("ext_type") : ""),
                    DatabaseUtils.sqlEscapeString(jObj.has("ext_id") ? jObj.getString("ext_id") : "0"), (jObj.has("has_ext_action") ? Integer.valueOf(jObj.getString("has_ext_action")) : 0), DatabaseUtils.sqlEscapeString(jObj.has("ext_action_title") ? jObj.getString("ext_action_title") : "")));
        } catch(JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static ArrayList<LayoutRecord> getWishList(String bizId){
        DatabaseHelper dbHelper = new DatabaseHelper(PaptapApplication.getAppContext());
        ArrayList<LayoutRecord> layouts = new ArrayList<>();
        // Newest entries come first because rows are ordered by wl_id descending.
        Cursor dbCursor = dbHelper.getCursor(String.format("select * from tbl_wish_list where wl_biz_id=%s order by wl_id DESC",bizId));
        // An empty result skips the loop, so the cursor is closed and an empty list is returned.
        if(dbCursor.getCount()>0)
        {
            dbCursor.moveToFirst();
            do
            {
                LayoutRecord wl = new LayoutRecord();
                // Columns are packed into unrelated LayoutRecord fields: width holds wl_id, height
                // the business id, top the module id, left the row id, and bottom the level. The
                // two converters below depend on this mapping.
                wl.setWidth(Integer.parseInt(dbCursor.getString(dbCursor.getColumnIndex("wl_id"))));
                wl.setHeight(Integer.parseInt(dbCursor.getString(dbCursor.getColumnIndex("wl_biz_id"))));
                wl.setTop(Integer.parseInt(dbCursor.getString(dbCursor.getColumnIndex("wl_mod_id"))));
                wl.setLeft(Integer.parseInt(dbCursor.getString(dbCursor.getColumnIndex("wl_row_id"))));
                wl.setBottom(Integer.parseInt(dbCursor.getString(dbCursor.getColumnIndex("wl_level_id"))));
                wl.setText(dbCursor.getString(dbCursor.getColumnIndex("wl_title")));
                wl.setIconPath(dbCursor.getString(dbCursor.getColumnIndex("wl_img")));
                wl.setHint(dbCursor.getString(dbCursor.getColumnIndex("wl_label")));
                wl.setTag(dbCursor.getString(dbCursor.getColumnIndex("wl_md_review_score")));
                wl.setLabel(dbCursor.getString(dbCursor.getColumnIndex("wl_product_price")));
                wl.setLink(dbCursor.getString(dbCursor.getColumnIndex("wl_product_currency")));
                // wl_mod_allow_review is read as text and parsed, so it must hold integer text
                // such as the default "0" from insertWishListItem.
                wl.setSortOrder(Integer.valueOf(dbCursor.getString(dbCursor.getColumnIndex("wl_mod_allow_review"))));
                wl.setCaption(dbCursor.getString(dbCursor.getColumnIndex("wl_product_original_price")));
                wl.setDepth(dbCursor.getInt(dbCursor.getColumnIndex("wl_product_needs_shipping")));
                // title holds the external id and subtitle the external type, the reverse of their
                // order in the table.
                wl.setTitle(dbCursor.getString(dbCursor.getColumnIndex("wl_external_id")));
                wl.setSubtitle(dbCursor.getString(dbCursor.getColumnIndex("wl_external_type")));
                wl.setCount(dbCursor.getInt(dbCursor.getColumnIndex("has_ext_action")));
                wl.setFooter(dbCursor.getString(dbCursor.getColumnIndex("wl_external_action_title")));
                layouts.add(wl);
            } while(dbCursor.moveToNext());
        }
        dbCursor.close();
        return layouts;
    }

    /**
     * Left empty because the wish list calls use callApiWithFilter on their own threads rather
     * than this callback.
     */
    @Override
    public void onResult(int actionType, String result) {

    }



    /**
     * Rebuilds a shop product item from a packed record with a fixed type "shop_product", next
     * view "info" and item type 2. The allow-review flag, kept in sortOrder, becomes boolFlagOne,
     * and needs-shipping, kept in depth, becomes boolFlagTwo.
     */
    public static PTBizLevelData toProductLevelData(LayoutRecord record){
        PTBizLevelData levelData = new PTBizLevelData();
        levelData.setReviewScore(record.getTag());
        levelData.setBoolFlagOne(record.getSortOrder());
        levelData.setModId(record.getTop());
        levelData.setBizId(record.getHeight());
        levelData.setRowId(record.getLeft());
        levelData.setHeader(record.getText());
        levelData.setIcon(record.getIconPath());
        levelData.setType("shop_product");
        levelData.setNextViewType("info");
        levelData.setItemType(2);
        levelData.setCurrency(record.getLink());
        levelData.setPrice(record.getLabel());
        levelData.setOldPrice(record.getCaption());
        levelData.setBoolFlagTwo(record.getDepth());
        return levelData;
    }

    /**
     * Fills only the price, external fields, row id, review score and action data; the business
     * and module ids stay unset. The title holds the external id: "" gives 0, "42" gives 42, and
     * non-numeric text throws NumberFormatException. has_ext_action, kept in count, becomes
     * boolFlagOne, and the action title, kept in footer, becomes bigInfo1.
     */
    public static PTBizLevelData toLevelData(LayoutRecord wlObj){
        PTBizLevelData levelData = new PTBizLevelData();
        levelData.setPrice(wlObj.getLabel());
        levelData.setExternalType(wlObj.getSubtitle());
        if(!wlObj.getTitle().equals("")) levelData.setExternalId(Integer.valueOf(wlObj.getTitle()));
        else levelData.setExternalId(0);
        levelData.setRowId(wlObj.getLeft());
        levelData.setReviewScore(wlObj.getTag());
        levelData.setBoolFlagOne(wlObj.getCount());
        levelData.setBigInfo1(wlObj.getFooter());
        return levelData;
    }
}
