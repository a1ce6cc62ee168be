/*
 * Describes one form field: its server and post names, label, UI element, current value and sizes,
 * plus options for combo elements and one day's work hours. The constructor sets the defaults the
 * rest of the code can rely on: empty value, empty combo list, not required, not changed and row
 * id "0". The other text fields stay null until set. The changed flag is never updated by the
 * class itself; only callers set it.
 */
package com.biz.dataManagement;

import android.widget.ImageView;

import java.io.Serializable;
import java.util.ArrayList;

public class PTField implements Serializable {
    private String serverName;
    private String type;
    private String value;
    private String uiElement;
    private String label;
    private boolean required;
    private String postName;
    private ArrayList<PTComboElement> comboData;
    private int imgWidth;
    private int imgHeight;
    /**
     * uiWidth and uiHeight are floats while imgWidth and imgHeight are ints, and all four start at
     * 0.
     */
    private float uiWidth;
    private float uiHeight;
    private boolean changed;
    private PTWorkHours oneDayHours;
    private int maxLen; //value chars max length
    /**
     * inputType is a plain int that starts at 0, and the class attaches no meaning to its values.
     */
    private int inputType;
    private String row_id="0";
    /**
     * ImageView does not implement Serializable, so serializing a PTField whose image is set
     * throws NotSerializableException. The default null serializes without error.
     */
    private ImageView image;
    private boolean viewForm=false;

    public boolean isViewForm() {
        return viewForm;
    }

    public void setViewForm(boolean viewForm) {
        this.viewForm = viewForm;
    }

    public String getRowId() {
        return row_id;
    }

    public void setRowId(String row_id) {
        this.row_id = row_id;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public int getMaxLen() {
        return maxLen;
    }

    public void setMaxLen(int maxLen) {

        this.maxLen = maxLen;
    }

    public PTField() {
        //Constructor
        required = false;
        value = "";
        // comboData starts as an empty list, so getComboData returns a list that can be added to
        // rather than null, unless setComboData passes null.
        comboData = new ArrayList();
        changed = false;
        inputType = 0;
        viewForm = false;
        row_id="0";
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUiElement() {
        return uiElement;
    }

    public void setUiElement(String uiElement) {
        this.uiElement = uiElement;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public ArrayList<PTComboElement> getComboData() {
        return comboData;
    }

    public void setComboData(ArrayList<PTComboElement> comboData) {
        this.comboData = comboData;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public float getUiWidth() {
        return uiWidth;
    }

    public void setUiWidth(float uiWidth) {
        this.uiWidth = uiWidth;
    }

    public float getUiHeight() {
        return uiHeight;
    }

    public void setUiHeight(float uiHeight) {
        this.uiHeight = uiHeight;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public PTWorkHours getOneDayHours() {
        return oneDayHours;
    }

    public void setOneDayHours(PTWorkHours oneDayHours) {
        this.oneDayHours = oneDayHours;
    }

    public ImageView getImage() {
        return image;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }
}
