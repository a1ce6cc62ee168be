/*
 * Serializable record of one business in a market listing: identity, category, ranking, display,
 * action, contact, address and launch or deal strings, all defaulting to empty. Features, star
 * ratings, reviews and the viewer's own review come from JSON arrays through the parse methods,
 * each of which builds a fresh list and replaces the old one. The two rating helpers read the
 * parsed star ratings, so parseRates must have run before either is called. Equality and hashing
 * use only biz_id. The short accessors getId, getName, getIcon, getCoverImage, setName and setIcon
 * map onto the biz fields.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import devTools.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBizObject implements Serializable{

    private String biz_id = "";
    private String biz_short_name = "";
    private String biz_icon = "";
    private String sub_cat_id = "";
    private String sub_cat_name = "";
    private String rank = "";
    private String user_rating = "";
    private String background = "";
    private String biz_first_id = "";
    private String ms_view_type = "";
    private String biz_layout = "";

    private String action = "";
    private String action_id = "";
    private String action_title = "";
    private String action_mod_id = "";
    private String action_deal_view = "";

    /**
     * These four stay null until their parse method runs, and their getters return null before
     * that.
     */
    private ArrayList<Features> features;
    private ArrayList<Rate> rateArray;
    private ArrayList<Review> reviews;
    private Review my_reviews;

    private String longitude = "";
    private String latitude = "";
    private String call = "";
    private String sms = "";
    private String email = "";
    private String street = "";
    private String house_number = "";
    private String city = "";
    private String address = "";
    private String app_description = "";

    public String getBizId() {
        return biz_id;
    }

    public void setBizId(String biz_id) {
        this.biz_id = biz_id;
    }

    public String getBizShortName() {
        return biz_short_name;
    }

    public void setBizShortName(String biz_short_name) {
        this.biz_short_name = biz_short_name;
    }

    public String getBizIcon() {
        return biz_icon;
    }

    public void setBizIcon(String biz_icon) {
        this.biz_icon = biz_icon;
    }

    public void setSubCatId(String sub_cat_id) {
        this.sub_cat_id = sub_cat_id;
    }

    public String getSubCatName() {
        return sub_cat_name;
    }

    public void setSubCatName(String sub_cat_name) {
        this.sub_cat_name = sub_cat_name;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getUserRating() {
        return user_rating;
    }

    public void setUserRating(String user_rating) {
        this.user_rating = user_rating;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setBizFirstId(String biz_first_id) {
        this.biz_first_id = biz_first_id;
    }

    public String getMsViewType() {
        return ms_view_type;
    }

    public void setMsViewType(String ms_view_type) {
        this.ms_view_type = ms_view_type;
    }

    public String getBizLayout() {
        return biz_layout;
    }

    public void setBizLayout(String biz_layout) {
        this.biz_layout = biz_layout;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionId() {
        return action_id;
    }

    public void setActionId(String action_id) {
        this.action_id = action_id;
    }

    public String getActionTitle() {
        return action_title;
    }

    public void setActionTitle(String action_title) {
        this.action_title = action_title;
    }

    public String getActionModId() {
        return action_mod_id;
    }

    public void setActionModId(String action_mod_id) {
        this.action_mod_id = action_mod_id;
    }

    public String getActionDealView() {
        return action_deal_view;
    }

    public void setActionDealView(String action_deal_view) {
        this.action_deal_view = action_deal_view;
    }

    public ArrayList<Features> getFeatures() {
        return features;
    }

    public void parseFeatures(JSONArray arr){
        ArrayList<Features> features = new ArrayList<>();

        for (int i = 0; i < arr.length(); i++) {

            // A fresh Features per element, so an element that fails part-way leaves no
            // half-filled entry in the list.
            Features obj = new Features();

            try {
                JSONObject innerObj = (JSONObject) arr.get(i);

                obj.setFeatureId(AppUtils.nullToEmpty(innerObj.getString("feature_id")));
                obj.setFeatureName(AppUtils.nullToEmpty(innerObj.getString("feature_name")));
                obj.setFeatureDescription(AppUtils.nullToEmpty(innerObj.getString("feature_description")));

                features.add(obj);

            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        this.features = features;
    }

    /**
     * Returns the count of the first rating whose stars string equals rate, parsed as a float, or
     * 0 when none matches. Example: ratings ("5","12") and ("4","3") with rate "4" give 3.0. A
     * count that is not a number throws NumberFormatException.
     */
    public float getRateCountFor(String rate){
        float result = 0;

        for(Rate r : rateArray){
            if(r.getStars().equals(rate)){
                result = Float.parseFloat(r.getAmmount());
                break;
            }
        }

        return result;
    }

    /**
     * Adds up every rating count: ("5","12") and ("4","3") give 15, and an empty list gives 0.
     * Integer.parseInt is used here, so a count like "2.5" throws NumberFormatException, although
     * getRateCountFor would accept it.
     */
    public int getTotalRateCount(){
        int result = 0;
        for(Rate rate : rateArray){
            result += Integer.parseInt(rate.getAmmount());
        }
        return result;
    }

    /**
     * Each element's "stars" and "count" keys become the Rate's stars and amount; an element
     * missing either is logged and left out.
     */
    public void parseRates(JSONArray arr){
        ArrayList<Rate> rateList = new ArrayList<>();

        for (int i = 0; i < arr.length(); i++) {
            Rate rate = new Rate();

            try {
                JSONObject innerObj = (JSONObject) arr.get(i);

                rate.setStars(AppUtils.nullToEmpty(innerObj.getString("stars")));
                rate.setAmmount(AppUtils.nullToEmpty(innerObj.getString("count")));

                rateList.add(rate);

            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

        }

        this.rateArray = rateList;
    }

    public ArrayList<Review> getReviews() {
        return reviews;
    }

    /**
     * Replaces any earlier review list with the newly parsed one.
     */
    public void parseReviews(JSONArray arr){
        this.reviews = parseReviewList(arr);
    }

    public Review getMyReviews() {
        return this.my_reviews;
    }

    /**
     * Keeps only the first parsed review. An empty array, or one where every element fails, stores
     * a new blank Review, so my_reviews is never null after this call.
     */
    public void parseMyReviews(JSONArray arr){
        ArrayList<Review> revs = parseReviewList(arr);
        Review result = new Review();
        this.my_reviews = (revs.size() > 0)? revs.get(0) : result;
    }

    /**
     * Each element needs all six string keys; a missing one logs and drops that review, and a
     * non-object element throws ClassCastException.
     */
    private ArrayList<Review> parseReviewList(JSONArray arr){
        ArrayList<Review> result = new ArrayList<>();

        for (int i = 0; i < arr.length(); i++) {

            Review obj = new Review();
            try {
                JSONObject innerObj = (JSONObject) arr.get(i);

                obj.setRateId(AppUtils.nullToEmpty(innerObj.getString("rate_id")));
                obj.setRateNickname(AppUtils.nullToEmpty(innerObj.getString("rate_nickname")));
                obj.setRateDateTime(AppUtils.nullToEmpty(innerObj.getString("rate_date_time")));
                obj.setRateScore(AppUtils.nullToEmpty(innerObj.getString("rate_score")));
                obj.setRateReviewText(AppUtils.nullToEmpty(innerObj.getString("rate_review_text")));
                obj.setUsrImage(AppUtils.nullToEmpty(innerObj.getString("usr_image")));

                result.add(obj);

            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

        }

        return result;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setHouseNumber(String house_number) {
        this.house_number = house_number;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAppDescription() {
        return app_description;
    }

    public void setAppDescription(String app_description) {
        this.app_description = app_description;
    }

    /**
     * Returns biz_id, the same value that equals and hashCode compare.
     */
    public String getId() {
        return getBizId();
    }

    public String getName() {
        return getBizShortName();
    }

    public String getIcon() {
        return getBizIcon();
    }

    /**
     * The cover image is the background field.
     */
    public String getCoverImage() {
        return getBackground();
    }

    /**
     * Writes biz_short_name, which getName and getBizShortName both read.
     */
    public void setName(String name) {
        setBizShortName(name);
    }

    public void setIcon(String icon) {
        setBizIcon(icon);
    }

    // Launch and deal details handed on from a deal or a favourite to the app being opened.
    private String launch_info = "";
    private String launch_data = "";
    private String launch_extra = "";
    private String deal_image = "";
    private String deal_text = "";
    private String deal_link = "";
    private String deal_terms = "";
    private String deal_description = "";
    private String biz_app_id = "";
    private String biz_app_url = "";

    public String getLaunchInfo() {
        return launch_info;
    }

    public void setLaunchInfo(String launch_info) {
        this.launch_info = launch_info;
    }

    public String getLaunchData() {
        return launch_data;
    }

    public void setLaunchData(String launch_data) {
        this.launch_data = launch_data;
    }

    public String getLaunchExtra() {
        return launch_extra;
    }

    public void setLaunchExtra(String launch_extra) {
        this.launch_extra = launch_extra;
    }

    public String getDealImage() {
        return deal_image;
    }

    public void setDealImage(String deal_image) {
        this.deal_image = deal_image;
    }

    public String getDealText() {
        return deal_text;
    }

    public void setDealText(String deal_text) {
        this.deal_text = deal_text;
    }

    public String getDealLink() {
        return deal_link;
    }

    public void setDealLink(String deal_link) {
        this.deal_link = deal_link;
    }

    public String getDealTerms() {
        return deal_terms;
    }

    public void setDealTerms(String deal_terms) {
        this.deal_terms = deal_terms;
    }

    public String getDealDescription() {
        return deal_description;
    }

    public void setDealDescription(String deal_description) {
        this.deal_description = deal_description;
    }

    public String getBizAppId() {
        return biz_app_id;
    }

    public void setBizAppId(String biz_app_id) {
        this.biz_app_id = biz_app_id;
    }

    public String getBizAppUrl() {
        return biz_app_url;
    }

    public void setBizAppUrl(String biz_app_url) {
        this.biz_app_url = biz_app_url;
    }

    /** One business is one app: entries are equal when their business ids are. */
    @Override
    public boolean equals(Object other) {
        // String.valueOf keeps this side from throwing when biz_id is null; the other object's
        // biz_id is compared as it is.
        return other instanceof MarketBizObject && String.valueOf(biz_id).equals(((MarketBizObject) other).biz_id);
    }

    @Override
    public int hashCode() {
        // Built from the same String.valueOf(biz_id) as equals, so equal entries hash alike.
        // Changing biz_id while the object sits in a hash set or map changes its hash.
        return String.valueOf(biz_id).hashCode();
    }
}
