/*
 * Holds one choice for a combo or spinner: an id, the shown value, extra data, and hide and show
 * strings. getLabel and toString both return the value.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class PTComboElement implements Serializable {

    /**
     * id, value and extraData start null, while hide and show start empty.
     */
    private String id;
    private String value;
    private String extraData;
    private String hide ="";
    private String show = "";

    public String getHide() {
        return hide;
    }

    public void setHide(String hide) {
        this.hide = hide;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * Returns the same string as getValue and toString, including null before setValue is called.
     */
    public String getLabel() {
        return getValue();
    }

    /** A list or spinner shows the element by its value. */
    @Override
    public String toString() {
        return getValue();
    }
}
