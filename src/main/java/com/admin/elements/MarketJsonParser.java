/*
 * Turns JSON from the market server into model objects and reads saved favorites from the local
 * database. Array parsers walk the input index by index and, for each element, copy only the keys
 * that are present into a fresh model, so absent keys keep that model's defaults. A JSONException
 * for one element is printed and that element is dropped, while the rest of the list is still
 * built. The single-object parsers catch everything and return whatever was filled before the
 * failure. parseBizObjects hands each element to parseBizObject, and parseCategories hands nested
 * arrays to parseSubCategories.
 */
package com.admin.elements;

import android.database.Cursor;

import com.biz.dataManagement.BookInfo;
import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketDealObject;
import com.biz.dataManagement.MarketObject;
import com.biz.dataManagement.Review;
import com.global.PaptapApplication;

import devTools.AppUtils;
import devTools.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketJsonParser {
    /**
     * Reads four required keys in order. The first missing or mistyped key ends the block, so
     * later setters are skipped and a partly filled object is returned rather than null.
     */
    public static MarketObject parseMarketObject(JSONObject json){
        MarketObject market = new MarketObject();
        try{
            market.setTitle(json.getString("title"));
            market.setTextColor(json.getString("text_color"));
            market.setAccentColor(json.getString("accent_color"));
            // Only the exact string "1" marks the market active; any other string, such as "true"
            // or "0", gives false.
            market.setIsActive(json.getString("active").equals("1"));
            // Saved only after all four reads succeeded, so a failed parse leaves the previously
            // stored colour preference as it was.
            AppUtils.savePreference("appManagerColor", json.getString("accent_color"));
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return market;
    }

    /**
     * parseBizObject catches its own errors, so the catch here only sees elements that are not
     * JSON objects. Those elements are skipped, and the result can be shorter than the input
     * array.
     */
    public static ArrayList<MarketBizObject> parseBizObjects(JSONArray array){
        ArrayList<MarketBizObject> bizObjects = new ArrayList<MarketBizObject>();
        for(int i=0; i<array.length(); i++){
            try{
                bizObjects.add(parseBizObject(array.getJSONObject(i)));
            }catch(JSONException e){
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        return bizObjects;
    }

    /**
     * Every key is optional and checked with has() first, so an element with none of them still
     * yields an empty MarketDealObject. Only a non-object element or an unreadable value drops the
     * element. All values, ids included, are kept as strings.
     */
    public static ArrayList<MarketDealObject> parseDealObjects(JSONArray array){
        ArrayList<MarketDealObject> marketDealObjects = new ArrayList<MarketDealObject>();
        for(int i=0; i<array.length(); i++){
            try{
                JSONObject jso = array.getJSONObject(i);
                MarketDealObject mdo = new MarketDealObject();

                if(jso.has("biz_id")) {
                    mdo.setBizId(jso.getString("biz_id"));
                }
                if(jso.has("biz_short_name")) {
                    mdo.setBizShortName(jso.getString("biz_short_name"));
                }
                if(jso.has("biz_icon")) {
                    mdo.setBizIcon(jso.getString("biz_icon"));
                }
                if(jso.has("sub_cat_id")) {
                    mdo.setSubCatId(jso.getString("sub_cat_id"));
                }
                if(jso.has("sub_cat_name")) {
                    mdo.setSubCatName(jso.getString("sub_cat_name"));
                }
                if(jso.has("dealType")) {
                    mdo.setDealType(jso.getString("dealType"));
                }
                if(jso.has("dealId")) {
                    mdo.setDealId(jso.getString("dealId"));
                }
                if(jso.has("dealTitle")) {
                    mdo.setDealTitle(jso.getString("dealTitle"));
                }
                if(jso.has("dealImage")) {
                    mdo.setDealImage(jso.getString("dealImage"));
                }
                if(jso.has("programType")) {
                    mdo.setProgramType(jso.getString("programType"));
                }
                if(jso.has("dealDiscountType")) {
                    mdo.setDealDiscountType(jso.getString("dealDiscountType"));
                }
                if(jso.has("biz_first_id")) {
                    mdo.setBizFirstId(jso.getString("biz_first_id"));
                }
                if(jso.has("ms_view_type")) {
                    mdo.setMsViewType(jso.getString("ms_view_type"));
                }
                if(jso.has("biz_layout")) {
                    mdo.setBizLayout(jso.getString("biz_layout"));
                }
                if(jso.has("deal_view")) {
                    mdo.setDealView(jso.getString("deal_view"));
                }
                if(jso.has("mod_id")) {
                    mdo.setModId(jso.getString("mod_id"));
                }

                // Added only when every present key was read, so one bad value drops the whole
                // element rather than adding a half-filled one.
                marketDealObjects.add(mdo);

            }catch(JSONException e){
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        return marketDealObjects;
    }
    /**
     * Builds one CategoryObject per element and attaches its nested sub_categories array, parsed
     * by parseSubCategories.
     */
    public static ArrayList<CategoryObject> parseCategories(JSONArray array){
        ArrayList<CategoryObject> categories = new ArrayList<CategoryObject>();
        for(int i=0; i<array.length(); i++){
            try{
                JSONObject jso = array.getJSONObject(i);
                CategoryObject co = new CategoryObject();
                
                if(jso.has("cat_id")) {
                    // The id arrives as a string and is converted here. A non-numeric value such
                    // as "abc" throws NumberFormatException, which the JSONException catch below
                    // does not handle, so it leaves this method.
                    co.setId(Integer.parseInt(jso.getString("cat_id")));
                }
                if(jso.has("cat_name")) {
                    co.setName(jso.getString("cat_name"));
                }
                if(jso.has("sub_categories")) {
                    // Errors inside nested elements are handled by parseSubCategories, so the
                    // parent category is still added with whichever sub-categories did parse.
                    co.setSubCategories(parseSubCategories(jso.getJSONArray("sub_categories")));
                }

                categories.add(co);

            }catch(JSONException e){
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        return categories;
    }

    /**
     * Same shape as parseCategories but reads sub_id and sub_name; elements without them keep
     * CategoryObject's defaults.
     */
    public static ArrayList<CategoryObject> parseSubCategories(JSONArray array){
        ArrayList<CategoryObject> subCategories = new ArrayList<CategoryObject>();
        for(int i=0; i<array.length(); i++){
            try{
                JSONObject jso = array.getJSONObject(i);
                CategoryObject co = new CategoryObject();

                if(jso.has("sub_id")) {
                    // Same conversion rule as cat_id: a numeric string like "7" becomes 7, while
                    // anything else throws NumberFormatException out of this method and out of a
                    // calling parseCategories.
                    co.setId(Integer.parseInt(jso.getString("sub_id")));
                }
                if(jso.has("sub_name")) {
                    co.setName(jso.getString("sub_name"));
                }

                subCategories.add(co);

            }catch(JSONException e){
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        return subCategories;
    }

        /**
         * Fills fields in the order written. The catch covers every Exception, so a failure at any
         * step leaves all later fields unset and still returns the partly filled object, never
         * null.
         */
        public static MarketBizObject parseBizObject(JSONObject jso){
            MarketBizObject biz = new MarketBizObject();
            try{

                if(jso.has("biz_id")) {
                    biz.setBizId(jso.getString("biz_id"));
                }
                if(jso.has("biz_short_name")) {
                    biz.setBizShortName(jso.getString("biz_short_name"));
                }
                if(jso.has("biz_icon")) {
                    biz.setBizIcon(jso.getString("biz_icon"));
                }
                if(jso.has("sub_cat_id")) {
                    biz.setSubCatId(jso.getString("sub_cat_id"));
                }
                if(jso.has("sub_cat_name")) {
                    biz.setSubCatName(jso.getString("sub_cat_name"));
                }
                if(jso.has("total_ratings")) {
                    biz.setRank(jso.getString("total_ratings"));
                }

                // Both total_ratings and rank go to setRank. When both keys exist, rank is read
                // second, and its value is the one kept.
                if(jso.has("rank")) {
                    biz.setRank(jso.getString("rank"));
                }

                if(jso.has("user_rating")) {
                    biz.setUserRating(jso.getString("user_rating"));
                }
                if(jso.has("market_image")) {
                    biz.setBackground(jso.getString("market_image"));
                }
                if(jso.has("biz_first_id")) {
                    biz.setBizFirstId(jso.getString("biz_first_id"));
                }
                if(jso.has("ms_view_type")) {
                    biz.setMsViewType(jso.getString("ms_view_type"));
                }
                if(jso.has("biz_layout")) {
                    biz.setBizLayout(jso.getString("biz_layout"));
                }
                /*location*/
                if(jso.has("long")) {
                    // Coordinates are stored as the raw strings from JSON. No number parsing
                    // happens here, so malformed values pass through unchanged.
                    biz.setLongitude(jso.getString("long"));
                }
                if(jso.has("lati")) {
                    biz.setLatitude(jso.getString("lati"));
                }
                /*contact*/
                if(jso.has("call")) {
                    biz.setCall(jso.getString("call"));
                }
                if(jso.has("sms")) {
                    biz.setSms(jso.getString("sms"));
                }
                if(jso.has("email")) {
                    biz.setEmail(jso.getString("email"));
                }
                /*address*/
                if(jso.has("street")) {
                    biz.setStreet(jso.getString("street"));
                }
                if(jso.has("house_number")) {
                    biz.setHouseNumber(jso.getString("house_number"));
                }
                if(jso.has("city")) {
                    biz.setCity(jso.getString("city"));
                }
                if(jso.has("address")) {
                    biz.setAddress(jso.getString("address"));
                }
                /*desc*/
                if(jso.has("app_description")) {
                    biz.setAppDescription(jso.getString("app_description"));
                }

                /*more information*/
                if(jso.has("features")){
                    // These four arrays are passed to MarketBizObject's own parse methods. An
                    // exception thrown there is caught below like any other, and it stops the
                    // remaining arrays from being read.
                    biz.parseFeatures(jso.getJSONArray("features"));
                }
                if(jso.has("rates")){
                    biz.parseRates(jso.getJSONArray("rates"));
                }
                if(jso.has("reviews")){
                    biz.parseReviews(jso.getJSONArray("reviews"));
                }
                if(jso.has("my_reviews")){
                    biz.parseMyReviews(jso.getJSONArray("my_reviews"));
                }

            }catch (Exception e){
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }

            return biz;
        }

    /**
     * Each element becomes one Review holding only string fields. The score is not parsed, so
     * values like "4.5" or "" pass through as given.
     */
    public static ArrayList<Review> parseReviews(JSONArray array){
        ArrayList<Review> reviews = new ArrayList<Review>();
        for(int i=0; i<array.length(); i++){
            try{
                JSONObject jso = array.getJSONObject(i);
                Review review = new Review();

                if(jso.has("rate_id")) {
                    review.setRateId(jso.getString("rate_id"));
                }
                if(jso.has("rate_nickname")) {
                    review.setRateNickname(jso.getString("rate_nickname"));
                }
                if(jso.has("rate_date_time")) {
                    review.setRateDateTime(jso.getString("rate_date_time"));
                }
                if(jso.has("rate_score")) {
                    review.setRateScore(jso.getString("rate_score"));
                }
                if(jso.has("rate_review_text")) {
                    review.setRateReviewText(jso.getString("rate_review_text"));
                }
                if(jso.has("usr_image")) {
                    review.setUsrImage(jso.getString("usr_image"));
                }

                reviews.add(review);
            }catch (JSONException e){
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return reviews;
    }

    /**
     * Copies push-notification fields into BookInfo objects, one per element, using the fixed
     * key-to-setter pairing below. Two keys, biz_id and push_id, are read as ints; the rest are
     * read as strings.
     */
    public static ArrayList<BookInfo> parsePushNotifications(JSONArray array){
        ArrayList<BookInfo> push = new ArrayList<BookInfo>();
        for(int i=0; i<array.length(); i++){
            try{
                JSONObject jso = array.getJSONObject(i);
                BookInfo bookInfo = new BookInfo();

                if(jso.has("biz_id")) {
                    // getInt accepts array numeric string such as "42", but array non-numeric value throws
                    // JSONException and drops this push entry.
                    bookInfo.setPageCount(jso.getInt("biz_id"));
                }
                if(jso.has("biz_layout")) {
                    bookInfo.setTitle(jso.getString("biz_layout"));
                }
                if(jso.has("biz_view")) {
                    bookInfo.setSubtitle(jso.getString("biz_view"));
                }
                if(jso.has("biz_icon")) {
                    bookInfo.setPublisher(jso.getString("biz_icon"));
                }
                if(jso.has("biz_short_name")) {
                    bookInfo.setAuthor(jso.getString("biz_short_name"));
                }
                if(jso.has("sub_cat_name")) {
                    bookInfo.setEditor(jso.getString("sub_cat_name"));
                }
                if(jso.has("push_id")) {
                    // Like biz_id, push_id must be an int or a numeric string, otherwise the whole
                    // element is dropped.
                    bookInfo.setPageIndex(jso.getInt("push_id"));
                }
                if(jso.has("push_message")) {
                    bookInfo.setLanguage(jso.getString("push_message"));
                }
                if(jso.has("push_open_time")) {
                    bookInfo.setEdition(jso.getString("push_open_time"));
                }
                if(jso.has("push_sent_time")) {
                    bookInfo.setYear(jso.getString("push_sent_time"));
                }
                if(jso.has("push_header")) {
                    bookInfo.setIsbn(jso.getString("push_header"));
                }
                if(jso.has("push_in_server")) {
                    // Only "1" sets archived to true; "0" or any other string gives false.
                    bookInfo.setArchived(jso.getString("push_in_server").equals("1"));
                }
                if(jso.has("push_type")) {
                    bookInfo.setKeyword(jso.getString("push_type"));
                }
                if(jso.has("push_external_id")) {
                    bookInfo.setNote(jso.getString("push_external_id"));
                }
                if(jso.has("push_level")) {
                    bookInfo.setReview(jso.getString("push_level"));
                }
                if(jso.has("push_mod_id")) {
                    bookInfo.setSummary(jso.getString("push_mod_id"));
                }
                if(jso.has("push_view_android")) {
                    bookInfo.setLabel(jso.getString("push_view_android"));
                }

                // Added only after every present key was read successfully.
                push.add(bookInfo);
            }catch (JSONException e){
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return push;
    }

    /**
     * Reads every row of tbl_favorites and resolves each category name in the current language. An
     * empty table yields an empty list.
     */
    public static ArrayList<MarketBizObject> loadFavorites(){
        DatabaseHelper myDBAdapter = new DatabaseHelper(PaptapApplication.getAppContext());
        ArrayList<MarketBizObject> favorites =  new ArrayList<MarketBizObject>();

        // Every row of the table is read, and the cursor is closed only after the loop.
        Cursor c = myDBAdapter.queryCursor("SELECT * FROM tbl_favorites");

        // Guard needed because moveToFirst on an empty cursor returns false, and the do-while
        // would then try to read a row that does not exist.
        if(c.getCount() > 0)
        {
            c.moveToFirst();
            do
            {
                MarketBizObject favDataObj = new MarketBizObject();
                // Replaced by the lookup below. With lang "en" and a biz_category_id of "12", the
                // query becomes select cat_name_en from tbl_category where cat_id=12.
                String categoryName = "";
                // category name column depends on the current language
                categoryName = myDBAdapter.queryString(String.format("select cat_name_%s from tbl_category where cat_id=%s",
                        AppUtils.getPreference("lang", PaptapApplication.getAppContext()),
                        c.getString(c.getColumnIndex("biz_category_id"))));

                favDataObj.setBizId(c.getString(c.getColumnIndex("biz_id")));
                favDataObj.setBizShortName(c.getString(c.getColumnIndex("biz_short_name")));
                favDataObj.setBizIcon(c.getString(c.getColumnIndex("biz_icon")));
                // The same biz_category_id value is both the lookup key above and the stored
                // sub-category id, so the id and the name stay paired.
                favDataObj.setSubCatId(c.getString(c.getColumnIndex("biz_category_id")));
                favDataObj.setSubCatName(categoryName);
                favDataObj.setBizFirstId(c.getString(c.getColumnIndex("biz_first_id")));
                // Column names differ from the JSON keys: biz_mainmenu_view_type fills the same
                // field that ms_view_type fills in the parsers.
                favDataObj.setMsViewType(c.getString(c.getColumnIndex("biz_mainmenu_view_type")));
                favDataObj.setBizLayout(c.getString(c.getColumnIndex("biz_layout")));

                favorites.add(favDataObj);
            }
            while (c.moveToNext());
        }
        // Reached in both the empty and the non-empty case.
        c.close();

        return favorites;
    }
}
