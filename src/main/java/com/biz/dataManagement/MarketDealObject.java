/*
 * Serializable record of one deal in a market listing, holding the owning business's id, name,
 * icon and category, the deal's type, id, title, image, program and discount type, view, layout
 * and module ids, and launch and deal text, link and terms. Every field defaults to an empty
 * string. Apart from setMsViewType, all methods store or return a field unchanged.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class MarketDealObject implements Serializable{
    //Biz Info
    private String biz_id = "";
    private String biz_short_name = "";
    private String biz_icon = "";
    private String sub_cat_id = "";
    private String sub_cat_name = "";
    //Deal Info
    private String dealType = "";
    private String dealId = "";
    private String dealTitle = "";
    private String dealImage = "";
    private String programType = "";
    private String dealDiscountType = "";

    private String biz_first_id = "";
    private String ms_view_type = "";
    private String biz_layout = "";

    private String deal_view = "";
    private String mod_id = "";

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

    public String getDealType() {
        return dealType;
    }

    public void setDealType(String dealType) {
        this.dealType = dealType;
    }

    public String getDealId() {
        return dealId;
    }

    public void setDealId(String dealId) {
        this.dealId = dealId;
    }

    public String getDealTitle() {
        return dealTitle;
    }

    public void setDealTitle(String dealTitle) {
        this.dealTitle = dealTitle;
    }

    public String getDealImage() {
        return dealImage;
    }

    public void setDealImage(String dealImage) {
        this.dealImage = dealImage;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public String getDealDiscountType() {
        return dealDiscountType;
    }

    public void setDealDiscountType(String dealDiscountType) {
        this.dealDiscountType = dealDiscountType;
    }

    public void setBizFirstId(String biz_first_id) {
        this.biz_first_id = biz_first_id;
    }

    /**
     * Once setMsViewType has been called, this never returns "Add_Event".
     */
    public String getMsViewType() {
        return ms_view_type;
    }

    public void setMsViewType(String ms_view_type) {
        // "Add_Event" is stored as "Calendar" and any other value is kept unchanged. A null
        // argument throws NullPointerException, because equals is called on it.
        this.ms_view_type = (ms_view_type.equals("Add_Event")) ? "Calendar" : ms_view_type;
    }

    public String getBizLayout() {
        return biz_layout;
    }

    public void setBizLayout(String biz_layout) {
        this.biz_layout = biz_layout;
    }

    public String getDealView() {
        return deal_view;
    }

    public void setDealView(String deal_view) {
        this.deal_view = deal_view;
    }

    public String getModId() {
        return mod_id;
    }

    public void setModId(String mod_id) {
        this.mod_id = mod_id;
    }

    // Launch and deal details that the market screens hand on from a deal to the app they open.
    private String launch_info = "";
    private String launch_data = "";
    private String deal_text = "";
    private String deal_link = "";
    private String deal_terms = "";
    private String deal_description = "";
    private String biz_app_id = "";
    /**
     * Like the fields above, these only hold what a setter was given and start empty.
     */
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

}
