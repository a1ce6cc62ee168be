/*
 * Serializable holder for one attribute's id, type and name plus its list of values. parseValues
 * turns a JSON array into ValueObject entries with id, name and data, skipping elements it cannot
 * read. The attribute-prefixed methods only forward to the plain getters and setters.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import devTools.AppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributeObject implements Serializable{

    private int id = 0;
    private String type = "";
    private String name = "";

    private ArrayList<ValueObject> values = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ValueObject> getValues() {
        return values;
    }

    public void resetValues(){
        values = new ArrayList<>();
    }

    public void parseValues(JSONArray arr){
        // Values are built in a fresh list and swapped in at the end, so a second call replaces
        // the earlier values rather than adding to them.
        ArrayList<ValueObject> values = new ArrayList<>();

        for(int i = 0; i < arr.length(); i++){
            ValueObject obj = new ValueObject();
            try {
                // Only JSONException is caught, so an element that is not a JSONObject throws
                // ClassCastException out of the method.
                JSONObject innerObj = (JSONObject) arr.get(i);

                obj.setValId(innerObj.getInt("id"));
                obj.setValName(AppUtils.nullToEmpty(innerObj.getString("name")));
                obj.setValData(AppUtils.nullToEmpty(innerObj.getString("data")));
                values.add(obj);

            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        this.values = values;
    }

    public void clearValues() {
        resetValues();
    }

    public int getAttributeId() {
        return getId();
    }

    public void setAttributeName(String name) {
        setName(name);
    }

    public String getAttributeType() {
        return getType();
    }

    public void setAttributeType(String type) {
        setType(type);
    }
}
