/*
 * Holds one plan's id, group, name, price and color as strings, plus annual and selected flags. It
 * has no constructor, so the strings start null and the flags start false.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class PTPlan implements Serializable{

    /**
     * plan_price is text, so any numeric use needs parsing by the caller.
     */
    private String plan_id, plan_group, plan_name, plan_price, plan_color;

    private boolean is_annual;
    private boolean is_selected;

    public String getPlanId() {
        return plan_id;
    }

    public void setPlanId(String plan_id) {
        this.plan_id = plan_id;
    }

    public String getPlanGroup() {
        return plan_group;
    }

    public void setPlanGroup(String plan_group) {
        this.plan_group = plan_group;
    }

    public String getPlanName() {
        return plan_name;
    }

    public void setPlanName(String plan_name) {
        this.plan_name = plan_name;
    }

    public String getPlanPrice() {
        return plan_price;
    }

    public void setPlanPrice(String plan_price) {
        this.plan_price = plan_price;
    }

    /**
     * plan_color can be written here, but this class has no getter that reads it back.
     */
    public void setPlanColor(String plan_color)
    {
        this.plan_color = plan_color;
    }

    public boolean isAnnual() {
        return is_annual;
    }

    /**
     * true marks the plan as annual. The default is false.
     */
    public void setAnnual(boolean is_annual) {
        this.is_annual = is_annual;
    }

    public boolean isSelected() {
        return is_selected;
    }

    public void setSelected(boolean is_selected) {
        this.is_selected = is_selected;
    }

}
