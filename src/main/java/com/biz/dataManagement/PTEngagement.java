package com.biz.dataManagement;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One engagement: display texts, entity reference, JSON params and an optional coupon. Only params
 * starts non-null.
 */
@SuppressWarnings("WeakerAccess")
public class PTEngagement {
    private String engagementId;
    private String iconUrl;
    private String title;
    private String text;
    private String type;
    private String subtitle;
    private String entityType;
    private String entityId;
    /**
     * Created eagerly so addParam never hits null. The getter returns this same list, so changes
     * made by callers show up here.
     */
    private ArrayList<JSONObject> params = new ArrayList<>();

    private String footerText;
    private String regularTitle;
    private String regularText;
    private String secondaryText;

    private String sourceName;
    private String extraInfo;

    /**
     * Kept as a string, as received from JSON.
     */
    private String bubbleSize;

    //for calendar
    private boolean hasCalendar;

    //for coupon
    private boolean hasCoupons;
    /**
     * Stays null when the source had no eng_selected_coupon, even if hasCoupons is true.
     */
    private PTCouponObject coupon;

	/**
	 * Method that gets the coupon of an engagement
	 */
    public PTCouponObject getCoupon() {
        return coupon;
    }
	
	/**
	 * Method that sets the coupon of an engagement
	 */
    public void setCoupon(PTCouponObject coupon) {
        this.coupon = coupon;
    }
	
	/**
	 * Method that gets if the engagement has coupons
	 */
    public boolean getHasCoupons() {
        return hasCoupons;
    }
	
	/**
	 * Method that sets if the engagement has coupons
	 */
    public void setHasCoupons(boolean hasCoupons) {
        this.hasCoupons = hasCoupons;
    }
	
	/**
	 * Method that gets if the engagement has a calendar
	 */
    public boolean getHasCalendar() {
        return hasCalendar;
    }
	
	/**
	 * Method that sets if the engagement has a calendar
	 */
    public void setHasCalendar(boolean hasCalendar) { this.hasCalendar = hasCalendar; }
	
	/**
	 * Method that gets the id of an engagement
	 */
    public String getEngagementId() {
        return engagementId;
    }
	
	/**
	 * Method that sets the id of an engagement
	 */
    public void setEngagementId(String engagementId) {
        this.engagementId = engagementId;
    }
	
	/**
	 * Method that gets the name of the source
	 */
    public String getSourceName() {
        return sourceName;
    }
	
	/**
	 * Method that sets the name of the source
	 */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

	/**
	 * Method that gets the extra info of an engagement
	 */
    public String getExtraInfo() {
        return extraInfo;
    }
	
	/**
	 * Method that sets the extra info of an engagement
	 */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
	
	/**
	 * Method that gets the url for the icon of an engagement
	 */
    public String getIconUrl() {
        return iconUrl;
    }
	
	/**
	 * Method that sets the url for the icon of an engagement
	 */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
	
	/**
	 * Method that gets the title of an engagement
	 */
    public String getTitle() {
        return title;
    }

	/**
	 * Method that sets the title of an engagement
	 */
    public void setTitle(String title) {
        this.title = title;
    }
	
	/**
	 * Method that gets the text of an engagement
	 */
    public String getText() {
        return text;
    }
	
	/**
	 * Method that sets the text of an engagement
	 */
    public void setText(String text) {
        this.text = text;
    }

	/**
	 * Method that gets the type of an engagement
	 */
    public String getType() {
        return type;
    }
	
	/**
	 * Method that sets the type of an engagement
	 */
    public void setType(String type) {
        this.type = type;
    }
	
	/**
	 * Method that gets the subtitle of an engagement
	 */
    public String getSubtitle() {
        return subtitle;
    }
	
	/**
	 * Method that sets the subtitle of an engagement
	 */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
	
	/**
	 * Method that gets the entity id of an engagement
	 */
    public String getEntityId() {
        return entityId;
    }
	
	/**
	 * Method that sets the entity id of an engagement
	 */
    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

	/**
	 * Method that gets the parameters of an engagement
	 */
    public ArrayList<JSONObject> getParams() { return params; }
	
	/**
	 * Method that adds a parameter to an engagement
	 */
    public void addParam(JSONObject json) {
        // Stores the reference as given. Duplicates and null are not rejected, and the object is
        // not copied.
        params.add(json);
    }

	/**
	 * Method that gets the regular text of an engagement
	 */
    public String getRegularText() {
        return regularText;
    }
	
	/**
	 * Method that sets the regular text of an engagement
	 */
    public void setRegularText(String regularText) {
        this.regularText = regularText;
    }
	
	/**
	 * Method that gets the regular title of an engagement
	 */
    public String getRegularTitle() {
        return regularTitle;
    }
	
	/**
	 * Method that sets the regular title of an engagement
	 */
    public void setRegularTitle(String regularTitle) {
        this.regularTitle = regularTitle;
    }
	
	/**
	 * Method that gets the footer text of an engagement
	 */
    public String getFooterText() {
        return footerText;
    }
	
	/**
	 * Method that sets the footer text of an engagement
	 */
    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }
	
	/**
	 * Method that gets the secondary text of an engagement
	 */
    public String getSecondaryText() {
        return secondaryText;
    }
	
	/**
	 * Method that sets the secondary text of an engagement
	 */
    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

	/**
	 * Method that gets the bubble size of an engagement
	 */
    public String getBubbleSize() {
        return bubbleSize;
    }
	
	/**
	 * Method that sets the bubble size of an engagement
	 */
    public void setBubbleSize(String bubbleSize) {
        this.bubbleSize = bubbleSize;
    }
	
	/**
	 * Method that gets the entity type of an engagement
	 */
    public String getEntityType() {
        return entityType;
    }
	
	/**
	 * Method that sets the entity type of an engagement
	 */
    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }
}
