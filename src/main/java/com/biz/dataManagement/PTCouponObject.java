/*
 * Carries one coupon as a mutable bean. It holds images, business and record ids, texts, a claim
 * count, timing, price and VAT, an item link, redeem data, contact and location strings, discount
 * terms and state flags. Every field except item_type and the four booleans is a string, so
 * numbers, dates and coordinates are stored and returned unparsed. Members are plain accessors,
 * and getId and getImage are second names for the record id and the coupon image.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class PTCouponObject implements Serializable {

    /**
     * Every string starts empty, so the getters return no null unless a setter passes one in.
     */
    private String couponImageName = "";
    private String iconImageName = "";
    private String bizId = "";
    private String header = "";
    /**
     * The claim count is a string. Counting or comparing claims needs the caller to parse it, and
     * an empty value means no count was set.
     */
    private String numberOfClaims = "";
    private String type = "";
    private String couponTypeId = "";
    private String shortDescription = "";
    private String timeLeft = "";
    private String hours = "";
    private String disclaimer = "";
    private String fulldescription = "";
    private String termsLink = "";
    private String recordId = "";
    private String startDate = "";
    private String categoryName = "";
    private String appName = "";
    private String barcode = "";
    private String redeemDate = "";
    /**
     * The price and VAT are kept as separate strings. No method combines them or applies the
     * currency.
     */
    private String price = "";
    private String vat = "";
    private String currency = "";
    /**
     * The item type is an int defaulting to 0, while its paired item_id is a string defaulting to
     * "0".
     */
    private int item_type;
    private String item_id = "0";
    private String redeem_code = "";
    /**
     * Longitude and latitude are strings, so a caller converts them before using them as
     * coordinates.
     */
    private String longi = "";
    private String lati = "";
    private String sms = "";
    private String phone = "";
    private String email = "";

    /**
     * The discount terms (id, buy, get, value, symbol and symbolId) are all empty strings until
     * set. The class links none of them to the others.
     */
    private String discountId = "";
    private String buy = "";
    private String get = "";
    private String value = "";
    private String symbol = "";
    private String symbolId = "";
    private String fromTime = "";
    private String toTime = "";
    /**
     * These four flags take the boolean default of false, so a new coupon reads as hidden,
     * inactive, unexpired and without orders.
     */
    private boolean heveOrders;
    private boolean visible;
    private boolean active;
    private boolean expired;
    private String endDate = "";


    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getSymbolId() {
        return symbolId;
    }

    public void setSymbolId(String symbolId) {
        this.symbolId = symbolId;
    }

    public String getDiscountId() {
        return discountId;
    }

    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }

    public String getBuy() {
        return buy;
    }

    public void setBuy(String buy) {
        this.buy = buy;
    }

    public String getGet() {
        return get;
    }

    public void setGet(String get) {
        this.get = get;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getCouponTypeId() {
        return couponTypeId;
    }

    public void setCouponTypeId(String couponTypeId) {
        this.couponTypeId = couponTypeId;
    }

    public boolean isHeveOrders() {
        return heveOrders;
    }

    public void setHeveOrders(boolean heveOrders) {
        this.heveOrders = heveOrders;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }


    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public String getLongi() {
        return longi;
    }

    public void setLongi(String longi) {
        this.longi = longi;
    }

    public String getLati() {
        return lati;
    }

    public void setLati(String lati) {
        this.lati = lati;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRedeemCode() {
        return redeem_code;
    }

    public void setRedeemCode(String redeem_code) {
        this.redeem_code = redeem_code;
    }

    public String getCouponImageName() {
        return couponImageName;
    }

    public void setCouponImageName(String couponImageName) {
        this.couponImageName = couponImageName;
    }

    public String getIconImageName() {
        return iconImageName;
    }

    public void setIconImageName(String iconImageName) {
        this.iconImageName = iconImageName;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getNumberOfClaims() {
        return numberOfClaims;
    }

    public void setNumberOfClaims(String numberOfClaims) {
        this.numberOfClaims = numberOfClaims;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(String timeLeft) {
        this.timeLeft = timeLeft;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getFulldescription() {
        return fulldescription;
    }

    public void setFulldescription(String fulldescription) {
        this.fulldescription = fulldescription;
    }

    public String getTermsLink() {
        return termsLink;
    }

    public void setTermsLink(String termsLink) {
        this.termsLink = termsLink;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /** The end date (the server's "enddate", the local cou_enddate) under its other name. */
    public String getDate() {
        return endDate;
    }

    /**
     * Writes endDate, the same field setEndDate writes, so the later of the two calls decides what
     * both getters return.
     */
    public void setDate(String date) {
        this.endDate = date;
    }


    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getRedeemDate() {
        return redeemDate;
    }

    public void setRedeemDate(String redeemDate) {
        this.redeemDate = redeemDate;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }


    public String getItemId() {
        return item_id;
    }

    public void setItemId(String item_id) {
        this.item_id = item_id;
    }

    public int getItemType() {
        return item_type;
    }

    public void setItemType(int item_type) {
        this.item_type = item_type;
    }

    /**
     * Returns the record id under another name, so getId and getRecordId always agree.
     */
    public String getId() {
        return getRecordId();
    }

    /**
     * Returns the coupon image name, not the icon image name.
     */
    public String getImage() {
        return getCouponImageName();
    }

    /**
     * Reads the same field as getDate, so the two always return the same value.
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * Writes endDate, shared with setDate.
     */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
