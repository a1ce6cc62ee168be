/*
 * Holds one module entry of a business as a mutable bean. It carries a string identifier, instance
 * and row numbers, names, a picture and template background, a view type, a level, and flags for
 * structure, activity and reviews. All members are plain accessors, and getModuleId is a second
 * name for getBizModId.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class PTBizModData implements Serializable {

    /**
     * This id is a string, unlike the int module id in PTBizLevelData, so matching a module to its
     * rows needs a conversion. The string fields below it start null until they are set.
     */
    private String biz_mod_id;
    private int biz_mod_instance_id;
    private int row_id = 0;
    /**
     * Starts at 1, and no method in the class assigns it, so getDefaultImage returns 1.
     */
    private int defaultImage = 1;
    private String biz_mod_name;
    private String biz_mod_pic;
    private String biz_mod_tmpl_back;
    private String biz_mod_mobile_name;
    private String viewType = "";
    /**
     * The level is the string "1" and has only a getter, so getLevel returns "1".
     */
    private String level = "1";
    private boolean includesStructure;
    private boolean active;
    /**
     * Reviews start off, while active and includesStructure take the boolean default of false.
     */
    private boolean hasReviews = false;


    public int getBizModInstanceId() {
        return biz_mod_instance_id;
    }

    public void setBizModInstanceId(int biz_mod_instance_id) {
        this.biz_mod_instance_id = biz_mod_instance_id;
    }

    public boolean isHasReviews() {
        return hasReviews;
    }

    public void setHasReviews(boolean hasReviews) {
        this.hasReviews = hasReviews;
    }

    public int getDefaultImage() {
        return defaultImage;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getBizModMobileName() {
        return biz_mod_mobile_name;
    }

    public void setBizModMobileName(String biz_mod_mobile_name) {
        this.biz_mod_mobile_name = biz_mod_mobile_name;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getLevel() {
        return level;
    }

    public boolean isIncludesStructure() {
        return includesStructure;
    }

    public void setIncludesStructure(boolean includesStructure) {
        this.includesStructure = includesStructure;
    }

    public int getRowId() {
        return row_id;
    }

    public void setRowId(int row_id) {
        this.row_id = row_id;
    }

    public String getBizModId() {
        return biz_mod_id;
    }

    public void setBizModId(String biz_mod_id) {
        this.biz_mod_id = biz_mod_id;
    }

    public String getBizModName() {
        return biz_mod_name;
    }

    public void setBizModName(String biz_mod_name) {
        this.biz_mod_name = biz_mod_name;
    }

    public String getBizModPic() {
        return biz_mod_pic;
    }

    public void setBizModPic(String biz_mod_pic) {
        this.biz_mod_pic = biz_mod_pic;
    }

    public String getBizModTmplBack() {
        return biz_mod_tmpl_back;
    }

    public void setBizModTmplBack(String biz_mod_tmpl_back) {
        this.biz_mod_tmpl_back = biz_mod_tmpl_back;
    }

    /**
     * Returns exactly what getBizModId returns, including null before setBizModId is called.
     */
    public String getModuleId() {
        return getBizModId();
    }
}
